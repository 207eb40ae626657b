/*
 * Builds the sample data the performance tests share: roundtrips and timing markers with fixed
 * numbers, one fixed recording of them into the static PerfAnalyzer, and helpers that list report
 * files or capture what an action prints to standard out or standard error.
 */
package com.elnovio.commons.performance;

import com.elnovio.commons.performance.timing.datum.TimingMarkerDatum;
import com.elnovio.commons.performance.web.datum.WebClientInfo;
import com.elnovio.commons.performance.web.datum.WebClientRequest;
import com.elnovio.commons.performance.web.datum.WebClientResponse;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatum;
import com.elnovio.commons.performance.web.datum.WebRoundtripRequestToResponse;
import com.elnovio.commons.performance.web.datum.WebServerResponse;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Sample data shared by the performance analyzer tests.
 */
final class PerfData {
  static final String CHROME = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.71 Safari/537.36";
  static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";

  private PerfData() {}

  /** A roundtrip whose end-to-end time is requestTime + observed + responseTime. */
  static WebRoundtripDatum roundtrip(String userAgent, String requestId, String pageId, String action,
                                     int requestTime, int observed, int responseTime) {
    // Server response time and size are fixed at 100 and 2048, and the adjusted client response
    // time is responseTime - 5, so 30 gives 25.
    return new WebRoundtripDatum(new WebClientInfo(userAgent), new WebRoundtripRequestToResponse(
        new WebClientRequest(requestId, requestTime),
        new WebServerResponse(1, pageId, action, 100, 2048),
        new WebClientResponse(observed, responseTime, responseTime - 5)));
  }

  /** A timing marker with a fixed duration. */
  static TimingMarkerDatum marker(String label, long duration) {
    // The anonymous subclass fixes the duration so averages are exact: load 100 and save 300
    // average to 200.
    return new TimingMarkerDatum(label) {
      @Override
      public long getDurationInMillis() {
        return duration;
      }
    };
  }

  /**
   * Three roundtrips from two browsers for two actions (end-to-end 200, 1401 and 2600 ms) and two
   * timing markers (100 and 300 ms).
   */
  static void record() {
    // PerfAnalyzer holds its data statically, so the sample starts from a clear.
    PerfAnalyzer.clearData();
    // End-to-end is 20 + 150 + 30 = 200; the Firefox roundtrip shares r1, Page1 and Save with this
    // one, so the two average into one row.
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, "r1", "Page1", "Save", 20, 150, 30));
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(FIREFOX, "r1", "Page1", "Save", 40, 1350, 11));
    // 10 + 2500 + 90 = 2600, the only roundtrip at or over two seconds.
    PerfAnalyzer.addWebRoundtripDatum(roundtrip(CHROME, "r2", "Page2", "Cancel", 10, 2500, 90));
    PerfAnalyzer.addTimingMarker(marker("load", 100));
    PerfAnalyzer.addTimingMarker(marker("save", 300));
  }

  /** Records the sample, reports it and returns the files in home; no table goes to standard out. */
  static List<Path> reportFiles(Path home) throws IOException {
    record();
    // Every table title contains Performance, so standard out staying free of it shows the tables
    // went to files.
    assertFalse(capture(true, PerfAnalyzerResults::reportResults).contains("Performance"));
    // The stream from Files.list is closed by try-with-resources, which releases the directory
    // handle.
    try (Stream<Path> files = Files.list(home)) {
      return files.collect(Collectors.toList());
    }
  }

  static String capture(boolean stdout, Runnable action) {
    PrintStream original = stdout ? System.out : System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // The stream flushes automatically, so everything printed is in the buffer when the action
    // returns.
    if (stdout) System.setOut(new PrintStream(captured, true)); else System.setErr(new PrintStream(captured, true));
    try {
      action.run();
    } finally {
      // Restored in finally, so a failing action still leaves System.out and System.err as they
      // were.
      if (stdout) System.setOut(original); else System.setErr(original);
    }
    return captured.toString();
  }
}
