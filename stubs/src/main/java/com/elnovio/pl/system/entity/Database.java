// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.entity.proxy.Bean;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The platform's database: committed rows by key, in memory. A bundle copies a row when it loads it.
 */
public final class Database implements EntitySource {
  private static final Database INSTANCE = new Database();

  private final Map<Key, Bean> _rows = new LinkedHashMap<>();
  private long _lastId;

  public static Database get() {
    return INSTANCE;
  }

  public synchronized Key newKey(IEntityType type) {
    return new Key(type, ++_lastId);
  }

  public synchronized void write(Bean row) {
    _rows.put(row.getID(), row);
  }

  public synchronized void delete(Key id) {
    _rows.remove(id);
  }

  @Override
  public synchronized KeyableBean loadBean(Key id) {
    return _rows.get(id);
  }

  @Override
  public synchronized Collection<KeyableBean> loadBeans(Set<Key> ids) {
    List<KeyableBean> rows = new ArrayList<>();
    for (Key id : ids) {
      if (_rows.containsKey(id)) {
        rows.add(_rows.get(id));
      }
    }
    return rows;
  }

  @Override
  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo array) {
    return loadArrayIds(Set.of(id), array).get(id);
  }

  @Override
  public synchronized Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo array) {
    IArrayPropInfoInternal arrayInternal = InternalMethods.asIArrayPropInfoInternal(array);
    Map<Key, Set<Key>> children = new HashMap<>();
    for (Key id : ids) {
      children.put(id, new HashSet<>());
    }
    for (Bean row : _rows.values()) {
      Object owner = row.getRawFieldValue(arrayInternal.getAssociatedProperty());
      if (children.containsKey(owner)
          && TypeUtil.isNominallyOrStructurallyAssignable(arrayInternal.getComponentEntityType(), row.getIntrinsicType())) {
        children.get(owner).add(row.getID());
      }
    }
    return children;
  }
}
