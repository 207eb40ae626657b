package com.elnovio.commons.performance.timing.datum;

/**
 * Times one labelled interval on the wall clock; call start() and then end() before reading the
 * duration.
 */
public class TimingMarkerDatum {

  /**
   * Name to identify a timing marker.
   */
  private final String _label;
  /**
   * Start and end times as returned by System.currentTimeMillis().
   */
  private long _start;
  private long _end;

  /**
   * Constructor.
   *
   * @param  label  identifier for the timing marker
   */
  public TimingMarkerDatum(final String label) {
    _label = label;
  }

  public void start() {
    _start = System.currentTimeMillis();
  }

  public void end() {
    _end = System.currentTimeMillis();
  }

  public String getLabel() {
    return _label;
  }

  /**
   * A time that was never set stays 0, so the result is only meaningful after both calls.
   */
  public long getDurationInMillis() {
    return _end - _start;
  }
  
}
