package com.elnovio.commons.performance.web.datum;

/**
 * Client-side response timings in milliseconds. The adjusted total is stored as given and not
 * derived from the other two values.
 */
public class WebClientResponse {

  /**
   * This is measured by the client, so it covers the network as well as server handling time.
   */
  private final int _observedServerResponseTime;
  private final int _totalTime;
  private final int _adjustedTotalTime;

  /**
   * Constructor.
   *
   * @param  observedServerResponseTime  time spent by the server in handling
   *                                     the response from the time the client
   *                                     issued the request to the time the
   *                                     client received the first byte of the
   *                                     response in milliseconds
   * @param  totalTime                   time to receive all of the response in
   *                                     milliseconds
   * @param  adjustedTotalTime           adjusted time to receive all of the
   *                                     response in milliseconds
   */
  public WebClientResponse(final int observedServerResponseTime, final int totalTime, final int adjustedTotalTime) {
    _observedServerResponseTime = observedServerResponseTime;
    _totalTime = totalTime;
    _adjustedTotalTime = adjustedTotalTime;
  }

  public int getObservedServerResponseTime() {
    return _observedServerResponseTime;
  }

  public int getTotalTime() {
    return _totalTime;
  }

  public int getAdjustedTotalTime() {
    return _adjustedTotalTime;
  }
  
}
