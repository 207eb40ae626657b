/*
 * Groups raw roundtrip data into averaged rows, one for each distinct combination of action name,
 * page id and client request id. The constructor walks the data array of a WebRoundtripResults in
 * order and builds a WebRoundtripResultAverageKey from each datum. It then finds or creates that
 * key's WebRoundtripResultValueAverage and feeds the datum to it. Two data share a row only when
 * their keys compare equal. getTitle and getResultsAttributeHeaders give DataResults the title and
 * attribute headers for the averaged table.
 */
package com.elnovio.commons.performance.web.results;

import com.elnovio.commons.performance.results.DataResultValueAverage;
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
import java.util.List;

public class WebRoundtripResultsAverages extends DataResults<WebRoundtripResultAverageKey>
{
	/**
	 * Accumulates every datum of one group: measured fields go through addValue, while the request
	 * count and client info are set directly.
	 */
	public class WebRoundtripResultValueAverage extends DataResultValueAverage
	{
		/**
		 * Counts the data added to this group so far; it starts at 0 for each new group.
		 */
		private int _count = 0;

        public void addPerfDatum(WebRoundtripDatum webRoundtripDatum)
        {
        	// The pre-increment makes the first datum record 1, so after three data in a group the
        	// row shows 3. The count is set rather than passed to addValue, so it is a plain count
        	// and not an average.
        	setKeyValue(WebRoundtripDatumAttribute.KEY.TOTAL_NUM_REQUESTS, new ResultValue(++_count));
            WebRoundtripRequestToResponse perfDatumInfo = webRoundtripDatum.getWebRoundtripRequestToResponse();
            WebClientInfo webClientInfo = webRoundtripDatum.getWebClientInfo();
            // Client info is set through setKeyValue, like the count, rather than passed to
            // addValue like the measured fields below.
            setKeyValue(WebRoundtripDatumAttribute.KEY.CLIENT_INFO, new ResultValue(webClientInfo.toString()));
            WebClientRequest webClientRequest = perfDatumInfo.getWebClientRequest();
            // The request id, page id and action name are also the fields of the grouping key, yet
            // they go through addValue like the timings.
            addValue(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_ID, webClientRequest.getId());
            addValue(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_TIME, webClientRequest.getTotalTime());
            WebServerResponse webServerResponse = perfDatumInfo.getWebServerResponse();
            addValue(WebRoundtripDatumAttribute.KEY.PAGE_ID, webServerResponse.getPageId());
            addValue(WebRoundtripDatumAttribute.KEY.ACTION_NAME, webServerResponse.getActionName());
            addValue(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_TIME, webServerResponse.getTotalTime());
            addValue(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_SIZE, webServerResponse.getSize());
            WebClientResponse webClientResponse = perfDatumInfo.getWebClientResponse();
            addValue(WebRoundtripDatumAttribute.KEY.CLIENT_OBSERVED_SERVER_RESPONSE_TIME, webClientResponse.getObservedServerResponseTime());
            addValue(WebRoundtripDatumAttribute.KEY.CLIENT_RESPONSE_TIME, webClientResponse.getTotalTime());
            addValue(WebRoundtripDatumAttribute.KEY.ADJUSTED_CLIENT_RESPONSE_TIME, webClientResponse.getAdjustedTotalTime());
            // As in the per-request rows, end-to-end and total client time are derived from the
            // request and response pair before being added.
            addValue(WebRoundtripDatumAttribute.KEY.END_TO_END_TIME, WebRoundtripRequestToResponse.getEndToEndTime(webClientRequest, webClientResponse));
            addValue(WebRoundtripDatumAttribute.KEY.TOTAL_CLIENT_TIME, WebRoundtripRequestToResponse.getTotalClientTime(webClientRequest, webClientResponse));
        }
	}	

	/**
	 * An empty data array in rawPerfDataResults leaves this table with no rows.
	 */
	public WebRoundtripResultsAverages(WebRoundtripResults rawPerfDataResults)
	{
		for ( WebRoundtripDatum webRoundtripDatum : rawPerfDataResults.getWebRoundtripData() )
		{
			WebRoundtripRequestToResponse perfDatumInfo = webRoundtripDatum.getWebRoundtripRequestToResponse();
			// The key takes the id from the client request and the action name and page id from
			// the server response, so data with the same three values fall into one group.
			WebRoundtripResultAverageKey averagePerfDataResultKey = new WebRoundtripResultAverageKey(perfDatumInfo.getWebClientRequest().getId(), perfDatumInfo.getWebServerResponse());
			// The cast holds because every value added here is a WebRoundtripResultValueAverage
			// created in the branch below.
			WebRoundtripResultValueAverage averagePerfDataResult = (WebRoundtripResultValueAverage) getDataResult(averagePerfDataResultKey);
			if ( averagePerfDataResult == null )
			{
				averagePerfDataResult = new WebRoundtripResultValueAverage();
				addDataResult(averagePerfDataResultKey, averagePerfDataResult);
			}
			// Called for every datum, including the first one that created the group, so the count
			// starts at 1 rather than 0.
			averagePerfDataResult.addPerfDatum(webRoundtripDatum);
		}
	}

	@Override
    protected String getTitle()
    {
	    return "Web Roundtrip Averages Performance";
    }

	@Override
    protected List<ResultsAttributeHeader> getResultsAttributeHeaders()
    {
	    // Uses the same thirteen columns as WebRoundtripResults, except that TOTAL_NUM_REQUESTS
	    // takes the place of REQUEST_NUM because an averaged row covers many requests.
	    List<ResultsAttributeHeader> webRoundtripAveragesResultsAttributesHeadersList = new ArrayList<ResultsAttributeHeader>();
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.ACTION_NAME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_ID));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.PAGE_ID));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_INFO));
		webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.TOTAL_NUM_REQUESTS));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_REQUEST_TIME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_TIME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.SERVER_RESPONSE_SIZE));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_OBSERVED_SERVER_RESPONSE_TIME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.CLIENT_RESPONSE_TIME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.ADJUSTED_CLIENT_RESPONSE_TIME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.TOTAL_CLIENT_TIME));
	    webRoundtripAveragesResultsAttributesHeadersList.add(new WebRoundtripResultsAttributeHeader(WebRoundtripDatumAttribute.KEY.END_TO_END_TIME));
		return webRoundtripAveragesResultsAttributesHeadersList;
    }

}
