// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.EntityType;
import com.elnovio.pl.system.internal.KeyableBeanInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bean: its type, its id and the keys its plain links hold. A row of the database has no bundle.
 */
public final class Bean implements KeyableBean, KeyableBeanInternal {
  private final EntityType _type;
  private final Key _id;
  private final Map<IEntityPropertyInfo, Key> _links;
  private final EntityBundleImpl _bundle;

  public Bean(EntityType type, Key id, Map<IEntityPropertyInfo, Key> links, EntityBundleImpl bundle) {
    _type = type;
    _id = id;
    _links = links;
    _bundle = bundle;
  }

  /** A copy of this bean in the given bundle, or a database row if it is null. */
  public Bean copy(EntityBundleImpl bundle) {
    return new Bean(_type, _id, new HashMap<>(_links), bundle);
  }

  @Override
  public Key getID() {
    return _id;
  }

  @Override
  public Bundle getBundle() {
    return _bundle;
  }

  @Override
  public boolean isNew() {
    return _bundle != null && _bundle.isForInsert(_id);
  }

  @Override
  public IEntityType getIntrinsicType() {
    return _type;
  }

  @Override
  public Object getRawFieldValue(IEntityPropertyInfo property) {
    return _links.get(property);
  }

  @Override
  public KeyableBean getLink(ILinkPropertyInfo link) {
    if (link instanceof IOneToOnePropInfoInternal) {
      return first(getArray(((IOneToOnePropInfoInternal) link).getArrayProperty()));
    }
    if (link instanceof EntityType.EdgeLink) {
      KeyableBean join = first(getArray(((EntityType.EdgeLink) link).getArrayProperty()));
      return join == null ? null : join.getLink(((EntityType.EdgeLink) link).getTargetLink());
    }
    Key id = _links.get(link);
    return id == null ? null : _bundle.loadBean(id);
  }

  @Override
  public void setLink(ILinkPropertyInfo link, KeyableBean value) {
    _links.put(link, value == null ? null : value.getID());
  }

  @Override
  public List<KeyableBean> getArray(IArrayPropertyInfo array) {
    return _bundle.loadBeans(_bundle.getBackingEntitySource().loadArrayIds(_id, array));
  }

  private static KeyableBean first(List<KeyableBean> beans) {
    return beans.isEmpty() ? null : beans.get(0);
  }

  @Override
  public String toString() {
    return _type.getName() + "(" + _id + ")";
  }
}
