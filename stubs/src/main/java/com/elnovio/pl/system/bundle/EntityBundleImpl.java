// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.system.entity.Database;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.EntityType;
import com.elnovio.pl.system.entity.proxy.Bean;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A bundle: the beans read or created in one unit of work, over a backing entity source.
 */
public class EntityBundleImpl implements BundleInternal {
  private EntitySource _source;
  private final Map<Key, Bean> _beans = new LinkedHashMap<>();
  private final Set<Key> _forInsert = new HashSet<>();
  private final Set<Key> _forDelete = new HashSet<>();

  public EntityBundleImpl(EntitySource source) {
    _source = source;
  }

  public EntitySource getBackingEntitySource() {
    return _source;
  }

  public void setBackingEntitySource(EntitySource source) {
    _source = source;
  }

  /** A new bean of the type, inserted when the bundle is committed. */
  public KeyableBean newBean(IEntityType type) {
    Bean bean = new Bean((EntityType) type, Database.get().newKey(type), new HashMap<>(), this);
    _beans.put(bean.getID(), bean);
    _forInsert.add(bean.getID());
    return bean;
  }

  /** Marks the bean for delete; it is removed from the database when the bundle is committed. */
  public void delete(KeyableBean bean) {
    _forDelete.add(bean.getID());
  }

  /** Writes the bundle's beans to the database and removes those marked for delete. */
  public void commit() {
    for (Bean bean : new ArrayList<>(_beans.values())) {
      if (_forDelete.contains(bean.getID())) {
        Database.get().delete(bean.getID());
        _beans.remove(bean.getID());
      } else {
        Database.get().write(bean.copy(null));
      }
    }
    _forInsert.clear();
    _forDelete.clear();
  }

  @Override
  public KeyableBean loadBean(Key id) {
    Bean bean = _beans.get(id);
    if (bean == null) {
      KeyableBean row = _source.loadBean(id);
      bean = row == null ? null : add(row);
    }
    return bean;
  }

  /** The beans with these ids: those not in the bundle are loaded from the source in one batch. */
  @SuppressWarnings("unchecked")
  public <T extends KeyableBean> List<T> loadBeans(Set<Key> ids) {
    Set<Key> missing = new HashSet<>(ids);
    missing.removeAll(_beans.keySet());
    if (!missing.isEmpty()) {
      for (KeyableBean row : _source.loadBeans(missing)) {
        add(row);
      }
    }
    List<T> beans = new ArrayList<>();
    for (Key id : ids) {
      if (_beans.containsKey(id)) {
        beans.add((T) _beans.get(id));
      }
    }
    return beans;
  }

  public List<KeyableBean> getBeansByRootType(IEntityType rootType) {
    List<KeyableBean> beans = new ArrayList<>();
    for (Bean bean : _beans.values()) {
      if (bean.getIntrinsicType().getRootType().equals(rootType)) {
        beans.add(bean);
      }
    }
    return beans;
  }

  public boolean isForInsert(Key id) {
    return _forInsert.contains(id);
  }

  public boolean isForDelete(Key id) {
    return _forDelete.contains(id);
  }

  @Override
  public void copy(Bundle other) {
    EntityBundleImpl otherImpl = (EntityBundleImpl) other;
    for (Bean bean : otherImpl._beans.values()) {
      _beans.put(bean.getID(), bean.copy(this));
    }
    _forInsert.addAll(otherImpl._forInsert);
    _forDelete.addAll(otherImpl._forDelete);
  }

  @Override
  public List<KeyableBean> getReadBeans() {
    List<KeyableBean> beans = new ArrayList<>();
    for (Bean bean : _beans.values()) {
      if (!isForInsert(bean.getID()) && !isForDelete(bean.getID())) {
        beans.add(bean);
      }
    }
    return beans;
  }

  @Override
  public void evict(Key id) {
    _beans.remove(id);
  }

  @Override
  public KeyableBean getBeanInBundle(Key id) {
    return _beans.get(id);
  }

  private Bean add(KeyableBean row) {
    Bean bean = ((Bean) row).copy(this);
    _beans.put(bean.getID(), bean);
    return bean;
  }
}
