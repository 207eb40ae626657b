package com.elnovio.commons.preload;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Abstract class to simplify entity preloaders implementation. Provides access to read-only collection of entities
 * associated with this preloader.
 * <p>
 * Base class extended by preloaders which are typically used to preload data
 * hierarchies. The base class implements some commonly used functions which are
 * not overridden by preloaders. The role of the subclass of the PreloaderBase
 * is to load the first level of the hierarchy and expose the data to load
 * additional hierarchies. The base class contains methods that help with the
 * logic of loading data hierarchies.
 *
 * @param <T> the type of the root entity
 */
public abstract class PreloaderBase<T extends KeyableBean> {

  /**
   * Kept as given, not copied; getBeans() returns this same reference.
   */
  private final Iterable<T> _beans;

  /**
   * Loads entities by their keys into the given bundle.
   * <p>
   * The bundle may be null only if no entities are given.
   *
   * @param bundle       the {@link Bundle} into which entities should be loaded
   * @param rootEntities entities whose keys are loaded
   * @param <E> The entity type
   * @return the iterable of loaded entities
   */
  public static <E extends KeyableBean> Iterable<E> loadBeansIntoBundle(
      Bundle bundle, Iterable<E> rootEntities) {
    // A HashSet, so entities sharing a key are loaded once.
    Set<Key> ids = Sets.newHashSet();
    for (E root : rootEntities) {
      ids.add(root.getID());
    }
    // Empty input gives an empty list, and the bundle is never touched, so it may be null.
    return loadBeans(bundle, ids);
  }

  /**
   * Constructor.
   *
   * @param beans Iterable of entities associated with this preloader.
   */
  protected PreloaderBase(Iterable<T> beans) {
    _beans = Preconditions.checkNotNull(beans, "beans argument cannot be null");
  }

  /**
   * Constructor.
   *
   * @param beans array of entities associated with this preloader.
   */
  protected PreloaderBase(T[] beans) {
    // Arrays.asList is a fixed-size view over the caller's array, and getBeansAsList() returns
    // that view.
    this(Arrays.asList(beans));
  }

  public Iterable<T> getBeans() {
    return _beans;
  }

  public List<T> getBeansAsList() {
    // A List argument is returned as is, not copied; any other Iterable is copied into an
    // immutable list.
    if (_beans instanceof List) {
      return (List<T>) _beans;
    } else {
      return ImmutableList.copyOf(_beans);
    }
  }

  public boolean isEmpty() {
    if (_beans instanceof Collection) {
      return ((Collection<T>) _beans).isEmpty();
    } else {
      // Any other Iterable is checked by asking for a new iterator and testing for a first
      // element.
      return !_beans.iterator().hasNext();
    }
  }

  /**
   * Loads entities associated with this preloader via given link formally represented by linkPropertyInfo.
   *
   * @param linkPropertyInfo property descriptor of a link of the root entity
   * @param <E> The type of the linked entity
   * @return the iterable of loaded entities
   */
  protected final <E extends KeyableBean> Iterable<E> loadLink(final ILinkPropertyInfo linkPropertyInfo) {
    Preconditions.checkNotNull(linkPropertyInfo, "linkPropertyInfo argument cannot be null");
    // Edge links and one-to-one properties are backed by an array on the other entity, so they
    // load through ArrayLoader; plain links load by foreign key.
    if (linkPropertyInfo instanceof IEdgeLinkPropertyInfo) {
      IArrayPropertyInfo arrayPropertyInfo = InternalMethods.asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) linkPropertyInfo).getArrayProperty();
      return loadArray(arrayPropertyInfo);
    } else if (linkPropertyInfo instanceof IOneToOnePropInfoInternal) {
      return loadArray(((IOneToOnePropInfoInternal) linkPropertyInfo).getArrayProperty());
    } else {
      return loadForeignKey(linkPropertyInfo);
    }
  }

  /**
   * Loads child entities associated with this preloader via given array.
   *
   * @param arrayPropertyInfo the array to load
   * @param <E> The type of the array members
   * @return the iterable of loaded entities
   */
  protected final <E extends KeyableBean> Iterable<E> loadArray(final IArrayPropertyInfo arrayPropertyInfo) {
    Preconditions.checkNotNull(arrayPropertyInfo, "arrayPropertyInfo argument cannot be null");

    // Copying runs the iteration now, so all children are in the bundle before this returns. It
    // throws IllegalArgumentException if the beans span bundles.
    return ImmutableList.copyOf(new ArrayLoader<T, E>(arrayPropertyInfo, getBeans()));
  }

  /**
   * Loads entities by their keys into the given bundle.
   * The bundle cannot be null unless no keys are given.
   *
   * @param bundle         the {@link Bundle} into which entities need to be loaded
   * @param rootEntityKeys root entity keys to be queried
   * @return the iterable of loaded entities or an empty iterable
   * @param <E> The entity type
   */
  protected static <E extends KeyableBean> List<E> loadBeans(final Bundle bundle, Set<Key> rootEntityKeys) {
    if (!rootEntityKeys.isEmpty()) {
      // The bundle is required only when there are keys to load.
      Preconditions.checkNotNull(bundle, "Bundle cannot be null");
      return ((EntityBundleImpl) bundle).loadBeans(rootEntityKeys);
    }
    return ImmutableList.of();
  }


  /**
   * Loads entities referenced by the foreign key represented by linkPropertyInfo
   * into the bundle of the entities associated with this preloader.
   *
   * @param linkPropertyInfo property descriptor of a foreign key link of the root entity
   * @param <E> The type of the linked entity
   * @return the iterable of loaded entities
   */
  private <E extends KeyableBean> Iterable<E> loadForeignKey(final ILinkPropertyInfo linkPropertyInfo) {
    Set<Key> ids = Sets.newHashSet();
    Bundle bundle = null;
    for (T bean : _beans) {
      // The bundle of the last bean is used. With no beans it stays null, but ids is then empty,
      // so loadBeans() never uses it.
      bundle = bean.getBundle();
      Key rootEntityId = (Key) InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(linkPropertyInfo);
      // Null links are skipped, so beans without a linked entity add no key.
      if (rootEntityId != null) {
        ids.add(rootEntityId);
      }
    }
    return loadBeans(bundle, ids);
  }
}
