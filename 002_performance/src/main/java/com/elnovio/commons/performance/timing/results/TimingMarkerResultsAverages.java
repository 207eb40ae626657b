/*
 * Builds an averages summary from TimingMarkerResults. The constructor walks the marker array and
 * feeds each marker's duration into an average value under a TimingMarkerResultAverageKey,
 * creating and registering that value when the lookup returns null. Only the duration is recorded,
 * so the single header is duration.
 */
package com.elnovio.commons.performance.timing.results;

import com.elnovio.commons.performance.results.DataResultValueAverage;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatum;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatumAttribute;

import java.util.ArrayList;
import java.util.List;

public class TimingMarkerResultsAverages extends DataResults<TimingMarkerResultAverageKey> {
  /**
   * Data result value average for timing marker results.
   */
  private class TimingMarkerResultValueAverage extends DataResultValueAverage {
    /**
     * Add a timing marker to the averages.
     *
     * @param  timingMarkerDatum  timing marker to add
     */
    public void addTimingMarker(final TimingMarkerDatum timingMarkerDatum) {
      // Only the duration is added; the label is not averaged, which is why
      // getResultsAttributeHeaders lists duration alone.
      addValue(
        TimingMarkerDatumAttribute.KEY.TIMING_MARKER_DURATION,
        timingMarkerDatum.getDurationInMillis());
    }
  }

  /**
   * Constructor.
   *
   * @param  timingMarkerResults  timing marker results to construct
   *                              averages from
   */
  public TimingMarkerResultsAverages(final TimingMarkerResults timingMarkerResults) {
    // Empty timing results leave this object with no data results.
    for(TimingMarkerDatum timingMarkerDatum : timingMarkerResults.getTimingMarkerData()) {
      // A new key is made for each marker; whether markers share one average depends on how
      // TimingMarkerResultAverageKey and the base lookup match keys.
      final TimingMarkerResultAverageKey timingMarkerResultAverageKey = new TimingMarkerResultAverageKey();
      
      TimingMarkerResultValueAverage timingMarkerResultValueAverage = (TimingMarkerResultValueAverage)getDataResult(
        timingMarkerResultAverageKey);

      if(timingMarkerResultValueAverage == null) {
        timingMarkerResultValueAverage = new TimingMarkerResultValueAverage();

        addDataResult(timingMarkerResultAverageKey, timingMarkerResultValueAverage);
      }

      timingMarkerResultValueAverage.addTimingMarker(timingMarkerDatum);
    }
  }

  @Override
  protected String getTitle() {
    return "Timing Marker Averages Performance";
  }

  @Override
  protected List<ResultsAttributeHeader> getResultsAttributeHeaders() {
    final List<ResultsAttributeHeader> timingMarkerResultsAttributeHeaders = new ArrayList<ResultsAttributeHeader>();

    timingMarkerResultsAttributeHeaders.add(new TimingMarkerResultsAttributeHeader(
      TimingMarkerDatumAttribute.KEY.TIMING_MARKER_DURATION));

    return timingMarkerResultsAttributeHeaders;
  }

}
