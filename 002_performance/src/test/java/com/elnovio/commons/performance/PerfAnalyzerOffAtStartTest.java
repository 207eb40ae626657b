package com.elnovio.commons.performance;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * A value other than true or false leaves the analyzer off at start; the results settings are then
 * not read when the first report is made, and reports go to standard out even after enable().
 */
class PerfAnalyzerOffAtStartTest {
  static final Path HOME = Path.of("target", "perf-" + System.nanoTime());

  static {
    System.setProperty("perf.analyzer", "yes");
    System.setProperty("perf.results.home", HOME.toString());
  }

  @Test
  void reportsToStandardOutWhenOffAtStart() throws IOException {
    assertFalse(PerfAnalyzer.isEnabled());
    PerfData.record();
    assertTrue(PerfData.capture(true, PerfAnalyzerResults::reportResults).contains("\n\tTiming Marker Performance\n"));
    PerfAnalyzer.enable();
    String csv = PerfData.capture(true, PerfAnalyzerResults::reportResults);
    assertTrue(csv.contains("\n\tWeb Roundtrip Averages Performance\n"), csv);
    assertFalse(Files.exists(HOME));
  }
}
