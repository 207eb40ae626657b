/*
 * Supplies the header text for the timing marker attribute keys. A static table maps each key to
 * its display text, and each instance passes that table together with one key to the
 * ResultsAttributeHeader base.
 */
package com.elnovio.commons.performance.timing.results;

import com.elnovio.commons.performance.datum.DatumAttributeKey;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;
import com.elnovio.commons.performance.timing.datum.TimingMarkerDatumAttribute;

import java.util.HashMap;
import java.util.Map;

public class TimingMarkerResultsAttributeHeader extends ResultsAttributeHeader {

  /**
   * Built once when the class loads and shared by every instance; it has an entry for both KEY
   * values.
   */
  private static final Map<DatumAttributeKey, String> _defaultTimingMarkerResultsHeaders;

  static {
    _defaultTimingMarkerResultsHeaders = new HashMap<DatumAttributeKey, String>();

    _defaultTimingMarkerResultsHeaders.put(
      TimingMarkerDatumAttribute.KEY.TIMING_MARKER_LABEL,
      "Timing Label");

    _defaultTimingMarkerResultsHeaders.put(
      TimingMarkerDatumAttribute.KEY.TIMING_MARKER_DURATION,
      "Timing Duration");

  }

  /**
   * Only TimingMarkerDatumAttribute.KEY values are accepted, and each of them has an entry in the
   * table.
   */
  public TimingMarkerResultsAttributeHeader(final TimingMarkerDatumAttribute.KEY timingMarkerResultsAttributeKey) {
    super(_defaultTimingMarkerResultsHeaders, timingMarkerResultsAttributeKey);
  }

}
