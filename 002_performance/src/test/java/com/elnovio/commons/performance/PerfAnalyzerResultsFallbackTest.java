package com.elnovio.commons.performance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The excel format needs a home: without one the report is CSV on standard out.
 */
class PerfAnalyzerResultsFallbackTest {
  static {
    System.setProperty("perf.analyzer", "TRUE");
    System.setProperty("perf.results.format", "excel");
  }

  @Test
  void excelWithoutAHomeFallsBackToCsvOnStandardOut() {
    assertTrue(PerfAnalyzer.isEnabled());
    PerfData.record();
    String csv = PerfData.capture(true, PerfAnalyzerResults::reportResults);
    assertTrue(csv.contains("\n\tTiming Marker Performance\n\nTiming Label,Timing Duration\nload,100\n"), csv);
  }
}
