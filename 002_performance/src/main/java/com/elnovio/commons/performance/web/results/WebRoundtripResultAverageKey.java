/*
 * Holds the grouping key for averaged roundtrip results: action name and page id read from a
 * server response, plus a separately supplied client request id. Ordering compares action name
 * first, then page id, then client request id, and each comparison puts a null before any non-null
 * value and treats two nulls as equal. equals runs the same three comparisons, so it agrees with
 * compareTo. hashCode mixes the same three fields, so a sorted map and a hashed map group the same
 * keys together.
 */
package com.elnovio.commons.performance.web.results;

import com.elnovio.commons.performance.web.datum.WebServerResponse;

class WebRoundtripResultAverageKey implements Comparable<WebRoundtripResultAverageKey>
{
	private final String _pageId;
	private final String _actionName;
	private final String _clientRequestId;

	/**
	 * Copies the two fields out of the server response at construction, so the key does not change
	 * if that response is later altered; a null response fails here.
	 */
	public WebRoundtripResultAverageKey(String clientRequestId, WebServerResponse webServerResponse)
	{
		_actionName = webServerResponse.getActionName();
		_pageId = webServerResponse.getPageId();
		_clientRequestId = clientRequestId;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName()
	{
		return _actionName;
	}

	/**
	 * @return the pageId
	 */
	public String getPageId()
	{
		return _pageId;
	}

	/**
	 * @return the clientRequestId
	 */
	public String getClientRequestId()
	{
		return _clientRequestId;
	}

	@Override
	public int compareTo(WebRoundtripResultAverageKey o)
	{
		// The order of the tie-breaks sets the sort order, e.g. keys ("login","p2","r1") and
		// ("view","p1","r0") sort by action name alone, so the login key comes first.
		int result = compareActionNames(o);
		if ( result == 0 )
		{
			result = comparePageIds(o);
		}
		if ( result == 0 )
		{
			result = compareClientRequestIds(o);
		}
		return result;
	}

    public int hashCode() {
        // Each null field adds 0, so a key with all three fields null hashes to ((1*17)*31)*23 =
        // 12121.
        int hash = 1;
        String actionName = getActionName();
        hash = hash * 17 + (actionName == null ? 0 : actionName.hashCode());
        String pageId = getPageId();
        hash = hash * 31 + (pageId == null ? 0 : pageId.hashCode());
        String clientRequestId = getClientRequestId();
        hash = hash * 23 + (clientRequestId == null ? 0 : clientRequestId.hashCode());
        return hash;
    }
    
    public boolean equals(Object o)
    {
        boolean equals = false;
        // The exact class check means a subclass instance is never equal to this class, and a null
        // argument gives false.
        if ( (o != null) && (this.getClass() == o.getClass()) )
        {
        	equals = this == o;
        	if ( !equals )
        	{
        		WebRoundtripResultAverageKey other = (WebRoundtripResultAverageKey) o;
        		// Equality is decided through the same comparisons as compareTo, so two keys are
        		// equal exactly when compareTo returns 0.
        		equals = (compareActionNames(other) == 0) && (comparePageIds(other) == 0) && (compareClientRequestIds(other) == 0);
        	}
        }
        return equals;
    }
	
    // A null action name sorts before a non-null one
    private int compareActionNames(WebRoundtripResultAverageKey o)
    {
        int result = 0;
        String actionName = getActionName();
        String otherActionName = o.getActionName();
		// String.compareTo gives lexicographic order, which is case-sensitive.
		if ( (actionName != null) && (otherActionName != null) )
		{
			result = actionName.compareTo(otherActionName);
		}
		else if ( actionName != otherActionName )
		{
			// This branch is reached only when at least one name is null, so reference inequality
			// means exactly one is null; both null skips it and leaves 0.
			result = (actionName == null) ? -1 : 1;
		}
	    return result;
    }

	// A null page id sorts before a non-null one
	private int comparePageIds(WebRoundtripResultAverageKey o)
	{
        int result = 0;
        String pageId = getPageId();
        String otherPageId = o.getPageId();
        if ( (pageId != null) && (otherPageId != null) )
        {
        	result = pageId.compareTo(otherPageId);
        }
        else if ( pageId != otherPageId )
        {
        	// As with action names, null against "p1" gives -1, "p1" against null gives 1, and two
        	// nulls keep 0.
        	result = (pageId == null) ? -1 : 1;
        }
	    return result;
	}

	/**
	 * As with action name and page id, a null id sorts before a non-null one, and two nulls are
	 * equal.
	 */
	private int compareClientRequestIds(WebRoundtripResultAverageKey o)
	{
		int result;
        String clientRequestId = getClientRequestId();
        String otherClientRequestId = o.getClientRequestId();
        if ( (clientRequestId != null) && (otherClientRequestId != null) )
        {
        	result = clientRequestId.compareTo(otherClientRequestId);
        }
        else if ( (clientRequestId == null) && (otherClientRequestId != null) )
        {
        	result = -1;
        }
        else if ( clientRequestId == otherClientRequestId )
        {
        	result = 0;
        }
        else
        {
        	result = 1;
        }
	    return result;
	}

}
