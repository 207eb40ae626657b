package com.elnovio.commons.performance.web.datum;

/**
 * Groups the client request, the server response and the client response for one roundtrip.
 */
public class WebRoundtripRequestToResponse {
  final WebClientRequest _webClientRequest;
  final WebServerResponse _webServerResponse;
  final WebClientResponse _webClientResponse;

  /**
   * Get the duration of the roundtrip client request to receipt of the
   * response. This reflects the time from the point the client prepares the
   * request, issues it, the server services it, as well as the time spent in
   * the client to handle the response.
   * <p/>
   * This is the time from the client's perspective, rather than the end user
   * so does not include time to download and render external resources such as
   * images, scripts, and styles.
   *
   * @param  webClientRequest   client request object for the roundtrip
   * @param  webClientResponse  client response object for the roundtrip
   * @return                    duration of the roundtrip client request to
   *                            receipt of the response in milliseconds
   */
  public static long getEndToEndTime(
    final WebClientRequest webClientRequest,
    final WebClientResponse webClientResponse) {

    // Uses the time the client observed for the server, not WebServerResponse's own time. For
    // example, request 20 + observed 150 + response 30 gives 200.
    return webClientRequest.getTotalTime()
      + webClientResponse.getObservedServerResponseTime()
      + webClientResponse.getTotalTime();
  }

  /**
   * Get the total time spent on the client side of processing the roundtrip.
   *
   * @param  webClientRequest   client request object for the roundtrip
   * @param  webClientResponse  client response object for the roundtrip
   * @return                    total time spent on the client side of
   *                            processing the roundtrip in milliseconds
   */
  public static long getTotalClientTime(
    final WebClientRequest webClientRequest,
    final WebClientResponse webClientResponse) {

    // Leaves out all server time. With the same numbers, 20 + 30 gives 50.
    return webClientRequest.getTotalTime()
      + webClientResponse.getTotalTime();
  }

  /**
   * Constructor.
   *
   * @param  webClientRequest   client request
   * @param  webServerResponse  server response
   * @param  webClientResponse  client response
   */
  public WebRoundtripRequestToResponse(
    final WebClientRequest webClientRequest,
    final WebServerResponse webServerResponse,
    final WebClientResponse webClientResponse) {

    // Any part may be passed as given; the static helpers take the request and response directly
    // rather than from these fields.
    _webClientRequest = webClientRequest;
    _webServerResponse = webServerResponse;
    _webClientResponse = webClientResponse;
  }

  public WebClientRequest getWebClientRequest() {
    return _webClientRequest;
  }

  public WebServerResponse getWebServerResponse() {
    return _webServerResponse;
  }

  public WebClientResponse getWebClientResponse() {
    return _webClientResponse;
  }
}
