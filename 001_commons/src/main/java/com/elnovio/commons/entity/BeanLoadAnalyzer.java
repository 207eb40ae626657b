package com.elnovio.commons.entity;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility meant to help determine whether a block of code
 * has any possible optimizations when it comes to bean loading.
 */
public class BeanLoadAnalyzer {

  /** Keeps track of how many individual loads per type have been issued. */
  private final Multiset<IEntityType> _individualBeanLoadsByType = HashMultiset.create();

  /** Keeps track of how many lazy array loads have been issued per array type. */
  private final Multimap<IArrayPropertyInfo, Key> _arrayLoadOwnersByArray = HashMultimap.create();

  /** Keeps track of array types and owners that were preloaded, so we don't report them as "lazy" loads. */
  private final Multimap<IArrayPropertyInfo, Key> _preloadedArrayOwnersByArray = HashMultimap.create();

  private boolean _rememberStackTraces = false;
  private final Map<IEntityType, Multiset<List<StackTraceElement>>> _stackTracesByType = Maps.newHashMap();
  private final Map<IArrayPropertyInfo, Multiset<List<StackTraceElement>>> _stackTracesByArray = Maps.newHashMap();

  /**
   * Utility to get a pretty print of the load statistics.
   */
  public class Printer {
    private LoadPrinter<IEntityType> _individualBeanLoadPrinter = new LoadPrinter<IEntityType>("Individual bean load problems") {
      protected Multiset<IEntityType> problems() {
        // The threshold is read each time the printer is rendered, so with* calls made after the
        // printer is created still apply.
        return typesWithMoreThanNIndividualLoads(getThreshold());
      }

      protected Map<IEntityType, Multiset<List<StackTraceElement>>> stackTraces() {
        return _stackTracesByType;
      }

      protected String loadIdentifierToString(IEntityType loadId) {
        return loadId.getName();
      }
    };

    private LoadPrinter<IArrayPropertyInfo> _arrayLoadPrinter = new LoadPrinter<IArrayPropertyInfo>("Array load problems") {
      protected Multiset<IArrayPropertyInfo> problems() {
        return arraysWithMoreThanNLoads(getThreshold());
      }

      protected Map<IArrayPropertyInfo, Multiset<List<StackTraceElement>>> stackTraces() {
        return _stackTracesByArray;
      }

      protected String loadIdentifierToString(IArrayPropertyInfo loadId) {
        // Assumes every array passed to this printer is an IArrayPropInfoInternal. Any other
        // implementation fails the cast.
        IArrayPropInfoInternal array = (IArrayPropInfoInternal) loadId;
        if (array.isEdgeFKArray()) {
          return getEdgeFKName(array) + " (edge FK)";
        } else if (array.isOneToOneArray()) {
          return array.asOneToOneLink().getName() + " (one to one)";
        } else {
          return array.getName();
        }
      }

      // Looks for the edge link property on the owner type that points back to this array. If none
      // matches, it falls back to the array's own name.
      private String getEdgeFKName(IArrayPropInfoInternal edgeArray) {
        Iterator<IEntityPropertyInfo> properties = edgeArray.getOwnersType_Entity().getEntityProperties();
        while(properties.hasNext()) {
          IEntityPropInfoInternal prop = InternalMethods.asIEntityPropInfoInternal(properties.next());
          if (prop instanceof IEdgeLinkPropertyInfo &&
              InternalMethods.asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) prop).getArrayProperty().equals(edgeArray)) {
            return prop.getName();
          }
        }
        return edgeArray.getName();
      }
    };

    private Printer() {}

    /** Default is to warn for any type that was loaded more than once. This allows you to specify types that should be loaded more than once. */
    public Printer withKnownProblemTypes(IEntityType... types) {
      _individualBeanLoadPrinter.withExpected(types);
      return this;
    }

    /** Prevents the provided types from triggering a warning, even if they are loaded more than once. */
    public Printer withIgnoredTypes(IEntityType... types) {
      _individualBeanLoadPrinter.withIgnored(types);
      return this;
    }

    /** Set the threshold for individual loads needed to warn. Default is 1. That is, any type that is loaded individually more than once warns by default. */
    public Printer withIndividualLoadThreshold(int threshold) {
      _individualBeanLoadPrinter.withThreshold(threshold);
      return this;
    }

    /** Default is to warn for any array that was lazy-loaded more than once. This allows you to specify arrays that should be loaded (lazily) more than once. */
    public Printer withKnownProblemArrays(IArrayPropertyInfo... arrays) {
      _arrayLoadPrinter.withExpected(arrays);
      return this;
    }

    /** Prevents the provided arrays from triggering a warning, even if they are lazy-load more than once. */
    public Printer withIgnoredArrays(IArrayPropertyInfo... arrays) {
      _arrayLoadPrinter.withIgnored(arrays);
      return this;
    }

    /** Set the threshold for array loads needed to warn. Default is 1. That is, any array that is loaded individually more than once warns by default. */
    public Printer withArrayLoadThreshold(int threshold) {
      _arrayLoadPrinter.withThreshold(threshold);
      return this;
    }

    /**
     * Prints out the load statistics to stdout.
     */
    public void print() {
      System.out.println(this);
    }

    @Override
    public String toString() {
      return Joiner.on("\n").join(individualLoadsToString(), arrayLoadsToString());
    }

    public String individualLoadsToString() {
      return _individualBeanLoadPrinter.toString();
    }

    public String arrayLoadsToString() {
      return _arrayLoadPrinter.toString();
    }
  }
  /**
   * Only loads made after this call record traces. Earlier loads are counted but have no traces,
   * and the stack-trace getters return null for them.
   */
  public BeanLoadAnalyzer withRememberStackTraces() {
    _rememberStackTraces = true;
    return this;
  }

  /**
   * Returns a new Bundle backed by the load analyzer.
   */
  public Bundle newBundle() {
    return new EntityBundleImpl(new BeanLoadAnalyzerEntitySource());
  }

  /**
   * Returns the bean in a new Bundle backed by the load analyzer. New beans are copied, existing beans are loaded.
   */
  public <T extends KeyableBean> T watchBean(T bean) {
    // New beans cannot be loaded by ID, so the whole bundle is copied instead.
    if (bean.isNew()) {
      return copyBeanIntoNewBundle(bean);
    } else {
      return (T) newBundle().loadBean(bean.getID());
    }
  }

  /**
   * Attaches the load analyzer to the Bundle. Does not copy the bean. The original EntitySource is preserved
   * so that it can be restored with detachFromBundle.
   */
  public void attachToBundle(Bundle bundle) {
    EntityBundleImpl bundleImpl = (EntityBundleImpl) bundle;
    EntitySource original = bundleImpl.getBackingEntitySource();
    // Attaching twice wraps the first wrapper. Detach unwraps one layer per call, so it must be
    // called once per attach.
    bundleImpl.setBackingEntitySource(new AttachedBeanLoadAnalyzerEntitySource(original));
  }

  /**
   * Detaches the load analyzer from the Bundle, if it is attached, restoring the original EntitySource.
   */
  public void detachFromBundle(Bundle bundle) {
    EntityBundleImpl bundleImpl = (EntityBundleImpl) bundle;
    EntitySource source = bundleImpl.getBackingEntitySource();
    // A bundle that is not attached is left unchanged.
    if (source instanceof AttachedBeanLoadAnalyzerEntitySource) {
      bundleImpl.setBackingEntitySource(((AttachedBeanLoadAnalyzerEntitySource) source).getOriginal());
    }
  }

  /**
   * Returns a Multiset of all the types that were loaded individually more than once.
   */
  public Multiset<IEntityType> typesWithMoreThanOneIndividualLoad() {
    return typesWithMoreThanNIndividualLoads(1);
  }

  /** Returns a Multiset of all the types that were loaded individually more than N times. */
  public Multiset<IEntityType> typesWithMoreThanNIndividualLoads(int n) {
    return entriesWithCountGreaterThanN(_individualBeanLoadsByType, n);
  }

  /**
   * Returns a Multiset of all the arrays that were loaded more than once.
   */
  public Multiset<IArrayPropertyInfo> arraysWithMoreThanOneLoad() {
    return arraysWithMoreThanNLoads(1);
  }

  /** Returns a Multiset of all the arrays that were loaded individually more than N times. */
  public Multiset<IArrayPropertyInfo> arraysWithMoreThanNLoads(int n) {
    // keys() counts distinct owners per array. For example, an array lazily loaded for owners A, B
    // and C gives a count of 3, and loading it again for A adds nothing.
    return entriesWithCountGreaterThanN(_arrayLoadOwnersByArray.keys(), n);
  }

  /** Returns the stack traces for individual loads performed for the given type, or null if none were remembered (see withRememberStackTraces). */
  public Multiset<List<StackTraceElement>> stackTracesForType(IEntityType type) {
    return _stackTracesByType.get(type);
  }

  /** Returns the stack traces for individual loads of the given array, or null if none were remembered (see withRememberStackTraces). */
  public Multiset<List<StackTraceElement>> stackTracesForArray(IArrayPropertyInfo array) {
    return _stackTracesByArray.get(array);
  }

  /** Returns a printer that can pretty print the beans and arrays that were over-loaded. */
  public Printer printer() {
    // Each call returns a fresh Printer with default settings. Expected, ignored and threshold
    // settings are not shared between printers.
    return new Printer();
  }

  /**
   * Pretty prints the load statistics. Shortcut for <code>printer().toString()</code>.
   */
  @Override
  public String toString() {
    return printer().toString();
  }

  /**
   * Copies the bean's bundle into a new bundle backed by the load analyzer, then evicts the read-only beans
   * from it and returns the copy of the bean.
   */
  private <T extends KeyableBean> T copyBeanIntoNewBundle(T bean) {
    BundleInternal newBundle = (BundleInternal) newBundle();
    newBundle.copy(bean.getBundle());
    // Read-only beans are evicted so that touching them again goes through the analyzer's source
    // and gets counted.
    evictReadonlyBeans(newBundle);
    return (T) newBundle.getBeanInBundle(bean.getID());
  }

  private void evictReadonlyBeans(BundleInternal bundle) {
    for(KeyableBean readOnlyBean : bundle.getReadBeans()) {
      bundle.evict(readOnlyBean.getID());
    }
  }

  private void rememberIndividualBeanLoad(Key id) {
    // Loads are counted by root type, so all subtypes add to their root's count.
    _individualBeanLoadsByType.add(id.getRootType());
    if (_rememberStackTraces) {
      rememberStackTraceForType(id.getRootType());
    }
  }

  private void rememberIndividualArrayLoad(IArrayPropertyInfo arrayInfo, Key id) {
    // Each owner/array pair counts at most once, and a preload only hides lazy loads that come
    // after it. Without the already-loaded check, the multimap would still drop the duplicate
    // pair, but a stack trace would be recorded for every repeat.
    if (!wasPreloaded(arrayInfo, id) && !wasAlreadyLoaded(arrayInfo, id)) {
      _arrayLoadOwnersByArray.put(arrayInfo, id);
      if (_rememberStackTraces) {
        rememberStackTraceForArray(arrayInfo);
      }
    }
  }

  private boolean wasPreloaded(IArrayPropertyInfo arrayInfo, Key id) {
    // Returns false when nothing was preloaded for this array, because HashMultimap.get never
    // returns null.
    return _preloadedArrayOwnersByArray.get(arrayInfo).contains(id);
  }

  private boolean wasAlreadyLoaded(IArrayPropertyInfo arrayInfo, Key id) {
    return _arrayLoadOwnersByArray.get(arrayInfo).contains(id);
  }

  private void rememberPreload(Set<Key> ids, IArrayPropertyInfo arrayInfo) {
    // Owners already recorded for this array are not duplicated.
    _preloadedArrayOwnersByArray.putAll(arrayInfo, ids);
  }

  /**
   * The test is strictly greater than n, and each passing element keeps its full count rather than
   * count minus n. For example, {A x3, B x1} with n = 1 gives {A x3}. A negative n is rejected.
   */
  private static <T> Multiset<T> entriesWithCountGreaterThanN(Multiset<T> multiset, int n) {
    Preconditions.checkArgument(n >= 0, "n must be at least 0");
    ImmutableMultiset.Builder<T> types = ImmutableMultiset.builder();
    for (Multiset.Entry<T> entry : multiset.entrySet()) {
      if (entry.getCount() > n) {
        types.addCopies(entry.getElement(), entry.getCount());
      }
    }
    return types.build();
  }

  private void rememberStackTraceForType(IEntityType type) {
    rememberStackTrace(_stackTracesByType, type);
  }

  private void rememberStackTraceForArray(IArrayPropertyInfo arrayInfo) {
    rememberStackTrace(_stackTracesByArray, arrayInfo);
  }

  private <T> void rememberStackTrace(Map<T, Multiset<List<StackTraceElement>>> map, T key) {
    Multiset<List<StackTraceElement>> multiset = map.get(key);
    if (multiset == null) {
      multiset = HashMultiset.create();
      map.put(key, multiset);
    }
    multiset.add(getStackTrace());
  }

  private List<StackTraceElement> getStackTrace() {
    // The exception is created only to capture the current stack. It is never thrown.
    StackTraceElement[] fullStackTrace = new RuntimeException().getStackTrace();
    // An ArrayList compares by content, so identical call paths merge into one multiset entry
    // whose count is the number of loads from that path.
    return Lists.newArrayList(trimStackTrace(fullStackTrace));
  }

  private StackTraceElement[] trimStackTrace(StackTraceElement[] fullStackTrace) {
    String thisClassName = BeanLoadAnalyzer.class.getName();

    int start = 0;
    // Skips the leading frames from this class, including its inner classes by name prefix, and
    // from the bundle and proxy packages. The trace then starts at the first caller outside them.
    // If every frame matches, the result is empty.
    while (start < fullStackTrace.length && isInInfrastructureClass(fullStackTrace[start], thisClassName)) {
      start++;
    }
    return Arrays.copyOfRange(fullStackTrace, start, fullStackTrace.length);
  }

  private boolean isInInfrastructureClass(StackTraceElement element, String thisClassName) {
    String className = element.getClassName();
    return className.startsWith(thisClassName) ||
           className.startsWith("com.elnovio.pl.system.bundle") ||
           className.startsWith("com.elnovio.pl.system.entity.proxy");
  }

  private class BeanLoadAnalyzerEntitySource extends EntitySourceWrapper {
    @Override
    public KeyableBean loadBean(Key id) {
      rememberIndividualBeanLoad(id);
      return super.loadBean(id);
    }

    @Override
    public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo arrayInfo) {
      rememberIndividualArrayLoad(arrayInfo, id);
      return super.loadArrayIds(id, arrayInfo);
    }

    @Override
    public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo arrayInfo) {
      // A batch of exactly one owner counts as a lazy load, the same as the single-owner overload.
      // Larger batches only mark their owners as preloaded, so they never add to the counts
      // themselves.
      if (ids.size() == 1) {
        rememberIndividualArrayLoad(arrayInfo, ids.iterator().next());
      } else {
        rememberPreload(ids, arrayInfo);
      }
      return super.loadArrayIds(ids, arrayInfo);
    }
  }

  private class AttachedBeanLoadAnalyzerEntitySource extends BeanLoadAnalyzerEntitySource {
    private final EntitySource _original;

    private AttachedBeanLoadAnalyzerEntitySource(EntitySource original) {
      _original = original;
    }

    private EntitySource getOriginal() {
      return _original;
    }

    /**
     * Returns the bundle's previous source as this wrapper's source, so loads still reach it while
     * being counted.
     */
    protected EntitySource getEntitySource() {
      return _original;
    }
  }

  private abstract class LoadPrinter<T> {
    private final String _prefix;

    private final Set<T> _expected = Sets.newHashSet();
    private final Set<T> _ignored = Sets.newHashSet();
    private int _threshold = 1;

    protected LoadPrinter(String prefix) {
      _prefix = prefix;
    }

    private void withExpected(T... expected) {
      // Entries accumulate across calls and are never cleared.
      _expected.addAll(Arrays.asList(expected));
    }

    private void withIgnored(T... ignored) {
      _ignored.addAll(Arrays.asList(ignored));
    }

    private void withThreshold(int threshold) {
      // A threshold of 0 reports anything loaded even once, and nTimes then renders it as "0
      // times".
      Preconditions.checkArgument(threshold >= 0, "threshold must be >= 0");
      _threshold = threshold;
    }

    protected int getThreshold() {
      return _threshold;
    }

    protected abstract Multiset<T> problems();
    protected abstract Map<T, Multiset<List<StackTraceElement>>> stackTraces();
    protected abstract String loadIdentifierToString(T loadId);

    @Override
    public String toString() {
      String problemDetails = problemDetails();
      // An empty detail string means nothing unexpected and nothing missing, shown as ": none".
      return _prefix + (problemDetails.isEmpty() ? ": none" : problemDetails) + "\n";
    }

    private String problemDetails() {
      Multiset<T> unexpected = findUnexpectedProblems(problems());
      // problems() is computed twice here, once for the unexpected entries and once for the
      // missing ones. Both results come from the same counts.
      return unexpectedLoads(unexpected) + missingLoads(findMissing(problems())) + stackTraces(unexpected);
    }

    private Multiset<T> findUnexpectedProblems(Multiset<T> problems) {
      Multiset<T> unexpected = HashMultiset.create(problems);
      // Multiset.removeAll drops every occurrence of each listed element, not just one.
      unexpected.removeAll(_expected);
      unexpected.removeAll(_ignored);
      return unexpected;
    }

    private Set<T> findMissing(Multiset<T> problems) {
      // Expected entries that stayed at or below the threshold are reported as missing, unless
      // they are also ignored.
      return Sets.difference(Sets.difference(_expected, problems.elementSet()), _ignored);
    }

    private String unexpectedLoads(Multiset<T> unexpected) {
      if (unexpected.isEmpty()) {
        return "";
      }
      return "\n The following were loaded more than " + nTimes() + ": " + unexpected;
    }

    private String missingLoads(Set<T> missing) {
      if (missing.isEmpty()) {
        return "";
      }
      return "\n Expected the following to be loaded more than " + nTimes() + ", but they weren't: " + missing;
    }

    private String nTimes() {
      return _threshold == 1 ? "once" : _threshold + " times";
    }

    private String stackTraces(Multiset<T> unexpected) {
      // Traces are printed only for unexpected problems. Expected and ignored entries are left
      // out.
      if (_rememberStackTraces && !unexpected.isEmpty()) {
        return formatStackTraces(unexpected.elementSet());
      }
      return "";
    }

    private String formatStackTraces(Set<T> keys) {
      Map<T, Multiset<List<StackTraceElement>>> stackTraceMap = stackTraces();
      StringBuilder builder = new StringBuilder();

      builder.append("\n Stack traces\n");
      for (T key : keys) {
        Multiset<List<StackTraceElement>> stackTraces = stackTraceMap.get(key);
        if (stackTraces == null) {
          continue;
        }

        for (Multiset.Entry<List<StackTraceElement>> entry : stackTraces.entrySet()) {
          builder.append("  ").append(loadIdentifierToString(key)).append(" (x ").append(entry.getCount()).append(")\n");
          appendStackTrace(builder, entry.getElement());
          builder.append("\n");
        }
      }
      return builder.toString();
    }

    private void appendStackTrace(StringBuilder builder, List<StackTraceElement> stackTrace) {
      for (StackTraceElement element : stackTrace) {
        builder.append("   ").append(element).append("\n");
      }
    }
  }
}
