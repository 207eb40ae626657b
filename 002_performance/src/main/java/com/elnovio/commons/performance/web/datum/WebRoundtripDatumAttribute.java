/*
 * Lists the attribute keys of a web roundtrip datum. The comment on each key names the type of
 * value stored under it: strings for action, request and page identifiers, a WebClientInfo for the
 * client, and integers for request counts, times and response size.
 */
package com.elnovio.commons.performance.web.datum;

import com.elnovio.commons.performance.datum.DatumAttributeKey;

public interface WebRoundtripDatumAttribute {
  public enum KEY implements DatumAttributeKey {
    /**
     * String
     */
    ACTION_NAME,

    /**
     * String
     */
    CLIENT_REQUEST_ID,

    /**
     * String
     */
    PAGE_ID,

    /**
     * WebClientInfo
     */
    CLIENT_INFO,

    /**
     * Integer
     */
    REQUEST_NUM,

    /**
     * Integer
     */
    TOTAL_NUM_REQUESTS,

    /**
     * Integer
     */
    CLIENT_REQUEST_TIME,

    /**
     * Integer
     */
    SERVER_RESPONSE_TIME,

    /**
     * Integer
     */
    SERVER_RESPONSE_SIZE,

    /**
     * Integer
     */
    CLIENT_OBSERVED_SERVER_RESPONSE_TIME,

    /**
     * Integer
     */
    CLIENT_RESPONSE_TIME,

    /**
     * Integer
     */
    ADJUSTED_CLIENT_RESPONSE_TIME,

    /**
     * Integer
     */
    END_TO_END_TIME,

    /**
     * Integer
     */
    TOTAL_CLIENT_TIME
  }
}
