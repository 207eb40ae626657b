/*
 * Supplies display labels for web roundtrip attributes. A static table maps each attribute key to
 * its label text, and each header is built by passing that shared table and one key to
 * ResultsAttributeHeader. Both WebRoundtripResults and WebRoundtripResultsAverages build their
 * column headers through this class.
 */
package com.elnovio.commons.performance.web.results;

import com.elnovio.commons.performance.datum.DatumAttributeKey;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatumAttribute;

import java.util.HashMap;
import java.util.Map;

public class WebRoundtripResultsAttributeHeader extends ResultsAttributeHeader
{
	/**
	 * Filled once when the class loads and shared by every instance; its fourteen entries cover
	 * the per-request column (REQUEST_NUM) and the averaged column (TOTAL_NUM_REQUESTS), so both
	 * results classes can draw labels from it.
	 */
	private static final Map<DatumAttributeKey, String> _defaultWebRoundtripResultsHeaders = new HashMap<DatumAttributeKey, String>();
	static
	{
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.ACTION_NAME, "Action Name");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_ID, "Client Request Id");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.PAGE_ID, "Page Id");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.CLIENT_INFO, "Client Info");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.REQUEST_NUM, "Request Number");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.TOTAL_NUM_REQUESTS, "Total Number of Requests");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_TIME, "Client Request Time");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_TIME, "Server Response Time");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_SIZE, "Server Response Size");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.CLIENT_OBSERVED_SERVER_RESPONSE_TIME, "Client Observed Server Response Time");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.CLIENT_RESPONSE_TIME, "Client Response Time");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.ADJUSTED_CLIENT_RESPONSE_TIME, "Adjusted Client Response Time");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.TOTAL_CLIENT_TIME, "Total Client Time");
		_defaultWebRoundtripResultsHeaders.put(WebRoundtripDatumAttribute.KEY.END_TO_END_TIME, "End-to-End Time");
	}

	/**
	 * Accepts only WebRoundtripDatumAttribute.KEY values, so only keys of that enum can reach the
	 * label table.
	 */
	public WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY webRoundtripResultsAttributeKey)
	{
		super(_defaultWebRoundtripResultsHeaders, webRoundtripResultsAttributeKey);
	}
	
}
