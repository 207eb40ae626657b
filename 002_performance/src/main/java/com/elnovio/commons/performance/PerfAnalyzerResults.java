package com.elnovio.commons.performance;

import com.elnovio.commons.performance.log.Loggers;
import com.elnovio.commons.performance.op.DataOperation;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.results.writer.PerfAnalyzerResultsCSVWriter;
import com.elnovio.commons.performance.results.writer.PerfAnalyzerResultsExcelWriter;
import com.elnovio.commons.performance.results.writer.PerfAnalyzerResultsWriter;
import com.elnovio.commons.performance.web.datum.WebRoundtripDatumAttribute;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class that handles writing performance results. The following properties can be used to configure the results:
 * <p>
 * {@link #PERF_RESULTS_HOME_PROPERTY perf.results.home} - When specified will cause path "perf.results.home"
 * to be used for writing the perf results.
 * <p>
 * {@link #PERF_RESULTS_BASE_FILE_NAME_PROPERTY perf.results.filename.base} - The perf results file name has two
 * parts. Base and extension. By default the base will always be "perf_results" with a timestamp appended to prevent
 * overwriting a previous result. When this property is specified, instead of "perf_results" the value provided with
 * the prop will be used.
 * <p>
 * {@link #PERF_RESULTS_FORMAT_PROPERTY perf.results.format} - This property specifies the format in which the perf
 * results will be generated. The possible values are csv and excel. If nothing is specified, the perf results will
 * always be in csv format. Specifying excel option requires that the perf results home path {@link #PERF_RESULTS_HOME_PROPERTY perf.results.home}
 * is specified. If excel option is specified without specified home path then csv format will be used by default.
 */
public class PerfAnalyzerResults {

  private static final String PERF_RESULTS_HOME_PROPERTY = "perf.results.home";
  private static final String PERF_RESULTS_BASE_FILE_NAME_PROPERTY = "perf.results.filename.base";
  private static final String PERF_RESULTS_FORMAT_PROPERTY = "perf.results.format";

  private static enum Format {
    CSV, EXCEL
  }

  private static final Path _perfResultsHome;

  private static final String _perfResultsBaseFilename;

  private static final Format _perfResultsFormat;

  static {
    // Calling isEnabled() makes PerfAnalyzer initialize first. All three settings are captured
    // once, here. If the analyzer is disabled at this point they stay null, and a later enable()
    // still reports as CSV to System.out.
    boolean isPerfAnalyzerEnabled = PerfAnalyzer.isEnabled();
    // The home must be set before the format, because getPerfResultsFormat reads _perfResultsHome
    // to decide whether excel is allowed. Swapping these lines would make excel always fall back
    // to CSV.
    _perfResultsHome = !isPerfAnalyzerEnabled ? null : initPerfResultsHome();
    _perfResultsBaseFilename = !isPerfAnalyzerEnabled ? null : initPerfResultsBaseFilename();
    _perfResultsFormat = !isPerfAnalyzerEnabled ? null : initPerfResultsFormat();

    if (isPerfAnalyzerEnabled) {
      Loggers.PERF_ANALYZER.info("The performance results have been initialized to [perf results format=" + _perfResultsFormat + ", perf results home=" + _perfResultsHome + "].");
    }
  }

  public static void reportResults() {

    DataResults webRoundtripResults = PerfAnalyzer.getWebRoundtripResults();

    // Averages are computed first and then sorted. The end-to-end aggregate below is built from
    // this sorted average set, not from the raw data.
    DataResults sortedWebRoundtripsResultsAverages = webRoundtripResults.performAction(DataOperation.DataAction.AVG)
        .performAction(DataOperation.DataAction.SORT);

    DataResults endToEndWebRoundtripResults = PerfAnalyzer.getAggregateResults(sortedWebRoundtripsResultsAverages,
        WebRoundtripDatumAttribute.KEY.END_TO_END_TIME);

    DataResults timingMarkerResults = PerfAnalyzer.getTimingMarkerResults();

    DataResults timingMarkerResultsAverage = timingMarkerResults.performAction(DataOperation.DataAction.AVG);

    // The five result sets are turned into tables in this argument order.
    PerfAnalyzerResultsWriter perfAnalyzerResultsWriter = getWriter(endToEndWebRoundtripResults,
        webRoundtripResults,
        sortedWebRoundtripsResultsAverages,
        timingMarkerResultsAverage,
        timingMarkerResults);

    // A null home means the property was unset or the analyzer was disabled at class load. In both
    // cases output goes to standard out and no file name is built.
    if (_perfResultsHome == null) {
      perfAnalyzerResultsWriter.write(System.out);
    }
    else {
      String baseFileName = getBaseFileName();
      String fileName = perfAnalyzerResultsWriter.getFileName(baseFileName);
      perfAnalyzerResultsWriter.writeToFile(_perfResultsHome, fileName);
    }
  }


  //******************************************************************************************
  //          Initialize the perf results home path, if specified
  //******************************************************************************************

  private static Path initPerfResultsHome() {
    Path perfResultsPath = null;

    String perfResultsPathPropertyValue = System.getProperty(PERF_RESULTS_HOME_PROPERTY);
    if (perfResultsPathPropertyValue == null) {
      Loggers.PERF_ANALYZER.info("The performance results home property [" + PERF_RESULTS_HOME_PROPERTY + "] has not been declared.");
    }
    else {
      Loggers.PERF_ANALYZER.info("The performance results home property [" + PERF_RESULTS_HOME_PROPERTY + "="  + perfResultsPathPropertyValue + "] has been declared.");
      perfResultsPath = createPath(perfResultsPathPropertyValue);
    }

    return perfResultsPath;
  }

  private static Path createPath(String pathString) {
    Path path = Paths.get(pathString);
    try {
      // Create the directory and any missing parent directories
      path = Files.createDirectories(path);
    }
    catch (IOException e) {
      // Only the error is logged here. The path from the property is still returned, so results
      // are still directed there. A directory that already exists does not raise this exception.
      Loggers.PERF_ANALYZER.error("An exception was caught while trying to create the parent directories for the" +
          " performance results [" + pathString + "].", e);
    }

    return path;
  }

  //******************************************************************************************
  //          Initialize the perf results base file name, if specified
  //******************************************************************************************

  private static String initPerfResultsBaseFilename() {

    String perfResultsBaseFilename = null;
    String perfResultsBaseFilenamePropertyValue = System.getProperty(PERF_RESULTS_BASE_FILE_NAME_PROPERTY);

    if (perfResultsBaseFilenamePropertyValue == null) {
      Loggers.PERF_ANALYZER.info("The performance results base filename property [" + PERF_RESULTS_BASE_FILE_NAME_PROPERTY + "] has not been declared.");
    }
    else {
      Loggers.PERF_ANALYZER.info("The performance results base filename property [" + PERF_RESULTS_BASE_FILE_NAME_PROPERTY + "="  + perfResultsBaseFilenamePropertyValue + "] has been declared.");
      // The value is used as given, and the timestamp is still appended in getBaseFileName.
      perfResultsBaseFilename = perfResultsBaseFilenamePropertyValue;
    }

    return perfResultsBaseFilename;
  }

  //******************************************************************************************
  //          Initialize the perf results format
  //******************************************************************************************

  private static Format initPerfResultsFormat() {
    // CSV is used when the value is missing, unsupported, or excel without a home path.
    Format perfAnalyzerResultsFormat = Format.CSV;

    String perfResultsFormatPropertyValue = System.getProperty(PERF_RESULTS_FORMAT_PROPERTY);
    if (perfResultsFormatPropertyValue == null) {
      Loggers.PERF_ANALYZER.info("The performance results format property [" + PERF_RESULTS_FORMAT_PROPERTY + "] has not been declared.  The supported formats are [csv, excel].");
    }
    else {
      Loggers.PERF_ANALYZER.info("The performance results format property [" + PERF_RESULTS_FORMAT_PROPERTY + "="  + perfResultsFormatPropertyValue + "] has been declared.");
      perfAnalyzerResultsFormat = getPerfResultsFormat(perfResultsFormatPropertyValue);
    }

    return perfAnalyzerResultsFormat;
  }

  private static Format getPerfResultsFormat(String perfResultsFormatStr) {
    Format perfAnalyzerResultsFormat = Format.CSV;

    // Matching ignores case, so "EXCEL" and "Csv" are accepted.
    perfResultsFormatStr = perfResultsFormatStr.toLowerCase();

    if (perfResultsFormatStr.equals("excel")) {
      // Report results format is excel
      if (_perfResultsHome == null) {
        Loggers.PERF_ANALYZER.info("The performance results excel format requires the home property [" +
            PERF_RESULTS_HOME_PROPERTY + "] to be set.  The excel format will be ignored.");
      }
      else {
        perfAnalyzerResultsFormat = Format.EXCEL;
      }
    }
    else if (!perfResultsFormatStr.equals("csv")) {
      // Unsupported report results format
      Loggers.PERF_ANALYZER.info("The performance results format [" + PERF_RESULTS_FORMAT_PROPERTY + "=" + perfResultsFormatStr + "] is not a supported format.  The supported formats are [csv, excel].");
    }

    return perfAnalyzerResultsFormat;
  }

  /**
   * Each argument is converted to one PerfAnalyzerResults, and the array handed to the writer
   * keeps the argument order.
   */
  private static PerfAnalyzerResultsWriter getWriter(DataResults... dataResultsArray) {
    List<PerfAnalyzerResults> perfAnalyzerResultsList = new ArrayList<PerfAnalyzerResults>();

    for (DataResults dataResults : dataResultsArray) {
      perfAnalyzerResultsList.add(dataResults.generatePerfAnalyzerResults());
    }

    PerfAnalyzerResultsWriter perfAnalyzerResultsWriter;
    PerfAnalyzerResults[] perfAnalyzerResultsArray = perfAnalyzerResultsList.toArray(new PerfAnalyzerResults[perfAnalyzerResultsList.size()]);

    // The format is null only when the analyzer was disabled at class load.
    if (_perfResultsFormat == null) {
      // Default behavior is generating results as CSV
      perfAnalyzerResultsWriter = new PerfAnalyzerResultsCSVWriter(perfAnalyzerResultsArray);
    }
    else {
      switch (_perfResultsFormat) {
        case CSV:
          perfAnalyzerResultsWriter = new PerfAnalyzerResultsCSVWriter(perfAnalyzerResultsArray);
          break;
        case EXCEL:
          perfAnalyzerResultsWriter = new PerfAnalyzerResultsExcelWriter(perfAnalyzerResultsArray);
          break;
        // The default branch keeps perfAnalyzerResultsWriter definitely assigned. It is reached
        // only if a Format constant is added without a matching case here.
        default:
          throw new UnsupportedOperationException("The performance results format [" + _perfResultsFormat + "] is not supported.");
      }
    }

    return perfAnalyzerResultsWriter;
  }

  //******************************************************************************************
  //          Create the base file name with timestamp
  //******************************************************************************************

  private static String getBaseFileName() {

    String baseFilename = "perf_results";
    if (_perfResultsBaseFilename != null) {
      baseFilename = _perfResultsBaseFilename;
    }

    // The timestamp has second resolution: base "run" gives "run-" followed by yyyyMMdd, then hour
    // and minute, then seconds. Two reports in the same second get the same name.
    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmm_ss").format(new Date());

    return baseFilename + "-" + timestamp;
  }


  //******************************************************************************************
  //          Member fields
  //******************************************************************************************

  private final String _title;
  private final String[] _header;
  private final Object[][] _content;

  /**
   * The arrays are stored as passed, not copied, and getHeader and getContent return those same
   * references.
   */
  public PerfAnalyzerResults(String title, String[] header, Object[][] content) {
    _title = title;
    _header = header;
    _content = content;
  }

  public String getTitle() {
    return _title;
  }

  public Object[][] getContent() {
    return _content;
  }

  public String[] getHeader() {
    return _header;
  }
}
