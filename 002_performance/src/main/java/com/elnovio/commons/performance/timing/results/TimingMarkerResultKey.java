package com.elnovio.commons.performance.timing.results;

/**
 * Sort key for a single timing marker row, ordered by its marker number.
 */
class TimingMarkerResultKey implements Comparable<TimingMarkerResultKey> {
  private final int _markerNum;

  /**
   * Constructor.
   *
   * @param  markerNum  result key for this marker number
   */
  public TimingMarkerResultKey(final int markerNum) {
    _markerNum = markerNum;
  }

  /**
   * Get marker number.
   *
   * @return  marker number
   */
  private int getMarkerNum() {
    return _markerNum;
  }

  @Override
  public int compareTo(final TimingMarkerResultKey o) {
    // Ascending by marker number: for markers 2 and 5 this returns -3, so marker 2 sorts first.
    return getMarkerNum() - o.getMarkerNum();
  }
  
}
