package com.elnovio.commons.performance.web.datum;

/**
 * Pairs the client that issued a roundtrip with that roundtrip's request and response timings.
 */
public class WebRoundtripDatum {

  /**
   * Information about the user agent and its version responsible for issuing
   * requests and consuming responses.
   */
  private final WebClientInfo _webClientInfo;

  /**
   * Web roundtrip request to a response the client receives datum.
   */
  private final WebRoundtripRequestToResponse _webRoundtripRequestToResponse;

  /**
   * Constructor.
   *
   * @param  webClientInfo                 information about the user agent
   *                                       and its version responsible for
   *                                       issuing requests and consuming
   *                                       responses
   * @param  webRoundtripRequestToResponse web roundtrip request to a response
   *                                       the client receives datum
   */
  public WebRoundtripDatum(
    final WebClientInfo webClientInfo,
    final WebRoundtripRequestToResponse webRoundtripRequestToResponse) {

    // Both references are stored exactly as passed; nothing here checks them.
    _webClientInfo = webClientInfo;
    _webRoundtripRequestToResponse = webRoundtripRequestToResponse;
  }

  public WebClientInfo getWebClientInfo() {
    return _webClientInfo;
  }

  public WebRoundtripRequestToResponse getWebRoundtripRequestToResponse() {
    return _webRoundtripRequestToResponse;
  }

}
