/*
 * Orders per-request result rows by their integer request number, ascending, by subtracting one
 * number from the other.
 */
package com.elnovio.commons.performance.web.results;

class WebRoundtripResultKey implements Comparable<WebRoundtripResultKey>
{
	private final int _requestNum;

	public WebRoundtripResultKey(int requestNum)
	{
		_requestNum = requestNum;
	}

	/**
	 * @return the requestNum
	 */
	public int getRequestNum()
	{
		return _requestNum;
	}

	@Override
	public int compareTo(WebRoundtripResultKey o)
	{
		return getRequestNum() - o.getRequestNum();
	}

}
