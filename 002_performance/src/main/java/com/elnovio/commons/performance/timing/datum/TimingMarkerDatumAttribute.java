/*
 * Declares the attribute keys under which a timing marker's label and millisecond duration are
 * stored in results.
 */
package com.elnovio.commons.performance.timing.datum;

import com.elnovio.commons.performance.datum.DatumAttributeKey;

public interface TimingMarkerDatumAttribute {
  public enum KEY implements DatumAttributeKey {
    /**
     * String
     */
    TIMING_MARKER_LABEL,

    /**
     * Long
     */
    TIMING_MARKER_DURATION
  }
}
