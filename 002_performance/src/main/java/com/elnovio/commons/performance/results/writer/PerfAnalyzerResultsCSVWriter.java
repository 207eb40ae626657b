package com.elnovio.commons.performance.results.writer;

import com.elnovio.commons.performance.PerfAnalyzerResults;
import com.elnovio.commons.performance.log.Loggers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * A writer which writes the performance analyzer results into a CSV file.
 */
public class PerfAnalyzerResultsCSVWriter extends PerfAnalyzerResultsWriter {

    /**
     * Creates a new writer with the set of results passed in to be written.
     *
     * @param results the set of results which are to be written by the CSV writer
     */
    public PerfAnalyzerResultsCSVWriter(PerfAnalyzerResults... results) {
        super(results);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(OutputStream outputStream) {
      // The buffered writer is flushed but never closed, because the stream belongs to the caller;
      // closing it here would close a stream that writeToFile closes itself.
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
      try
      {
        // An IOException part way through is logged and the output stops there, but the finally
        // still flushes whatever was buffered.
        writeContent(writer);
      }
      catch (IOException e)
      {
        Loggers.PERF_ANALYZER.error("Could not write the performance analyzer results as content for the CSV " +
            "writer." + e);
      }
      finally {
        try {
          // The flush must happen before the caller closes the stream. Otherwise text still held
          // in the buffer never reaches it.
          writer.flush();
        } catch (IOException e) {
          Loggers.PERF_ANALYZER
              .error("Could not properly flush the buffered writer for writing the performance results for the CSV " +
                  "writer." + e);
        }
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFileExtension() {
        return "csv";
    }

    /**
     * Writes out each of the performance results writers content.
     * @param writer the writer for writing out the performance results found in each performance results instance
     */
    private void writeContent(BufferedWriter writer) throws IOException {
      // Each result set becomes one block: a title, the header row, then the content rows,
      // followed by a blank line that separates it from the next block.
      for (PerfAnalyzerResults perfResults : getPerfAnalyzerResultsCollection()) {
          writeTitle(writer, perfResults);

          // Write the header row.
          String[] resultsHeader = perfResults.getHeader();
          writeRow(writer, resultsHeader);

          // Write each row of content.
          Object[][] resultsContent = perfResults.getContent();
          for (Object[] resultsRow : resultsContent) {
              writeRow(writer, resultsRow);
          }
          writer.newLine();
      }
    }

    /**
     * Writes out the title of the performance results.
     * @param writer the writer for writing out the performance results found in each performance results instance
     * @param perfResults the performance results for which the title is to be written
     */
    private void writeTitle(BufferedWriter writer, PerfAnalyzerResults perfResults) throws IOException {
      String perfResultsTitle = perfResults.getTitle();

      // The title sits between blank lines and is prefixed with a tab. A null title is written as
      // the text "null" by string concatenation.
      writer.newLine();
      writer.write("\t" + perfResultsTitle);
      writer.newLine();
      writer.newLine();
    }


    /**
     * Writes a row of content; either the header or the body of content for a performance results writer. Cells
     * are separated by a comma with no space.
     * @param writer the writer for writing out the content found in each performance results instance
     * @param resultsRow the row of content for the performance results instance
     */
    private void writeRow(BufferedWriter writer, Object[] resultsRow) throws IOException {
      // An empty row writes only the line break.
      for (int i = 0; i < resultsRow.length; ++i) {
        // We should not place a comma before the first cell in the results row.
        if(i != 0)
        {
            writer.write(",");
        }

        Object resultsCell = resultsRow[i];

        // A null cell becomes an empty string, so the commas stay in place and later columns keep
        // their positions; a row of three nulls is written as ",,".
        String resultsCellValue = "";
        if (resultsCell != null) {
            resultsCellValue = resultsCell.toString();
        }
        writer.write(resultsCellValue);
      }
        writer.newLine();
    }
}
