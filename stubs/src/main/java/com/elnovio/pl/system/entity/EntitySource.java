// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.entity;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Where a bundle loads the beans it does not hold.
 */
public interface EntitySource {
  KeyableBean loadBean(Key id);

  /** The beans with these ids, in one batch. */
  Collection<KeyableBean> loadBeans(Set<Key> ids);

  /** The ids of the owner's children in the array. */
  Set<Key> loadArrayIds(Key id, IArrayPropertyInfo array);

  /** The ids of each owner's children in the array, by owner. */
  Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo array);
}
