package com.elnovio.commons.preload;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.PeekingIterator;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lazily loads and returns the children for a set of parents.
 * First iterate over the children already in the bundle and then load children from the DB.
 *
 * @param <P> Type of the parent entity.
 * @param <C> Type of the child entity.
 */
public final class ArrayLoader<P extends KeyableBean, C extends KeyableBean> implements Iterable<C> {

  private final ArrayProperty arrayProperty;
  private final EntityBundleImpl bundle;
  private final Set<Key> parentIds;

  public ArrayLoader(final IArrayPropertyInfo arrayPropertyInfo, final Iterable<P> parents) {
    arrayProperty = new ArrayProperty(arrayPropertyInfo);
    // Peeking takes the bundle from the first parent without consuming it, so parentIds() still
    // sees every parent, including the first.
    final PeekingIterator<P> parentsPeeker = Iterators.peekingIterator(parents.iterator());
    if (parentsPeeker.hasNext()) {
      bundle = (EntityBundleImpl) parentsPeeker.peek().getBundle();
      // Every other parent must be in this same bundle, or construction throws
      // IllegalArgumentException.
      parentIds = parentIds(parentsPeeker);
    } else {
      // With no parents there is no bundle to read from; iterator() then returns an empty
      // iterator.
      bundle = null;
      parentIds = ImmutableSet.of();
    }
  }

  public ArrayLoader(final IArrayPropertyInfo arrayPropertyInfo, P[] parents) {
    this(arrayPropertyInfo, Lists.newArrayList(parents));
  }

  public ArrayLoader(final IArrayPropertyInfo arrayPropertyInfo, final Iterable<Key> parentIds, final Bundle bundle) {
    arrayProperty = new ArrayProperty(arrayPropertyInfo);
    this.bundle = (EntityBundleImpl) bundle;
    // Copied into a HashSet, so duplicate keys collapse. Unlike the other constructors, no bundle
    // membership is checked here.
    this.parentIds = Sets.newHashSet(parentIds);
  }

  /**
   * Iterates over all children so that they get loaded into the bundle.
   */
  public void iterateOverAllElements() {
    // The empty body is intended: iterating is what pulls the children into the bundle.
    for (C ignored : this) {
    }
  }

  /**
   * For each id, load the corresponding child. First, iterate over the children
   * already in the bundle. Then, load children from the database which are not
   * in the bundle.
   *
   * @return an iterator for the children
   */
  @Override
  public Iterator<C> iterator() {
    // A null array property or a null bundle (empty parents) yields no children and no database
    // access.
    if (arrayProperty.arrayProperty == null || bundle == null) {
      return Iterators.emptyIterator();
    }
    // Each call rescans the bundle and queries again, so two iterations can return different
    // children.
    return loadChildren().iterator();
  }

  private ImmutableSet<Key> parentIds(final Iterator<P> parents) {
    ImmutableSet.Builder<Key> parentKeys = ImmutableSet.builder();
    while (parents.hasNext()) {
      P parent = parents.next();
      ensureParentIsInTheCorrectBundle(parent);
      parentKeys.add(parent.getID());
    }
    return parentKeys.build();
  }

  private Iterable<C> loadChildren() {
    // Bundle children come first. Their keys are passed on so the database pass does not return
    // them a second time.
    ImmutableMap<Key, C> childrenAlreadyInBundle = childrenAlreadyInBundle();
    Iterable<C> dbChildrenAddedToBundle = new ChildrenFromDB<C>(childrenAlreadyInBundle.keySet());
    // The concat is lazy, so the database query runs only once iteration moves past the bundle
    // children.
    return Iterables.concat(childrenAlreadyInBundle.values(), dbChildrenAddedToBundle);
  }

  private void ensureParentIsInTheCorrectBundle(P parent) {
    if (!parent.getBundle().equals(bundle)) {
      throw new IllegalArgumentException(parent + " is not in the same bundle as other parents.");
    }
  }

  /**
   * Find all the children currently loaded in the bundle, we might have other children loaded into the bundle
   * that we are not interested in (other arrays).
   *
   * @return a Map of Key to Bean for the children which are already loaded into the bundle.
   */
  private ImmutableMap<Key, C> childrenAlreadyInBundle() {
    ImmutableMap.Builder<Key, C> children = ImmutableMap.builder();
    // The bundle is searched by root type, which can include sibling subtypes and children of
    // other arrays. The checks below narrow this to this array's children of the requested
    // parents.
    IEntityType rootType = arrayProperty.childType().getRootType();
    Iterable<? extends KeyableBean> beansInBundle = bundle.getBeansByRootType(rootType);
    for (final KeyableBean beanInBundle : beansInBundle) {
      if (arrayProperty.isValueSameTypeAs(beanInBundle) && !bundle.isForDelete(beanInBundle.getID())) {
        Key parentId = arrayProperty.parentOfChild(beanInBundle);
        if (parentIds.contains(parentId)) {
          C child = (C) beanInBundle;
          // Keys from the bundle must be distinct, because ImmutableMap.Builder.build() throws on
          // a duplicate key.
          children.put(child.getID(), child);
        }
      }
    }
    return children.build();
  }

  @Override
  public String toString() {
    return arrayProperty.toString();
  }

  private final class ChildrenFromDB<C extends KeyableBean> implements Iterable<C> {

    private final Predicate<Key> notAlreadyInBundleOrRemoved;

    private ChildrenFromDB(ImmutableSet<Key> childrenAlreadyInBundle) {
      notAlreadyInBundleOrRemoved = new Predicate<Key>() {
        @Override
        public boolean apply(Key key) {
          // Skips children already returned from the bundle, and children pending deletion in the
          // bundle.
          return !childrenAlreadyInBundle.contains(key) && !bundle.isForDelete(key);
        }
      };
    }

    @Override
    public Iterator<C> iterator() {
      List<C> childrenFromDB = Lists.newArrayList();
      List<C> loadedInBundle = bundle.loadBeans(childKeys());
      // Keep only the loaded children whose parent is one of the requested parents.
      for (final C child : loadedInBundle) {
        if (parentIds.contains(arrayProperty.parentOfChild(child))) {
          childrenFromDB.add(child);
        }
      }
      return childrenFromDB.iterator();
    }

    private ImmutableSet<Key> childKeys() {
      Map<Key, Set<Key>> parentToChildren =
              bundle.getBackingEntitySource().loadArrayIds(nonInsertedNonRemovedParentIds(), arrayProperty.arrayProperty);
      ImmutableSet.Builder<Key> union = ImmutableSet.builder();
      Iterable<Key> children = Iterables.concat(parentToChildren.values());
      Iterable<Key> notAlreadyInBundle = Iterables.filter(children, notAlreadyInBundleOrRemoved);
      // The ImmutableSet builder de-duplicates keys that appear under more than one parent.
      union.addAll(notAlreadyInBundle);
      return union.build();
    }

    private ImmutableSet<Key> nonInsertedNonRemovedParentIds() {
      // Parents pending insert or delete are not queried in the database.
      ImmutableSet.Builder<Key> nonInsertedNonRemovedIds = ImmutableSet.builder();
      for (Key id: parentIds) {
        if (!bundle.isForInsert(id) && !bundle.isForDelete(id)) {
          nonInsertedNonRemovedIds.add(id);
        }
      }
      return nonInsertedNonRemovedIds.build();
    }
  }

  static final class ArrayProperty {

    final IArrayPropertyInfo arrayProperty;

    ArrayProperty(IArrayPropertyInfo arrayProperty) {
      this.arrayProperty = arrayProperty;
    }

    boolean isValueSameTypeAs(KeyableBean bean) {
      // Assignable to use entity sub-type inheritance.
      return TypeUtil.isNominallyOrStructurallyAssignable(childType(), bean.getIntrinsicType());
    }

    Key parentOfChild(KeyableBean child) {
      // getRawFieldValue returns the Key for link properties.
      return (Key) InternalMethods.asKeyableBeanInternal(child).getRawFieldValue(childPropertyForParent());
    }

    IEntityType childType() {
      return InternalMethods.asIArrayPropInfoInternal(arrayProperty).getComponentEntityType();
    }

    ILinkPropertyInfo childPropertyForParent() {
      return InternalMethods.asIArrayPropInfoInternal(arrayProperty).getAssociatedProperty();
    }

    @Override
    public String toString() {
      return arrayProperty.toString();
    }
  }
}
