/*
 * Checks the preloader base class against beans committed to the in-memory database and then
 * loaded through fresh bundles. The first test preloads an array and two links from a batch of
 * accounts, checks the ids found and the source's load counts, then preloads a plain foreign key
 * from policies. The second test checks that loadBeansIntoBundle moves beans into another bundle
 * and that empty input yields nothing.
 */
package com.elnovio.commons.preload;

import static com.elnovio.commons.preload.PreloadModel.ACCOUNT;
import static com.elnovio.commons.preload.PreloadModel.ACCOUNT_CONTACT;
import static com.elnovio.commons.preload.PreloadModel.ACCOUNT_CONTACT_ACCOUNT;
import static com.elnovio.commons.preload.PreloadModel.ACCOUNT_CONTACT_CONTACT;
import static com.elnovio.commons.preload.PreloadModel.ADDRESS;
import static com.elnovio.commons.preload.PreloadModel.ADDRESS_ACCOUNT;
import static com.elnovio.commons.preload.PreloadModel.BILLING_ADDRESS;
import static com.elnovio.commons.preload.PreloadModel.CONTACT;
import static com.elnovio.commons.preload.PreloadModel.POLICIES;
import static com.elnovio.commons.preload.PreloadModel.POLICY;
import static com.elnovio.commons.preload.PreloadModel.POLICY_ACCOUNT;
import static com.elnovio.commons.preload.PreloadModel.PRIMARY_CONTACT;
import static com.elnovio.commons.preload.PreloadModel.create;
import static com.elnovio.commons.preload.PreloadModel.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PreloaderBaseTest {

  /** A user's preloader. */
  static final class Preloader extends PreloaderBase<KeyableBean> {
    Preloader(KeyableBean... beans) {
      super(beans);
    }

    /**
     * Exposes the base class's array preload and turns its result into a set of ids, so assertions
     * ignore order and repeats.
     */
    Set<Key> array(IArrayPropertyInfo array) {
      return ids(loadArray(array));
    }

    Set<Key> link(ILinkPropertyInfo link) {
      return ids(loadLink(link));
    }
  }

  @Test
  void preloadsArraysAndEachKindOfLinkInBatches() {
    // The setup bundle only creates and commits rows; every bean under test is loaded later
    // through a different bundle.
    EntityBundleImpl setup = new EntityBundleImpl(new EntitySourceWrapper());
    KeyableBean a1 = create(setup, ACCOUNT, null, null);
    KeyableBean a2 = create(setup, ACCOUNT, null, null);
    KeyableBean p1 = create(setup, POLICY, POLICY_ACCOUNT, a1);
    KeyableBean p2 = create(setup, POLICY, POLICY_ACCOUNT, a1);
    KeyableBean p3 = create(setup, POLICY, POLICY_ACCOUNT, a2);
    KeyableBean unlinked = create(setup, POLICY, null, null);
    KeyableBean join = create(setup, ACCOUNT_CONTACT, ACCOUNT_CONTACT_ACCOUNT, a1);
    join.setLink(ACCOUNT_CONTACT_CONTACT, create(setup, CONTACT, null, null));
    KeyableBean address = create(setup, ADDRESS, ADDRESS_ACCOUNT, a2);
    // Commit writes copies of the rows to the shared in-memory database, which the later bundles
    // read through their sources.
    setup.commit();

    // A fresh counting source is used, so its counts start at zero and cover only this bundle's
    // loads, including the account load just below.
    PreloadModel.CountingSource source = new PreloadModel.CountingSource();
    EntityBundleImpl bundle = new EntityBundleImpl(source);
    // Neither account is in the new bundle yet, so both ids are missing and the bundle asks its
    // source for them in a single batch.
    List<KeyableBean> accounts = bundle.loadBeans(Set.of(a1.getID(), a2.getID()));
    Preloader accountPreloader = new Preloader(accounts.toArray(new KeyableBean[0]));
    assertFalse(accountPreloader.isEmpty());
    // The preloader keeps its beans in the order it was given them.
    assertEquals(accounts, accountPreloader.getBeansAsList());

    // p1 and p2 hang off a1 and p3 off a2, so the array gives all three; the unlinked policy has
    // no account and is not found.
    assertEquals(Set.of(p1.getID(), p2.getID(), p3.getID()), accountPreloader.array(POLICIES));
    // The expected id is the join bean's, not the id of the contact it links to.
    assertEquals(Set.of(join.getID()), accountPreloader.link(PRIMARY_CONTACT));
    assertEquals(Set.of(address.getID()), accountPreloader.link(BILLING_ADDRESS));
    // The assertions expect no one-by-one loads and four batches in total across the account load
    // and the three preloads.
    assertEquals(0, source.singleLoads);
    assertEquals(4, source.batches.size());

    // A plain foreign key: each linked bean once, and beans with a null link skipped.
    EntityBundleImpl other = new EntityBundleImpl(new EntitySourceWrapper());
    // A second bundle holds only the three policies, so a1 is not in it before the link is
    // preloaded.
    Preloader policyPreloader = new Preloader(other.loadBean(p1.getID()), other.loadBean(p2.getID()),
        other.loadBean(unlinked.getID()));
    // p1 and p2 both point to a1, so the set has one id, and the unlinked policy adds none.
    assertEquals(Set.of(a1.getID()), policyPreloader.link(POLICY_ACCOUNT));
    // getBeanInBundle reads only the bundle's map and never loads, so this line fails unless the
    // preload put a1 into the policies' own bundle.
    assertSame(other, other.getBeanInBundle(a1.getID()).getBundle());
  }

  @Test
  void loadsBeansIntoAnotherBundle() {
    EntityBundleImpl setup = new EntityBundleImpl(new EntitySourceWrapper());
    KeyableBean account = create(setup, ACCOUNT, null, null);
    setup.commit();
    EntityBundleImpl bundle = new EntityBundleImpl(new EntitySourceWrapper());

    // The same account is passed twice; only the first bean returned is checked.
    KeyableBean loaded = PreloaderBase.loadBeansIntoBundle(bundle, List.of(account, account)).iterator().next();

    assertEquals(account.getID(), loaded.getID());
    // The bean returned belongs to the target bundle, not to the setup bundle that created it.
    assertSame(bundle, loaded.getBundle());
    // Empty input with a null bundle gives an empty result and does not throw.
    assertFalse(PreloaderBase.loadBeansIntoBundle(null, List.<KeyableBean>of()).iterator().hasNext());
  }
}
