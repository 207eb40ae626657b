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
 * key and a billing address by a one-to-one link.
 */
final class PreloadModel {
  static final EntityType ACCOUNT = new EntityType("Account");
  static final EntityType POLICY = new EntityType("Policy");
  static final EntityType SPECIAL_POLICY = new EntityType("SpecialPolicy", POLICY);
  static final EntityType CONTACT = new EntityType("Contact");
  static final EntityType ACCOUNT_CONTACT = new EntityType("AccountContact");
  static final EntityType ADDRESS = new EntityType("Address");
  static final ILinkPropertyInfo POLICY_ACCOUNT = POLICY.addLink("Account");
  static final IArrayPropertyInfo POLICIES = ACCOUNT.addArray("Policies", POLICY_ACCOUNT);
  static final ILinkPropertyInfo ACCOUNT_CONTACT_ACCOUNT = ACCOUNT_CONTACT.addLink("Account");
  static final ILinkPropertyInfo ACCOUNT_CONTACT_CONTACT = ACCOUNT_CONTACT.addLink("Contact");
  static final ILinkPropertyInfo PRIMARY_CONTACT =
      ACCOUNT.addEdgeLink("PrimaryContact", ACCOUNT_CONTACT_ACCOUNT, ACCOUNT_CONTACT_CONTACT);
  static final ILinkPropertyInfo ADDRESS_ACCOUNT = ADDRESS.addLink("Account");
  static final ILinkPropertyInfo BILLING_ADDRESS = ACCOUNT.addOneToOne("BillingAddress", ADDRESS_ACCOUNT);

  private PreloadModel() {}

  /** A new bean in the bundle with one link set, or none when link is null. */
  static KeyableBean create(EntityBundleImpl bundle, EntityType type, ILinkPropertyInfo link, KeyableBean target) {
    KeyableBean bean = bundle.newBean(type);
    if (link != null) {
      bean.setLink(link, target);
    }
    return bean;
  }

  static Set<Key> ids(Iterable<? extends KeyableBean> beans) {
    return StreamSupport.stream(beans.spliterator(), false).map(KeyableBean::getID).collect(Collectors.toSet());
  }

  /** Counts what a bundle asks of the database. */
  static final class CountingSource extends EntitySourceWrapper {
    final List<Set<Key>> arrayQueries = new ArrayList<>();
    final List<Set<Key>> batches = new ArrayList<>();
    int singleLoads;

    @Override
    public KeyableBean loadBean(Key id) {
      singleLoads++;
      return super.loadBean(id);
    }

    @Override
    public Collection<KeyableBean> loadBeans(Set<Key> ids) {
      batches.add(ids);
      return super.loadBeans(ids);
    }

    @Override
    public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo array) {
      arrayQueries.add(ids);
      return super.loadArrayIds(ids, array);
    }
  }
}
