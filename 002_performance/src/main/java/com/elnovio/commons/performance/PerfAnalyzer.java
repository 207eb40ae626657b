package com.elnovio.commons.performance;

import com.elnovio.commons.performance.attribute.results.AggregateResults;
import com.elnovio.commons.performance.datum.DatumAttributeKey;
import com.elnovio.commons.performance.log.Loggers;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatum;
import com.elnovio.commons.performance.timing.results.TimingMarkerResults;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatum;
import com.elnovio.commons.performance.web.results.WebRoundtripResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is responsible for managing the performance data results.  This class provides methods to enable/disable
 * the performance analyzer, add results data, and aggregate the results.  The {@link #PERF_ANALYZER_PROPERTY} system
 * property must be provided as follows to enable the performance analyzer: {@code -Dperf.analyzer=true}.
 */
public class PerfAnalyzer {
  /**
   * Read once, when the class is loaded. Changing the system property afterwards has no effect;
   * only enable() and disable() change the state.
   */
  private static final String PERF_ANALYZER_PROPERTY = "perf.analyzer";
  private static boolean _isEnabled;
  /**
   * Guards both data collections together. The enabled flag is not covered by this lock.
   */
  private static final Lock _perfAnalyzerLock= new ReentrantLock();
  private static final Collection<WebRoundtripDatum> _webRoundtripData = new ArrayList<WebRoundtripDatum>();
  private static final Collection<TimingMarkerDatum> _timingMarkerData = new ArrayList<TimingMarkerDatum>();

  static {
    // The startup state comes only from the system property. A missing or unrecognized value
    // leaves the analyzer disabled.
    _isEnabled = initPerfAnalyzer();
    logStatusChange();
  }

  /**
   * Get whether the performance analyzer is enabled.  The performance analyzer is enabled via the
   * {@link #PERF_ANALYZER_PROPERTY} property.
   * @return true, if the performance analyzer is enabled
   */
  public static boolean isEnabled() {
    return _isEnabled;
  }

  /**
   * Enable the performance analyzer.
   */
  public static void enable() {
    _isEnabled = true;
    logStatusChange();
  }

  /**
   * Disable the performance analyzer.
   */
  public static void disable() {
    _isEnabled = false;
    logStatusChange();
  }

  /**
   * Clear all of the data.
   */
  public static void clearData() {
    // Both collections are cleared under one lock, so a concurrent add or results build never sees
    // one collection cleared and the other not.
    _perfAnalyzerLock.lock();
    try {
      _webRoundtripData.clear();
      _timingMarkerData.clear();
    }
    finally {
      _perfAnalyzerLock.unlock();
    }
  }

  /**
   * Add the provided web roundtrip datum.
   * @param webRoundtripDatum    refers to the web roundtrip datum to be added
   */
  public static void addWebRoundtripDatum(WebRoundtripDatum webRoundtripDatum) {
    // The datum is stored whether or not the analyzer is enabled, because this method never checks
    // the flag.
    _perfAnalyzerLock.lock();
    try {
      _webRoundtripData.add(webRoundtripDatum);
    }
    finally {
      _perfAnalyzerLock.unlock();
    }
  }

  /**
   * Aggregate the provided data results set using the provided attribute key.
   * @return the aggregated results
   */
  public static DataResults getAggregateResults(DataResults dataResults, DatumAttributeKey datumAttributeKey) {
    DataResults attributeResults = null;
    _perfAnalyzerLock.lock();
    try {
      // The lock is held while the aggregate is built, so adds and clears wait until construction
      // finishes.
      attributeResults = new AggregateResults(dataResults, datumAttributeKey);
    }
    finally {
      _perfAnalyzerLock.unlock();
    }
    return attributeResults;
  }

  /**
   * Add the provided timing marker datum.
   * @param timingMarkerDatum refers to the timing marker datum to be added
   */
  public static void addTimingMarker(TimingMarkerDatum timingMarkerDatum) {
    _perfAnalyzerLock.lock();
    try {
      _timingMarkerData.add(timingMarkerDatum);
    }
    finally {
      _perfAnalyzerLock.unlock();
    }
  }

  /**
   * Get the web roundtrip results.
   * @return the web roundtrip data results
   */
  public static DataResults getWebRoundtripResults() {
    DataResults rawDataResults = null;
    _perfAnalyzerLock.lock();
    try {
      // The results are built from the live collection while the lock is held. Adds and clears
      // block until the constructor returns.
      rawDataResults = new WebRoundtripResults(_webRoundtripData);
    }
    finally {
      _perfAnalyzerLock.unlock();
    }
    return rawDataResults;
  }

  /**
   * Get the timing marker results.
   * @return the timing marker data results
   */
  public static DataResults getTimingMarkerResults() {
    DataResults timingMarkerDataResults = null;
    _perfAnalyzerLock.lock();
    try {
      timingMarkerDataResults = new TimingMarkerResults(_timingMarkerData);
    }
    finally {
      _perfAnalyzerLock.unlock();
    }
    return timingMarkerDataResults;
  }

  private static boolean initPerfAnalyzer() {
    boolean isEnabled = false;
    String perfAnalyzerPropertyValue = System.getProperty(PERF_ANALYZER_PROPERTY);
    if (perfAnalyzerPropertyValue != null) {
      // Matching ignores case, so "TRUE" and "True" enable and "false" in any case disables.
      // Anything else, such as "yes" or "1", falls back to disabled.
      perfAnalyzerPropertyValue = perfAnalyzerPropertyValue.toLowerCase();
      if (perfAnalyzerPropertyValue.equals(Boolean.TRUE.toString()) ||
          perfAnalyzerPropertyValue.equals(Boolean.FALSE.toString())   ) {
        isEnabled = perfAnalyzerPropertyValue.equals(Boolean.TRUE.toString());
      }
    }
    return isEnabled;
  }

  private static void logStatusChange() {
    Loggers.PERF_ANALYZER.info("The performance analyzer has been " + (_isEnabled ? "enabled" : "disabled") + ".");
  }
}
