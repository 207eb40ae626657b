package com.elnovio.commons.performance.web.datum;

/**
 * Server-side handling of one request: the page and action involved, time in milliseconds, and
 * size in bytes.
 */
public class WebServerResponse {

  /**
   * This id is an int, while WebClientRequest keeps its id as a String.
   */
  private final int _id;
  private final String _pageId;
  private final String _actionName;
  private final int _totalTime;
  private final int _size;

  /**
   * Constructor.
   *
   * @param  id          request identifier
   * @param  pageId      page identifier serviced by the request
   * @param  actionName  name of the action that serviced the request
   * @param  totalTime   time to service the request in milliseconds
   * @param  size        size of the response in bytes
   */
  public WebServerResponse(
    final int id,
    final String pageId,
    final String actionName,
    final int totalTime,
    final int size) {

    _id = id;
    _pageId = pageId;
    _actionName = actionName;
    _totalTime = totalTime;
    _size = size;
  }

  public int getId() {
    return _id;
  }

  public String getPageId() {
    return _pageId;
  }

  public String getActionName() {
    return _actionName;
  }

  public int getTotalTime() {
    return _totalTime;
  }

  public int getSize() {
    return _size;
  }

}
