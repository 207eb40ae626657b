// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;

public interface IEdgeLinkPropInfoInternal extends IEdgeLinkPropertyInfo, IEntityPropInfoInternal {
  IArrayPropertyInfo getArrayProperty();
}
