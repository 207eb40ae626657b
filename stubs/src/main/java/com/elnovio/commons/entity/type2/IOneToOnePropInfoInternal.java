// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;

public interface IOneToOnePropInfoInternal extends ILinkPropertyInfo, IEntityPropInfoInternal {
  IArrayPropertyInfo getArrayProperty();
}
