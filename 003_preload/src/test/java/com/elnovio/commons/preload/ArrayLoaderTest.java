/*
 * Tests ArrayLoader, which loads the Policies of several accounts together. Children already in
 * the bundle come first. The rest are found with one array query over the parent IDs and loaded in
 * one batch. A CountingSource swapped in after the setup loads records exactly what the loader
 * asks of the database. Parents from two bundles are refused, and new or deleted parents are not
 * queried.
 */
package com.elnovio.commons.preload;

import static com.elnovio.commons.preload.PreloadModel.ACCOUNT;
import static com.elnovio.commons.preload.PreloadModel.POLICIES;
import static com.elnovio.commons.preload.PreloadModel.POLICY;
import static com.elnovio.commons.preload.PreloadModel.POLICY_ACCOUNT;
import static com.elnovio.commons.preload.PreloadModel.SPECIAL_POLICY;
import static com.elnovio.commons.preload.PreloadModel.create;
import static com.elnovio.commons.preload.PreloadModel.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;

import entity.KeyableBean;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArrayLoaderTest {
  /**
   * p4 belongs to a third account that no test passes as a parent, so it shows which children are
   * left out.
   */
  private KeyableBean a1, a2, p1, p2, p3, p4;
  private EntityBundleImpl bundle;

  /** Committed: accounts a1 (policies p1, p2), a2 (special policy p3) and another (p4). */
  @BeforeEach
  void commitAccounts() {
    EntityBundleImpl setup = new EntityBundleImpl(new EntitySourceWrapper());
    a1 = create(setup, ACCOUNT, null, null);
    a2 = create(setup, ACCOUNT, null, null);
    p1 = create(setup, POLICY, POLICY_ACCOUNT, a1);
    p2 = create(setup, POLICY, POLICY_ACCOUNT, a1);
    p3 = create(setup, SPECIAL_POLICY, POLICY_ACCOUNT, a2);
    p4 = create(setup, POLICY, POLICY_ACCOUNT, create(setup, ACCOUNT, null, null));
    setup.commit();
    // A fresh bundle for each test, empty until the test loads into it.
    bundle = new EntityBundleImpl(new EntitySourceWrapper());
  }

  private KeyableBean load(KeyableBean bean) {
    return bundle.loadBean(bean.getID());
  }

  @Test
  void loadsBundleChildrenFirstThenTheOthersFromTheDatabaseInOneBatch() {
    // p2 is loaded so it is in the bundle before the loader runs, and p5 is a new policy on a1
    // that exists only in the bundle.
    List<KeyableBean> accounts = List.of(load(a1), load(a2));
    load(p2);
    KeyableBean p5 = create(bundle, POLICY, POLICY_ACCOUNT, accounts.get(0));
    PreloadModel.CountingSource source = new PreloadModel.CountingSource();
    // Swapped in after these loads, so only the loader's own queries are recorded.
    bundle.setBackingEntitySource(source);

    List<KeyableBean> children = ImmutableList.copyOf(new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, accounts));

    // Bundle children come first as p2 and p5, then the database children p1 and p3; the special
    // policy p3 counts as a Policy.
    assertEquals(Set.of(p2.getID(), p5.getID()), ids(children.subList(0, 2)));
    assertEquals(Set.of(p1.getID(), p3.getID()), ids(children.subList(2, 4)));
    assertEquals(4, children.size());
    // One array query covers both parents, p2 is left out of the batch because it is already in
    // the bundle, and nothing is loaded singly.
    assertEquals(List.of(Set.of(a1.getID(), a2.getID())), source.arrayQueries);
    assertEquals(List.of(Set.of(p1.getID(), p3.getID())), source.batches);
    assertEquals(0, source.singleLoads);
  }

  @Test
  void leavesOutBeansMarkedForDeleteAndDoesNotQueryInsertedOrDeletedParents() {
    // p2 and a2 are marked for delete, and a4 is a new account holding the new policy p6.
    bundle.delete(load(p2));
    bundle.delete(load(a2));
    KeyableBean a4 = create(bundle, ACCOUNT, null, null);
    KeyableBean p6 = create(bundle, POLICY, POLICY_ACCOUNT, a4);
    PreloadModel.CountingSource source = new PreloadModel.CountingSource();
    bundle.setBackingEntitySource(source);

    List<KeyableBean> children = ImmutableList.copyOf(
        new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, List.of(load(a1), load(a2), a4)));

    // p2 is left out as deleted and p6 comes from the bundle. p3 is missing because its deleted
    // parent a2 is not queried, so only a1 reaches the array query.
    assertEquals(Set.of(p1.getID(), p6.getID()), ids(children));
    assertEquals(List.of(Set.of(a1.getID())), source.arrayQueries);
  }

  @Test
  void refusesParentsFromTwoBundles() {
    KeyableBean inOtherBundle = new EntityBundleImpl(new EntitySourceWrapper()).loadBean(a2.getID());
    // Mixing parents from two bundles fails when the loader is built.
    assertThrows(IllegalArgumentException.class,
        () -> new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, List.of(load(a1), inOtherBundle)));
  }

  @Test
  void loadsByParentKeysIntoTheBundleWhenIteratedOver() {
    // The key form takes parent IDs and a target bundle; iterating loads a1's policies into that
    // bundle and leaves p4 out.
    new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, List.of(a1.getID()), bundle).iterateOverAllElements();
    assertNotNull(bundle.getBeanInBundle(p1.getID()));
    assertNotNull(bundle.getBeanInBundle(p2.getID()));
    assertNull(bundle.getBeanInBundle(p4.getID()));
    // An empty parent list yields an iterator with no elements.
    assertFalse(new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, List.<KeyableBean>of()).iterator().hasNext());
  }
}
