// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.internal;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEdgeLinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;

/**
 * Views of the public types as their internal ones.
 */
public final class InternalMethods {
  private InternalMethods() {}

  public static IEntityPropInfoInternal asIEntityPropInfoInternal(IEntityPropertyInfo property) {
    return (IEntityPropInfoInternal) property;
  }

  public static IEdgeLinkPropInfoInternal asIEdgeLinkPropertyInfoInternal(IEdgeLinkPropertyInfo link) {
    return (IEdgeLinkPropInfoInternal) link;
  }

  public static KeyableBeanInternal asKeyableBeanInternal(KeyableBean bean) {
    return (KeyableBeanInternal) bean;
  }

  public static IArrayPropInfoInternal asIArrayPropInfoInternal(IArrayPropertyInfo array) {
    return (IArrayPropInfoInternal) array;
  }
}
