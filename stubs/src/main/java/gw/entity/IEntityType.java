// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package gw.entity;

import java.util.Iterator;

public interface IEntityType {
  String getName();

  IEntityType getRootType();

  Iterator<IEntityPropertyInfo> getEntityProperties();
}
