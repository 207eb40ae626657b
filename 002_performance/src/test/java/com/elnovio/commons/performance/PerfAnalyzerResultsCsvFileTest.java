package com.elnovio.commons.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Enabled at start in mixed case, with a home that does not exist yet, a file name base and an
 * unsupported format, which falls back to CSV.
 */
class PerfAnalyzerResultsCsvFileTest {
  static final Path HOME = Path.of("target", "perf-" + System.nanoTime(), "csv");

  static {
    System.setProperty("perf.analyzer", "True");
    System.setProperty("perf.results.home", HOME.toString());
    System.setProperty("perf.results.filename.base", "run");
    System.setProperty("perf.results.format", "pdf");
  }

  @Test
  void writesTheCsvReportToATimestampedFileInTheHome() throws IOException {
    assertTrue(PerfAnalyzer.isEnabled());
    List<Path> files = PerfData.reportFiles(HOME);
    assertEquals(1, files.size());
    String name = files.get(0).getFileName().toString();
    assertTrue(name.matches("run-\\d{8}_\\d{4}_\\d{2}\\.csv"), name);
    String csv = Files.readString(files.get(0));
    assertTrue(csv.startsWith("\n\tEND_TO_END_TIME Attribute Performance\n"), csv);
    assertTrue(csv.endsWith("\nTiming Label,Timing Duration\nload,100\nsave,300\n\n"), csv);
  }
}
