/*
 * Static fields build the entity model once, each property from fields declared above it, since
 * static fields initialize in textual order. Tests create beans with create and compare results
 * with ids. CountingSource sits behind a bundle and logs each single load, batch and array query
 * in call order before delegating to EntitySourceWrapper.
 */
package com.elnovio.commons.preload;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.entity.EntityType;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * An account hierarchy on the host stand-in: policies in an array, a contact by an edge foreign
 * key and a billing address by a one-to-one link. The tests of 001_commons use it too.
 */
public final class PreloadModel {
  public static final EntityType ACCOUNT = new EntityType("Account");
  public static final EntityType POLICY = new EntityType("Policy");
  /**
   * SpecialPolicy is a subtype of Policy, so its beans appear in Policies arrays and are counted
   * under Policy.
   */
  public static final EntityType SPECIAL_POLICY = new EntityType("SpecialPolicy", POLICY);
  public static final EntityType CONTACT = new EntityType("Contact");
  public static final EntityType ACCOUNT_CONTACT = new EntityType("AccountContact");
  public static final EntityType ADDRESS = new EntityType("Address");
  /**
   * Policies is the reverse of this link, PrimaryContact runs through AccountContact's two links,
   * and BillingAddress is the reverse of Address's Account link.
   */
  public static final ILinkPropertyInfo POLICY_ACCOUNT = POLICY.addLink("Account");
  public static final IArrayPropertyInfo POLICIES = ACCOUNT.addArray("Policies", POLICY_ACCOUNT);
  public static final ILinkPropertyInfo ACCOUNT_CONTACT_ACCOUNT = ACCOUNT_CONTACT.addLink("Account");
  public static final ILinkPropertyInfo ACCOUNT_CONTACT_CONTACT = ACCOUNT_CONTACT.addLink("Contact");
  public static final ILinkPropertyInfo PRIMARY_CONTACT =
      ACCOUNT.addEdgeLink("PrimaryContact", ACCOUNT_CONTACT_ACCOUNT, ACCOUNT_CONTACT_CONTACT);
  public static final ILinkPropertyInfo ADDRESS_ACCOUNT = ADDRESS.addLink("Account");
  public static final ILinkPropertyInfo BILLING_ADDRESS = ACCOUNT.addOneToOne("BillingAddress", ADDRESS_ACCOUNT);

  private PreloadModel() {}

  /** A new bean in the bundle with one link set, or none when link is null. */
  public static KeyableBean create(EntityBundleImpl bundle, EntityType type, ILinkPropertyInfo link, KeyableBean target) {
    KeyableBean bean = bundle.newBean(type);
    // A null link gives a bean with no link set, as for accounts and contacts; target is then
    // ignored.
    if (link != null) {
      bean.setLink(link, target);
    }
    return bean;
  }

  public static Set<Key> ids(Iterable<? extends KeyableBean> beans) {
    // Collected into a set, so order and duplicates are dropped, which is why tests compare
    // children as sets.
    return StreamSupport.stream(beans.spliterator(), false).map(KeyableBean::getID).collect(Collectors.toSet());
  }

  /** Counts what a bundle asks of the database. */
  public static final class CountingSource extends EntitySourceWrapper {
    /**
     * Each list gets one entry per call, in call order, holding the IDs asked for; the fields are
     * public so tests read them directly.
     */
    public final List<Set<Key>> arrayQueries = new ArrayList<>();
    public final List<Set<Key>> batches = new ArrayList<>();
    public int singleLoads;

    @Override
    public KeyableBean loadBean(Key id) {
      // Counts each call, then defers to EntitySourceWrapper, so loading behaves as it does with
      // the plain wrapper.
      singleLoads++;
      return super.loadBean(id);
    }

    @Override
    public Collection<KeyableBean> loadBeans(Set<Key> ids) {
      // Records the batch's ID set as it is passed in, one entry per loadBeans call.
      batches.add(ids);
      return super.loadBeans(ids);
    }

    @Override
    public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo array) {
      // One entry per array query, holding the parent IDs whichever array is asked for.
      arrayQueries.add(ids);
      return super.loadArrayIds(ids, array);
    }
  }
}
