/*
 * Tests the analyzer's static collection and reporting. Each test records the PerfData sample,
 * then reads tables as arrays of rows, averages and sorts them with performAction, aggregates
 * end-to-end times, or captures the CSV report and the enable and disable logs. The analyzer's
 * data is static, so every test starts from a cleared, freshly recorded sample.
 */
package com.elnovio.commons.performance;

import static com.elnovio.commons.performance.PerfData.CHROME;
import static com.elnovio.commons.performance.PerfData.roundtrip;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovio.commons.performance.op.DataOperation.DataAction;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.web.datum.WebClientInfo;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatumAttribute;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The analyzer with no perf.* settings: disabled at start, reports as CSV to standard out.
 */
class PerfAnalyzerTest {

  @BeforeEach
  void record() {
    PerfData.record();
  }

  /**
   * Rows of a result table, each an array of column values in header order.
   */
  private static Object[][] content(DataResults results) {
    return results.generatePerfAnalyzerResults().getContent();
  }

  /** Clears the data and records one roundtrip for each end-to-end time. */
  private static void recordEndToEndTimes(int... endToEndTimes) {
    // Clears first so the aggregate sees only these times; with request and response times of
    // zero, the end-to-end time equals the observed time passed in.
    PerfAnalyzer.clearData();
    for (int endToEnd : endToEndTimes) {
      PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, "r", "Page", "Save", 0, endToEnd, 0));
    }
  }

  /**
   * Aggregates the raw, unaveraged roundtrips over END_TO_END_TIME into one row: summation, mean,
   * median, 90th percentile, max, and the counts at or over one and two seconds.
   */
  private static Object[][] endToEndAggregate() {
    return content(PerfAnalyzer.getAggregateResults(PerfAnalyzer.getWebRoundtripResults(),
        WebRoundtripDatumAttribute.KEY.END_TO_END_TIME));
  }

  @Test
  void enableAndDisableChangeAndLogTheStatus() {
    assertFalse(PerfAnalyzer.isEnabled());
    // Log lines go to standard error, hence capture(false, ...).
    String log = PerfData.capture(false, PerfAnalyzer::enable);
    assertTrue(PerfAnalyzer.isEnabled());
    assertTrue(log.contains("Perf.Analyzer - The performance analyzer has been enabled."), log);
    log = PerfData.capture(false, PerfAnalyzer::disable);
    assertFalse(PerfAnalyzer.isEnabled());
    assertTrue(log.contains("Perf.Analyzer - The performance analyzer has been disabled."), log);
  }

  @Test
  void collectsDataUntilCleared() {
    assertEquals(3, content(PerfAnalyzer.getWebRoundtripResults()).length);
    assertEquals(2, content(PerfAnalyzer.getTimingMarkerResults()).length);
    PerfAnalyzer.clearData();
    assertEquals(0, content(PerfAnalyzer.getWebRoundtripResults()).length);
    assertEquals(0, content(PerfAnalyzer.getTimingMarkerResults()).length);
  }

  @Test
  void rawRowsAverageAndSort() {
    // Row 1 is the Firefox roundtrip: 51 is request time 40 plus response time 11, and 1401 adds
    // the observed 1350.
    assertArrayEquals(new Object[] {"Save", "r1", "Page1", "Firefox 115.0", 2, 40, 100, 2048, 1350, 11, 6, 51L, 1401L},
        content(PerfAnalyzer.getWebRoundtripResults())[1]);

    DataResults averages = PerfAnalyzer.getWebRoundtripResults().performAction(DataAction.AVG);
    // Grouped by action, page and request id, in the order first seen; SORT orders by action name.
    assertEquals("Save", content(averages)[0][0]);
    Object[][] sorted = content(averages.performAction(DataAction.SORT));
    assertArrayEquals(new Object[] {"Cancel", "r2", "Page2", "Chrome 120.0", 1, 10L, 100L, 2048L, 2500L, 90L, 85L, 100L, 2600L},
        sorted[0]);
    // Times are averaged with integer division; the client info is that of the last roundtrip.
    assertArrayEquals(new Object[] {"Save", "r1", "Page1", "Firefox 115.0", 2, 30L, 100L, 2048L, 750L, 20L, 15L, 50L, 800L},
        sorted[1]);
    // Averaging a result that is already averaged returns that same result.
    assertSame(averages, averages.performAction(DataAction.AVG));

    // Raw markers keep their labels; averaged, they collapse into one row holding 200, the mean of
    // 100 and 300.
    assertArrayEquals(new Object[][] {{"load", 100L}, {"save", 300L}}, content(PerfAnalyzer.getTimingMarkerResults()));
    assertArrayEquals(new Object[][] {{200L}},
        content(PerfAnalyzer.getTimingMarkerResults().performAction(DataAction.AVG)));
  }

  @Test
  void aggregatesOneAttribute() {
    // From 200, 1401 and 2600: summation 4201, mean 1400 from 1400.33, median 1401, 90th
    // percentile and max 2600, two at or over 1000 ms and one at or over 2000 ms.
    assertArrayEquals(new Object[][] {{4201L, 1400L, 1401L, 2600L, 2600L, 2L, 1L}}, endToEndAggregate());
  }

  @Test
  void aggregateRoundsTheMeanTruncatesTheMedianAndCountsTheThresholdsInclusively() {
    // Mean 3003 / 4 = 750.75 rounds to 751, the median 501 is the mean of the middle values 2 and
    // 1000, and 1000 and 2000 count as at or over their thresholds.
    recordEndToEndTimes(1000, 2000, 1, 2);
    assertArrayEquals(new Object[][] {{3003L, 751L, 501L, 2000L, 2000L, 2L, 1L}}, endToEndAggregate());
  }

  @Test
  void aggregateTakesTheNinthOfTenAsTheNinetiethPercentileAndHasNoRowWithoutRoundtrips() {
    // For the ten values 1 to 10, the 90th percentile is 9, the ninth in sorted order.
    recordEndToEndTimes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
    assertEquals(9L, endToEndAggregate()[0][3]);

    // With only a timing marker recorded, the aggregate table prints its header followed directly
    // by an empty line, with no data row.
    PerfAnalyzer.clearData();
    PerfAnalyzer.addTimingMarker(PerfData.marker("load", 100));
    String csv = PerfData.capture(true, PerfAnalyzerResults::reportResults);
    assertTrue(csv.startsWith("\n\tEND_TO_END_TIME Attribute Performance\n\n"
        + "Summation,Mean,Median,90th Percentile,Max,Number of Actions >= 1s,Number of Actions >= 2s\n\n"), csv);
    assertTrue(csv.endsWith("\nTiming Label,Timing Duration\nload,100\n\n"), csv);
  }

  @Test
  void averagesGroupNullRequestIdsAndSortNullActionNamesFirst() {
    PerfAnalyzer.clearData();
    // Five roundtrips: Save and a null action on r1, and Cancel once on r1 and twice with a null
    // request id.
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, "r1", "Page", "Save", 0, 100, 0));
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, "r1", "Page", null, 0, 100, 0));
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, "r1", "Page", "Cancel", 0, 100, 0));
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, null, "Page", "Cancel", 0, 100, 0));
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, null, "Page", "Cancel", 0, 300, 0));
    // After averaging and sorting, the null action comes first, and within Cancel the null request
    // id group comes before r1. The fifth column counts each group's roundtrips, so the two
    // null-id Cancels share one row.
    Object[][] sorted = content(PerfAnalyzer.getWebRoundtripResults().performAction(DataAction.AVG)
        .performAction(DataAction.SORT));
    assertArrayEquals(new Object[][] {{null, "r1", 1}, {"Cancel", null, 2}, {"Cancel", "r1", 1}, {"Save", "r1", 1}},
        Arrays.stream(sorted).map(row -> new Object[] {row[0], row[1], row[4]}).toArray(Object[][]::new));
  }

  @Test
  void reportsFiveCsvTablesToStandardOut() {
    // With no perf settings the report goes to standard out as CSV tables, each a tab-indented
    // title, a blank line, the header and its rows. The aggregate is taken over the averaged rows
    // 800 and 2600, not over the three raw ones.
    String csv = PerfData.capture(true, PerfAnalyzerResults::reportResults);
    assertTrue(csv.startsWith("\n\tEND_TO_END_TIME Attribute Performance\n\n"
        + "Summation,Mean,Median,90th Percentile,Max,Number of Actions >= 1s,Number of Actions >= 2s\n"
        + "3400,1700,1700,2600,2600,1,1\n\n"), csv);
    assertTrue(csv.contains("\n\tWeb Roundtrip Performance\n\nAction Name,Client Request Id,Page Id,Client Info,"
        + "Request Number,Client Request Time,Server Response Time,Server Response Size,"
        + "Client Observed Server Response Time,Client Response Time,Adjusted Client Response Time,"
        + "Total Client Time,End-to-End Time\nSave,r1,Page1,Chrome 120.0,1,20,100,2048,150,30,25,50,200\n"), csv);
    assertTrue(csv.contains("\n\tWeb Roundtrip Averages Performance\n\n"), csv);
    assertTrue(csv.contains("\nCancel,r2,Page2,Chrome 120.0,1,10,100,2048,2500,90,85,100,2600\n"
        + "Save,r1,Page1,Firefox 115.0,2,30,100,2048,750,20,15,50,800\n"), csv);
    // The timing marker averages table comes before the raw timing marker table, which ends the
    // report.
    assertTrue(csv.endsWith("\n\tTiming Marker Averages Performance\n\nTiming Duration\n200\n\n"
        + "\n\tTiming Marker Performance\n\nTiming Label,Timing Duration\nload,100\nsave,300\n\n"), csv);
  }

  @Test
  void clientInfoParsesTheBrowserAndItsMajorMinorVersion() {
    // Only the major and minor version are kept, so 120.0.6099.71 becomes 120.0; MSIE is shown as
    // IE, an unrecognised agent as Unknown and null as empty.
    assertEquals("Chrome 120.0", new WebClientInfo(CHROME).toString());
    assertEquals("Firefox 115.0", new WebClientInfo(PerfData.FIREFOX).toString());
    assertEquals("IE 9.0", new WebClientInfo("Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1)").toString());
    assertEquals("Unknown", new WebClientInfo("curl/8.0").toString());
    assertEquals("", new WebClientInfo(null).toString());
  }
}
