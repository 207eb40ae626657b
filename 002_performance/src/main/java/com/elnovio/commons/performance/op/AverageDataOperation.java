/*
 * Turns raw web roundtrip or timing marker results into their averaged counterparts. Results that
 * are already averaged, or of an unknown type, are left unchanged and the reason is logged.
 */
package com.elnovio.commons.performance.op;

import com.elnovio.commons.performance.log.Loggers;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.timing.results.TimingMarkerResults;
import com.elnovio.commons.performance.timing.results.TimingMarkerResultsAverages;
import com.elnovio.commons.performance.web.results.WebRoundtripResults;
import com.elnovio.commons.performance.web.results.WebRoundtripResultsAverages;

/**
 * The operation to average performance results.
 */
public class AverageDataOperation extends DataOperation {
   @Override
   public DataResults performAction(DataResults dataResults) {
      // The averages object is built from the raw results and replaces the reference returned
      // below, so the caller gets the new object rather than its input.
      if (dataResults instanceof WebRoundtripResults) {
         dataResults = new WebRoundtripResultsAverages((WebRoundtripResults) dataResults);
      }
      else if (dataResults instanceof WebRoundtripResultsAverages) {
         // Averaging twice is refused: only a warning is logged, and the same averages object is
         // returned unchanged.
         Loggers.PERF_ANALYZER.warn("An attempt has been made to perform an averaging calculation on web roundtrip results that have already computed the averages.");
      }
      else if (dataResults instanceof TimingMarkerResults) {
         dataResults = new TimingMarkerResultsAverages((TimingMarkerResults) dataResults);
      }
      else if (dataResults instanceof TimingMarkerResultsAverages) {
         Loggers.PERF_ANALYZER.warn("An attempt has been made to perform an averaging calculation on timing marker results that have already computed the averages.");
      }
      else {
         // Any other DataResults subtype is logged as an error rather than thrown, so the caller
         // still gets its input back.
         Loggers.PERF_ANALYZER.error("An unknown performance data results class is not recognized and no action will be taken on the result.");
      }

      return dataResults;
   }
}
