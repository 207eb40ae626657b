/*
 * Classifies a user-agent string as Chrome, Firefox or IE, or as Unknown when none of their
 * markers appears. It also pulls out a version made of digits with at most one dot. The markers
 * are tested in the order Chrome, Firefox, MSIE, and the first match wins.
 */
package com.elnovio.commons.performance.web.datum;

public class WebClientInfo {

  public static enum UserAgentType {
    Unknown,
    Chrome,
    Firefox,
    IE
  }

  private static final String CHROME_USER_AGENT_STR = "Chrome";
  private static final String FIREFOX_USER_AGENT_STR = "Firefox";
  private static final String IE_USER_AGENT_STR = "MSIE";

  private final UserAgentType _type;
  private final String _version;

  /**
   * Constructor.
   *
   * @param  userAgent  user agent to construct client info from
   */
  public WebClientInfo(final String userAgent) {

    UserAgentType userAgentType = UserAgentType.Unknown;
    
    String version = null;

    // A null user agent sets the type to null rather than Unknown, and toString then returns an
    // empty string.
    if(userAgent == null) {
      userAgentType = null;
    }
    else if(userAgent.contains(CHROME_USER_AGENT_STR)) {
      // Chrome is tested first, so a string containing both "Chrome" and "Firefox" is classed as
      // Chrome.
      userAgentType = UserAgentType.Chrome;

      version = getVersionFromUserAgent(userAgent, CHROME_USER_AGENT_STR);
    }
    else if(userAgent.contains(FIREFOX_USER_AGENT_STR)) {
      userAgentType = UserAgentType.Firefox;

      version = getVersionFromUserAgent(userAgent, FIREFOX_USER_AGENT_STR);
    }
    else if(userAgent.contains(IE_USER_AGENT_STR)) {
      userAgentType = UserAgentType.IE;

      version = getVersionFromUserAgent(userAgent, IE_USER_AGENT_STR);
    }

    _type = userAgentType;
    _version = version;
  }

  @Override
  public String toString() {
    // For example, Chrome with version "45.0" prints "Chrome 45.0". An empty version gives "Chrome
    // " with a trailing space.
    return (_type == null ? "" : _type) + (_version == null ? "" : " " + _version);
  }

  /**
   * Tracing "Firefox/38.0.1" gives "38", then the first dot, then "0"; the second dot stops the
   * loop, so the result is "38.0".
   */
  private static String getVersionFromUserAgent(final String userAgent, final String browserUserAgent) {
    final StringBuilder version = new StringBuilder();

    int index = getVersionIndex(userAgent, browserUserAgent);

    boolean foundFirstDot = false;

    while(index < userAgent.length()) {
      final char currCh = userAgent.charAt(index);

      if(!Character.isDigit(currCh)) {
        if(foundFirstDot || (currCh != '.')) {
          break;
        }

        foundFirstDot = true;
      }

      version.append(currCh);

      index++;
    }

    return version.toString();
  }

  private static int getVersionIndex(final String userAgent, final String browserUserAgent) {
    // The +1 skips the separator after the marker, and the loop skips any other non-digits. When
    // the marker ends the string, the index runs past the end and the version comes out empty.
    int index = userAgent.indexOf(browserUserAgent) + browserUserAgent.length() + 1;

    while((index < userAgent.length()) && !Character.isDigit(userAgent.charAt(index))) {
      index++;
    }

    return index;
  }
  
}
