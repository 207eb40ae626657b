// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

public interface IArrayPropInfoInternal extends IArrayPropertyInfo, IEntityPropInfoInternal {
  /** True if the array backs an edge foreign key link: its children are join entities. */
  boolean isEdgeFKArray();

  /** True if the array backs a one-to-one link. */
  boolean isOneToOneArray();

  IOneToOnePropInfoInternal asOneToOneLink();

  IEntityType getOwnersType_Entity();

  IEntityType getComponentEntityType();

  /** The link on the component type that points back to the owner. */
  ILinkPropertyInfo getAssociatedProperty();
}
