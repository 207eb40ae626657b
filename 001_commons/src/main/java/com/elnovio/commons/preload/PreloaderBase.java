package com.elnovio.commons.preload;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.database.preload.ArrayLoader;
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
 * Base class extended by preloaders which are typically used to preload data
 * hierarchies. The base class implements some commonly used functions which are
 * not overridden by preloaders. The role of the subclass of the PreloaderBase 
 * is to load the first level of the hierarchy and expose the data to load 
 * additional hierarchies. The base class contains methods that help with the 
 * logic of loading data hierarchies. 
 *
 *
 * @param <T>  the type of Keyable bean being loaded
 */
public abstract class PreloaderBase<T extends KeyableBean> {

  private final Iterable<T> _beans;

  
  /**
   * Loads the entities with the ids of the beans passed in into the bundle specified.
   * Bundle cannot be null if there are any beans in the collection.
   */
  public static <E extends KeyableBean> Iterable<E> loadBeansIntoBundle(Bundle bundle, Iterable<E> beans) {
    Set<Key> ids = Sets.newHashSet();
    for (E bean : beans) {
      // Duplicate ids collapse in the set, and no beans means an empty result even with a null
      // bundle.
      ids.add(bean.getID());
    }
    return loadBeans(bundle, ids);
  }

  protected PreloaderBase(Iterable<T> beans) {
    this._beans = Preconditions.checkNotNull(beans, "beans argument cannot be null");
  }

  protected PreloaderBase(T[] beans) {
    this(Arrays.asList(beans));
  }


  /**
   * Gets an Iterable of the beans to load.
   *
   * @return an Iterable of the beans to load
   */
  public Iterable<T> getBeans() {
    return this._beans;
  }

  /**
   * Gets a List of the beans to load.
   *
   * @return a List of the beans to load
   */
  public List<T> getBeansAsList() {
    // A List is returned as is, shared with this preloader; any other iterable gets a new
    // immutable copy on each call.
    if (this._beans instanceof List) {
      return (List<T>)this._beans;
    }
    return ImmutableList.copyOf(this._beans);
  }

  public boolean isEmpty() {
    if (this._beans instanceof Collection) {
      return ((Collection<?>)this._beans).isEmpty();
    }
    return !this._beans.iterator().hasNext();
  }

  //
  // Helper methods for subclasses
  //

  
  /**
   * Load the links (parents/children in hierarchy) for the property provided. 
   * The property type will determine the behavior of this loader.
   * 
   * @param linkPropertyInfo the link to load
   * 
   * @return an iterable of the linked entities
   */
  protected final <E extends KeyableBean> Iterable<E> loadLink(ILinkPropertyInfo linkPropertyInfo) {
    Preconditions.checkNotNull(linkPropertyInfo, "linkPropertyInfo argument cannot be null");
    // Edge links and one-to-one properties are loaded through their backing array property; only
    // other links fall through to reading a foreign key off each bean.
    if ((Object)linkPropertyInfo instanceof IEdgeLinkPropertyInfo) {
      return loadArray(InternalMethods.asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo)(Object)linkPropertyInfo).getArrayProperty());
    }
    if (linkPropertyInfo instanceof IOneToOnePropInfoInternal) {
      return loadArray(((IOneToOnePropInfoInternal)linkPropertyInfo).getArrayProperty());
    }
    return loadForeignKey(linkPropertyInfo);
  }


  /**
   * Loads the array entities from the array property provided. Used to load
   * parents and children entities.
   * 
   * @param arrayPropertyInfo the property to load
   * 
   * @return an iterable of the linked entities
   */
  protected final <E extends KeyableBean> Iterable<E> loadArray(IArrayPropertyInfo arrayPropertyInfo) {
    Preconditions.checkNotNull(arrayPropertyInfo, "arrayPropertyInfo argument cannot be null");
    // Copying iterates the loader fully, so loading happens here rather than when the caller
    // iterates, and the result can be iterated repeatedly.
    return ImmutableList.copyOf(new ArrayLoader(arrayPropertyInfo, getBeans()));
  }


  //
  // Some static helpers
  //

  /**
   * Loads entities from a bundle based on a collection of ids.
   * Bundle can be null if the collection of ids is empty. This
   * saves the need to check if there is data to load.
   * 
   * @param bundle bundle containing the beans
   * @param ids ids of the beans to load
   * 
   * @return an iterable of the loaded entities
   */
  protected static <E extends KeyableBean> List<E> loadBeans(Bundle bundle, Set<Key> ids) {
    // The bundle is only checked when there is something to load, so a null bundle with no ids
    // yields an empty immutable list.
    if (!ids.isEmpty()) {
      Preconditions.checkNotNull(bundle, "Bundle cannot be null");
      
      // The bundle must be an EntityBundleImpl, otherwise this cast throws ClassCastException.
      return ((EntityBundleImpl)bundle).loadBeans(ids);
    }
    return ImmutableList.of();
  }


  //
  // Private helper methods
  //

  /**
   * Loads entities by collecting the foreign key ids for the passed in beans. The bundle
   * used to load the entities is read off of the last entity in the collection of beans.
   * 
   * @param linkPropertyInfo link used to obtain the foreign key id
   * 
   * @return an iterable of the loaded entities
   */
  @SuppressWarnings("deprecation")
  private <E extends KeyableBean> Iterable<E> loadForeignKey(ILinkPropertyInfo linkPropertyInfo) {
    Set<Key> ids = Sets.newHashSet();
    Bundle bundle = null;
    for(T entity: this._beans) {
      // Each pass overwrites bundle, so the last bean's bundle is used to load every id. With no
      // beans it stays null, which loadBeans accepts because ids is then empty too.
      bundle = entity.getBundle();
      // The raw field value is taken as the linked bean's Key. Beans with no link give null and
      // are skipped, and beans sharing one link add a single id.
      Key id = (Key) InternalMethods.asKeyableBeanInternal(entity).getRawFieldValue(linkPropertyInfo);
      if (id != null) {
        ids.add(id);
      }
    }
    return loadBeans(bundle, ids);
  }


}
