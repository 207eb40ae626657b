/*
 * Turns a collection of timing markers into tabular data results. The constructor copies each
 * marker into an array in iteration order and files one result value per marker, keyed by its
 * position and holding its label and duration. getTitle and getResultsAttributeHeaders give the
 * DataResults base its title and two columns, label then duration. getTimingMarkerData hands out
 * the array itself, which TimingMarkerResultsAverages walks to build its averages.
 */
package com.elnovio.commons.performance.timing.results;

import com.elnovio.commons.performance.results.DataResultValue;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.results.ResultValue;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatum;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatumAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TimingMarkerResults extends DataResults<TimingMarkerResultKey> {

  /**
   * The set of individual performance timing marker datums.
   */
  final private TimingMarkerDatum[] _timingMarkerDatums;

  /**
   * Data result value for timing marker results.
   */
  private class TimingMarkerResultValue extends DataResultValue {

    /**
     * Add a timing marker to the result.
     *
     * @param  timingMarkerDatum  timing marker to add
     */
    public void addTimingMarker(final TimingMarkerDatum timingMarkerDatum) {
      // The label is stored as a String and the duration as the long from getDurationInMillis,
      // matching the types documented on the keys.
      setKeyValue(
        TimingMarkerDatumAttribute.KEY.TIMING_MARKER_LABEL,
        new ResultValue(timingMarkerDatum.getLabel()));

      setKeyValue(
        TimingMarkerDatumAttribute.KEY.TIMING_MARKER_DURATION,
        new ResultValue(timingMarkerDatum.getDurationInMillis()));
    }
  }

  /**
   * Constructor.
   *
   * @param  timingMarkerDatumData  timing marker data to construct results
   *                                from
   */
  public TimingMarkerResults(final Collection<TimingMarkerDatum> timingMarkerDatumData) {

    // The array is sized from the collection up front, so an empty collection gives a zero-length
    // array and no data results.
    _timingMarkerDatums = new TimingMarkerDatum[timingMarkerDatumData.size()];

    int i = 0;
    // The key number follows the collection's iteration order, so the third marker visited gets
    // key 2 and array slot 2.
    for(TimingMarkerDatum timingMarkerDatum : timingMarkerDatumData) {
      _timingMarkerDatums[i] = timingMarkerDatum;
      addTimingMarkerToDataResults(i, timingMarkerDatum);
      i++;
    }

  }

  /**
   * Get the individual timing marker datum objects that comprise the results.
   *
   * @return  individual timing marker datum objects that comprise the results
   */
  public TimingMarkerDatum[] getTimingMarkerData() {
    // This is the internal array, not a copy, so changes a caller makes to its slots are seen
    // here.
    return _timingMarkerDatums;
  }

  @Override
  protected String getTitle() {
    return "Timing Marker Performance";
  }

  @Override
  protected List<ResultsAttributeHeader> getResultsAttributeHeaders() {
    // Header order sets column order: label first, then duration, both under the keys written by
    // addTimingMarker.
    final List<ResultsAttributeHeader> timingMarkerResultsAttributeHeaders = new ArrayList<ResultsAttributeHeader>();

    timingMarkerResultsAttributeHeaders.add(new TimingMarkerResultsAttributeHeader(
      TimingMarkerDatumAttribute.KEY.TIMING_MARKER_LABEL));

    timingMarkerResultsAttributeHeaders.add(new TimingMarkerResultsAttributeHeader(
      TimingMarkerDatumAttribute.KEY.TIMING_MARKER_DURATION));

    return timingMarkerResultsAttributeHeaders;
  }

  private void addTimingMarkerToDataResults(final int i, final TimingMarkerDatum timingMarkerDatum) {

    final TimingMarkerResultKey timingMarkerDataResultKey = new TimingMarkerResultKey(i);

    // A value is created and registered only when the lookup for this key returns null; otherwise
    // the marker is added to the value already held.
    TimingMarkerResultValue timingMarkerResult = (TimingMarkerResultValue)getDataResult(timingMarkerDataResultKey);

    if(timingMarkerResult == null) {
      timingMarkerResult = new TimingMarkerResultValue();

      addDataResult(timingMarkerDataResultKey, timingMarkerResult);
    }

    timingMarkerResult.addTimingMarker(timingMarkerDatum);
  }

}
