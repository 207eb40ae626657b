/*
 * Checks the Excel output: with the analyzer on at start and a results home set, reporting writes
 * one xlsx workbook into the home, with one sheet per table in the same order as the CSV tables.
 */
package com.elnovio.commons.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The excel format with a home writes one workbook, one sheet a table.
 */
class PerfAnalyzerResultsExcelTest {
  /**
   * The nanoTime suffix gives each run a home directory that does not exist yet.
   */
  static final Path HOME = Path.of("target", "perf-" + System.nanoTime());

  static {
    // Set in a static initializer, so the settings are in place before any test method touches
    // PerfAnalyzer.
    System.setProperty("perf.analyzer", "true");
    System.setProperty("perf.results.home", HOME.toString());
    System.setProperty("perf.results.format", "EXCEL");
  }

  @Test
  void writesOneSheetPerTable() throws IOException {
    List<Path> files = PerfData.reportFiles(HOME);
    assertEquals(1, files.size());
    assertTrue(files.get(0).toString().matches(".*/perf_results-\\d{8}_\\d{4}_\\d{2}\\.xlsx"), files.toString());
    try (InputStream in = Files.newInputStream(files.get(0)); Workbook workbook = new XSSFWorkbook(in)) {
      assertEquals(5, workbook.getNumberOfSheets());
      Sheet aggregate = workbook.getSheetAt(0);
      assertEquals("Summation", aggregate.getRow(0).getCell(0).getStringCellValue());
      // 3400 is summed over the averaged roundtrips: the Save average of 800 plus the Cancel
      // roundtrip of 2600.
      assertEquals(3400, aggregate.getRow(1).getCell(0).getNumericCellValue());
      Sheet roundtrips = workbook.getSheetAt(1);
      assertEquals("Web Roundtrip Performance", roundtrips.getSheetName());
      // A header row plus the three raw roundtrips; row 2 is the second one, from Firefox.
      assertEquals(4, roundtrips.getPhysicalNumberOfRows());
      assertEquals("Firefox 115.0", roundtrips.getRow(2).getCell(3).getStringCellValue());
      // The last sheet holds the raw timing markers, with load in row 1 and save in row 2.
      Sheet markers = workbook.getSheetAt(4);
      assertEquals("Timing Marker Performance", markers.getSheetName());
      assertEquals("save", markers.getRow(2).getCell(0).getStringCellValue());
      assertEquals(300, markers.getRow(2).getCell(1).getNumericCellValue());
    }
  }
}
