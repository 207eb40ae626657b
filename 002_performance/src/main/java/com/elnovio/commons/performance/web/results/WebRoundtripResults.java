/*
 * Builds one result row per roundtrip datum, keyed by the datum's 1-based position in the input
 * collection's iteration order. The constructor keeps every datum in an array and passes each one
 * to addWebRoundtripDatumToDataResults. That method finds or creates the row value for the request
 * number and fills it from the datum's client request, server response and client response.
 * getTitle and getResultsAttributeHeaders give DataResults the table title and its list of
 * attribute headers, and getWebRoundtripData exposes the stored data to
 * WebRoundtripResultsAverages.
 */
package com.elnovio.commons.performance.web.results;

import com.elnovio.commons.performance.results.DataResultValue;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.results.ResultValue;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;
import com.elnovio.commons.performance.web.datum.WebClientInfo;
import com.elnovio.commons.performance.web.datum.WebClientRequest;
import com.elnovio.commons.performance.web.datum.WebClientResponse;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatum;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatumAttribute;
import com.elnovio.commons.performance.web.datum.WebRoundtripRequestToResponse;
import com.elnovio.commons.performance.web.datum.WebServerResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WebRoundtripResults extends DataResults<WebRoundtripResultKey>
{
    /**
     * Flattens a single datum into one ResultValue per attribute key, using setKeyValue for every
     * field rather than accumulating several data.
     */
    private class WebRoundtripResultValue extends DataResultValue
    {
        public void addPerfDatum(WebRoundtripResultKey webRoundtripResultKey, WebRoundtripDatum webRoundtripDatum)
        {
            // The request number comes from the key, not from the datum, so the row shows the
            // datum's position in the input.
            setKeyValue(WebRoundtripDatumAttribute.KEY.REQUEST_NUM, new ResultValue(webRoundtripResultKey.getRequestNum()));
            WebRoundtripRequestToResponse perfDatumInfo = webRoundtripDatum.getWebRoundtripRequestToResponse();
            WebClientInfo webClientInfo = webRoundtripDatum.getWebClientInfo();
            // Client info is stored through its toString form rather than as the object.
            setKeyValue(WebRoundtripDatumAttribute.KEY.CLIENT_INFO, new ResultValue(webClientInfo.toString()));
            WebClientRequest webClientRequest = perfDatumInfo.getWebClientRequest();
            setKeyValue(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_ID, new ResultValue(webClientRequest.getId()));
            setKeyValue(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_TIME, new ResultValue(webClientRequest.getTotalTime()));
            WebServerResponse webServerResponse = perfDatumInfo.getWebServerResponse();
            setKeyValue(WebRoundtripDatumAttribute.KEY.PAGE_ID, new ResultValue(webServerResponse.getPageId()));
            setKeyValue(WebRoundtripDatumAttribute.KEY.ACTION_NAME, new ResultValue(webServerResponse.getActionName()));
            setKeyValue(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_SIZE, new ResultValue(webServerResponse.getSize()));
            setKeyValue(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_TIME, new ResultValue(webServerResponse.getTotalTime()));
            WebClientResponse webClientResponse = perfDatumInfo.getWebClientResponse();
            setKeyValue(WebRoundtripDatumAttribute.KEY.CLIENT_OBSERVED_SERVER_RESPONSE_TIME, new ResultValue(webClientResponse.getObservedServerResponseTime()));
            setKeyValue(WebRoundtripDatumAttribute.KEY.CLIENT_RESPONSE_TIME, new ResultValue(webClientResponse.getTotalTime()));
            setKeyValue(WebRoundtripDatumAttribute.KEY.ADJUSTED_CLIENT_RESPONSE_TIME, new ResultValue(webClientResponse.getAdjustedTotalTime()));
            // End-to-end time and total client time are derived from the request and the response
            // together by static helpers, not read from either object.
            setKeyValue(WebRoundtripDatumAttribute.KEY.END_TO_END_TIME, new ResultValue(WebRoundtripRequestToResponse.getEndToEndTime(webClientRequest, webClientResponse)));
            setKeyValue(WebRoundtripDatumAttribute.KEY.TOTAL_CLIENT_TIME, new ResultValue(WebRoundtripRequestToResponse.getTotalClientTime(webClientRequest, webClientResponse)));
        }
    }

	/**
	 * Index i holds the datum whose request number is i+1, in the input's iteration order.
	 */
	private final    WebRoundtripDatum[]     _webRoundtripData;

	public WebRoundtripResults(Collection<WebRoundtripDatum> perfData)
	{
	    // Sized once from the collection, so perfData must not change while the loop runs; an
	    // empty collection gives an empty array and no rows.
	    _webRoundtripData = new WebRoundtripDatum[perfData.size()];
	    int i = 0;
		for ( WebRoundtripDatum webRoundtripDatum : perfData )
        {
		    _webRoundtripData[i] = webRoundtripDatum;
		    // i is incremented before the call and after the store, so the third datum is stored
		    // at index 2 but gets request number 3.
		    i++;
			// request numbers start at 1
			addWebRoundtripDatumToDataResults(i, webRoundtripDatum);
        }
	}
	
    /**
     * @return the webRoundtripData
     */
    public WebRoundtripDatum[] getWebRoundtripData()
    {
        // Returns the internal array itself, not a copy, so changes made by a caller show in this
        // object.
        return _webRoundtripData;
    }
	
	@Override
    protected String getTitle()
    {
	    return "Web Roundtrip Performance";
    }

	@Override
    protected List<ResultsAttributeHeader> getResultsAttributeHeaders()
    {
	    // Lists thirteen headers, matching the thirteen keys set by
	    // WebRoundtripResultValue.addPerfDatum; TOTAL_NUM_REQUESTS is left out because per-request
	    // rows never set it.
	    List<ResultsAttributeHeader> webRoundtripResultsAttributesHeadersList = new ArrayList<ResultsAttributeHeader>();
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.ACTION_NAME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_ID));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.PAGE_ID));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_INFO));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.REQUEST_NUM));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_TIME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_TIME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_SIZE));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_OBSERVED_SERVER_RESPONSE_TIME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_RESPONSE_TIME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.ADJUSTED_CLIENT_RESPONSE_TIME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.TOTAL_CLIENT_TIME));
		webRoundtripResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.END_TO_END_TIME));
		return webRoundtripResultsAttributesHeadersList;
    }

    private void addWebRoundtripDatumToDataResults(int requestNum, WebRoundtripDatum webRoundtripDatum)
    {
        WebRoundtripResultKey webRoundtripResultKey = new WebRoundtripResultKey(requestNum);
        // The cast holds because this class only ever adds WebRoundtripResultValue instances. Each
        // constructor pass uses a new request number, so the lookup finds a value only if
        // DataResults already holds one for that number.
        WebRoundtripResultValue webRoundtripResultValue = (WebRoundtripResultValue) getDataResult(webRoundtripResultKey);
        if ( webRoundtripResultValue == null )
        {
        	webRoundtripResultValue = new WebRoundtripResultValue();
            addDataResult(webRoundtripResultKey, webRoundtripResultValue);
        }
        // The key is passed in so the row can record its own request number.
        webRoundtripResultValue.addPerfDatum(webRoundtripResultKey, webRoundtripDatum);
	}

}
