package com.elnovio.commons.performance.web.datum;

/**
 * Client-side request timing, identified by a string id.
 */
public class WebClientRequest {

  private final String _id;
  /**
   * The time, in milliseconds, taken to issue the request.
   */
  private final int _totalTime;

  /**
   * Constructor.
   *
   * @param  id         request identifier
   * @param  totalTime  time to issue request in milliseconds
   */
  public WebClientRequest(final String id, final int totalTime) {
    _id = id;
    _totalTime = totalTime;
  }

  public String getId() {
    return _id;
  }

  public int getTotalTime() {
    return _totalTime;
  }
  
}
