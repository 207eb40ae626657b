/*
 * Exercises BeanLoadAnalyzer against accounts committed before each test. Beans are loaded into
 * bundles the analyzer watches, through watchBean, attachToBundle or newBundle. Each test then
 * reads back what the analyzer keeps: multisets of individual loads by root entity type and of
 * lazy array loads by array property, the text its printer builds from them, and the stack traces
 * it remembers per call path. The analyzer field needs no reset, because JUnit Jupiter creates a
 * new test instance for each test method, so counts never carry over between tests.
 */
package com.elnovio.commons.entity;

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
import static com.elnovio.commons.preload.PreloadModel.SPECIAL_POLICY;
import static com.elnovio.commons.preload.PreloadModel.create;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Multiset;
import com.elnovio.commons.preload.ArrayLoader;
import com.elnovio.commons.preload.PreloadModel.CountingSource;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.pl.persistence.core.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The analyzer over beans on the host stand-in. (A class whose name starts with BeanLoadAnalyzer
 * would count as the analyzer itself in the remembered traces.)
 */
class BeanLoadAnalysisTest {
  /**
   * Committed beans from the setup bundle; tests load fresh copies of them by ID into other
   * bundles, or hand them to watchBean.
   */
  private KeyableBean a1, a2, p1, p2, p3;
  /**
   * Recreated with every test instance, so each test starts with empty counts and with trace
   * remembering off.
   */
  private final BeanLoadAnalyzer analyzer = new BeanLoadAnalyzer();

  /** Committed: account a1 with policy p1 and special policy p2, account a2 with policy p3; each has a contact and an address. */
  @BeforeEach
  void commitAccounts() {
    // A separate setup bundle, committed at the end, so beans read later in other bundles have to
    // come from the entity source rather than from this bundle.
    EntityBundleImpl setup = new EntityBundleImpl(new EntitySourceWrapper());
    a1 = create(setup, ACCOUNT, null, null);
    a2 = create(setup, ACCOUNT, null, null);
    p1 = create(setup, POLICY, POLICY_ACCOUNT, a1);
    // p2 is a SpecialPolicy; the analyzer counts it under its root type Policy, as the first test
    // checks.
    p2 = create(setup, SPECIAL_POLICY, POLICY_ACCOUNT, a1);
    p3 = create(setup, POLICY, POLICY_ACCOUNT, a2);
    // Each account gets an AccountContact joining it to a new Contact, which backs the
    // PrimaryContact edge link, and an Address, which backs the BillingAddress one-to-one link.
    for (KeyableBean account : List.of(a1, a2)) {
      create(setup, ACCOUNT_CONTACT, ACCOUNT_CONTACT_ACCOUNT, account)
          .setLink(ACCOUNT_CONTACT_CONTACT, create(setup, CONTACT, null, null));
      create(setup, ADDRESS, ADDRESS_ACCOUNT, account);
    }
    setup.commit();
  }

  /**
   * Loads each bean with its own loadBean call, so each counts as one individual load. Every call
   * comes from the same line here, which is why remembered traces start at this method.
   */
  private List<KeyableBean> load(Bundle bundle, KeyableBean... beans) {
    List<KeyableBean> loaded = new ArrayList<>();
    for (KeyableBean bean : beans) {
      loaded.add(bundle.loadBean(bean.getID()));
    }
    return loaded;
  }

  @Test
  void watchBeanLoadsAnExistingBeanIntoAnAnalyzerBundleAndCountsLoadsByRootType() {
    // watchBean loads p1 by ID into a bundle of the analyzer's own and leaves the committed copy
    // and its bundle untouched.
    KeyableBean watched = analyzer.watchBean(p1);
    assertEquals(p1.getID(), watched.getID());
    assertNotSame(p1.getBundle(), watched.getBundle());
    // Following the link twice loads Account only once: the second call finds it already in the
    // bundle, so Account stays at a count of one.
    watched.getLink(POLICY_ACCOUNT);
    watched.getLink(POLICY_ACCOUNT);
    analyzer.watchBean(p2);

    // Only types loaded more than once show up, here Policy twice for p1 and p2; the single
    // Account appears only once the threshold drops to zero, and a negative threshold is rejected.
    assertEquals(ImmutableMultiset.of(POLICY, POLICY), analyzer.typesWithMoreThanOneIndividualLoad());
    assertEquals(ImmutableMultiset.of(POLICY, POLICY, ACCOUNT), analyzer.typesWithMoreThanNIndividualLoads(0));
    assertThrows(IllegalArgumentException.class, () -> analyzer.typesWithMoreThanNIndividualLoads(-1));
  }

  @Test
  void watchBeanCopiesANewBeansBundleAndEvictsItsReadOnlyBeans() {
    // The fresh policy lives in a bundle the analyzer does not watch and links to a1 as loaded
    // there.
    EntityBundleImpl bundle = new EntityBundleImpl(new EntitySourceWrapper());
    KeyableBean fresh = create(bundle, POLICY, POLICY_ACCOUNT, bundle.loadBean(a1.getID()));

    // Watching a new bean copies it into the analyzer's bundle: the copy stays new and keeps its
    // link, but a1 is loaded again there rather than shared, which is the single Account load; the
    // new policy itself counts as no load.
    KeyableBean watched = analyzer.watchBean(fresh);

    assertNotSame(fresh, watched);
    assertNotSame(bundle, watched.getBundle());
    assertTrue(watched.isNew());
    assertEquals(a1.getID(), watched.getLink(POLICY_ACCOUNT).getID());
    assertEquals(ImmutableMultiset.of(ACCOUNT), analyzer.typesWithMoreThanNIndividualLoads(0));
  }

  @Test
  void attachCountsLoadsThroughTheOriginalSourceAndDetachRestoresIt() {
    // Records what reaches the bundle's original source while the analyzer sits in front of it.
    CountingSource original = new CountingSource();
    EntityBundleImpl bundle = new EntityBundleImpl(original);
    analyzer.attachToBundle(bundle);
    // Both loads pass through to the original source as two single loads and are counted by the
    // analyzer as Account x 2.
    load(bundle, a1, a2);
    assertEquals(2, original.singleLoads);
    assertEquals(ImmutableMultiset.of(ACCOUNT, ACCOUNT), analyzer.typesWithMoreThanOneIndividualLoad());

    // After detach the bundle is back on its original source, so loading p1 adds nothing to the
    // counts, and a second detach leaves the source unchanged.
    analyzer.detachFromBundle(bundle);
    assertSame(original, bundle.getBackingEntitySource());
    load(bundle, p1);
    analyzer.detachFromBundle(bundle);
    assertSame(original, bundle.getBackingEntitySource());
    assertEquals(ImmutableMultiset.of(ACCOUNT, ACCOUNT), analyzer.typesWithMoreThanNIndividualLoads(0));
  }

  @Test
  void countsLazyArrayLoadsByDistinctOwnerIncludingABatchOfOne() {
    // Lazy array loads count once per distinct owner: reading a1's Policies twice counts one load,
    // which is below the more-than-one threshold.
    List<KeyableBean> accounts = load(analyzer.newBundle(), a1, a2);
    accounts.get(0).getArray(POLICIES);
    accounts.get(0).getArray(POLICIES);
    assertEquals(ImmutableMultiset.of(POLICIES), analyzer.arraysWithMoreThanNLoads(0));
    assertTrue(analyzer.arraysWithMoreThanOneLoad().isEmpty());

    // An ArrayLoader over a single owner still counts as an array load, which raises Policies to
    // two.
    new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, accounts.subList(1, 2)).iterateOverAllElements();
    assertEquals(ImmutableMultiset.of(POLICIES, POLICIES), analyzer.arraysWithMoreThanOneLoad());
  }

  @Test
  void ownersPreloadedInABatchAreNotCountedWhenLoadedLazilyLater() {
    // Preloading Policies for both owners in one batch is not counted, and the later lazy reads
    // find the arrays already loaded, so nothing is counted at all.
    List<KeyableBean> accounts = load(analyzer.newBundle(), a1, a2);
    new ArrayLoader<KeyableBean, KeyableBean>(POLICIES, accounts).iterateOverAllElements();
    accounts.forEach(account -> account.getArray(POLICIES));
    assertTrue(analyzer.arraysWithMoreThanNLoads(0).isEmpty());
  }

  @Test
  void printerReportsProblemsOverThresholdsExceptKnownAndIgnoredOnes() {
    // Individual loads of p1 and p3 give Policy x 2. Loading both accounts in one loadBeans call
    // counts no individual load, and reading Policies on each of them gives two lazy array loads.
    EntityBundleImpl bundle = (EntityBundleImpl) analyzer.newBundle();
    load(bundle, p1, p3);
    for (KeyableBean account : bundle.loadBeans(Set.of(a1.getID(), a2.getID()))) {
      account.getArray(POLICIES);
    }
    // toString is the default printer's report: the individual section, a blank line, then the
    // array section, each listing what is over a threshold of one.
    assertEquals("Individual bean load problems\n The following were loaded more than once: [Policy x 2]\n\n"
        + "Array load problems\n The following were loaded more than once: [Account.Policies x 2]\n", analyzer.toString());

    // print writes that same report plus a newline to System.out, which is captured here and
    // restored in finally, so a failure cannot leave the stream swapped.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      analyzer.printer().print();
    } finally {
      System.setOut(stdout);
    }
    assertEquals(analyzer + "\n", out.toString());

    // A known problem type that was not over the threshold is reported as expected but missing.
    // Ignored types and arrays drop out, and a section with nothing left prints as none on a
    // single line.
    assertEquals("Individual bean load problems\n"
        + " Expected the following to be loaded more than once, but they weren't: [Contact]\n\n"
        + "Array load problems: none\n",
        analyzer.printer().withKnownProblemTypes(CONTACT).withIgnoredTypes(POLICY).withIgnoredArrays(POLICIES).toString());
    // A count must exceed the threshold, so a threshold of 2 hides Policy x 2; an array threshold
    // of 0 lists Policies, and the wording names the number.
    assertEquals("Individual bean load problems: none\n\n"
        + "Array load problems\n The following were loaded more than 0 times: [Account.Policies x 2]\n",
        analyzer.printer().withIndividualLoadThreshold(2).withArrayLoadThreshold(0).toString());
    // A known problem array that did occur is not reported.
    assertEquals("Array load problems: none\n", analyzer.printer().withKnownProblemArrays(POLICIES).arrayLoadsToString());
    assertThrows(IllegalArgumentException.class, () -> analyzer.printer().withArrayLoadThreshold(-1));
  }

  @Test
  void rememberedTracesAreKeptPerCallPathForLaterLoadsAndPrintedForUnexpectedProblems() {
    Bundle bundle = analyzer.newBundle();
    load(bundle, a1);
    // Traces are turned on only after a1 has loaded, so Account has none yet; the result is then
    // null, not an empty multiset.
    assertNull(analyzer.withRememberStackTraces().stackTracesForType(ACCOUNT));
    // a2, p1 and p2 load from one call site and p3 from the next line, so Policy gets two distinct
    // call paths, with counts 2 and 1.
    load(bundle, a2, p1, p2);
    load(bundle, p3);

    Multiset<List<StackTraceElement>> traces = analyzer.stackTracesForType(POLICY);
    assertEquals(Set.of(1, 2), traces.entrySet().stream().map(Multiset.Entry::getCount).collect(Collectors.toSet()));
    assertEquals(1, analyzer.stackTracesForType(ACCOUNT).size());
    // The analyzer's own frames are not part of a trace: the first element is the test's load
    // helper.
    String caller = getClass().getName() + ".load(";
    assertTrue(traces.elementSet().iterator().next().get(0).toString().startsWith(caller));

    // The report adds a Stack traces section that lists each path under its type with its count,
    // here Policy (x 2), followed by frames indented by three spaces.
    String report = analyzer.printer().individualLoadsToString();
    assertTrue(report.contains("\n Stack traces\n"), report);
    assertTrue(report.contains("  Policy (x 2)\n   " + caller), report);
    // When every problem is known or ignored, the section is left out entirely.
    assertFalse(analyzer.printer().withKnownProblemTypes(POLICY).withIgnoredTypes(ACCOUNT)
        .individualLoadsToString().contains("Stack traces"));
  }

  @Test
  void problemsLoadedOnlyBeforeTracesWereRememberedPrintWithoutTraces() {
    // Both accounts load before traces are turned on: the problem is still reported, and the Stack
    // traces header appears with nothing under it.
    load(analyzer.newBundle(), a1, a2);
    assertEquals("Individual bean load problems\n The following were loaded more than once: [Account x 2]\n Stack traces\n\n",
        analyzer.withRememberStackTraces().printer().individualLoadsToString());
  }

  @Test
  void tracesNameEdgeForeignKeyAndOneToOneArraysAsSuch() {
    // Following an edge foreign key or a one-to-one link counts as a load of the array behind it;
    // both accounts do so from the loop line, so each array gets one call path.
    analyzer.withRememberStackTraces();
    for (KeyableBean account : load(analyzer.newBundle(), a1, a2)) {
      account.getLink(PRIMARY_CONTACT);
      account.getLink(BILLING_ADDRESS);
    }
    // The array behind PrimaryContact is reached through the internal edge link info, and traces
    // are keyed by that array.
    IArrayPropertyInfo edgeArray =
        InternalMethods.asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) PRIMARY_CONTACT).getArrayProperty();
    assertEquals(1, analyzer.stackTracesForArray(edgeArray).elementSet().size());
    String report = analyzer.printer().arrayLoadsToString();
    // The report names such arrays by their link and marks their kind, x 2 for the two accounts.
    assertTrue(report.contains("  PrimaryContact (edge FK) (x 2)\n"), report);
    assertTrue(report.contains("  BillingAddress (one to one) (x 2)\n"), report);
  }
}
