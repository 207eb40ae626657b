// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.entity.Database;
import com.elnovio.pl.system.entity.EntitySource;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Forwards every call to getEntitySource(), by default the platform's database.
 */
public class EntitySourceWrapper implements EntitySource {

  protected EntitySource getEntitySource() {
    return Database.get();
  }

  @Override
  public KeyableBean loadBean(Key id) {
    return getEntitySource().loadBean(id);
  }

  @Override
  public Collection<KeyableBean> loadBeans(Set<Key> ids) {
    return getEntitySource().loadBeans(ids);
  }

  @Override
  public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo array) {
    return getEntitySource().loadArrayIds(id, array);
  }

  @Override
  public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo array) {
    return getEntitySource().loadArrayIds(ids, array);
  }
}
