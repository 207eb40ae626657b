package com.elnovio.commons.performance.results.writer;

import com.elnovio.commons.performance.PerfAnalyzerResults;
import com.elnovio.commons.performance.log.Loggers;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Abstract performance analyzer results writer. This writer will attempt to find the proper location to write a file
 * and if it properly exists will turn an output stream into a file.
 */
public abstract class PerfAnalyzerResultsWriter {

  /**
   * A collection of performance analyzer results.
   */
  private final Collection<PerfAnalyzerResults> _perfAnalyzerResultsCollection = new ArrayList<>();

  /**
   * Writes some content found in performance analyzer results to an output stream.
   *
   * @param outputStream the output stream being written to
   */
  public abstract void write(OutputStream outputStream);

  /**
   * Creates the full file name (i.e. base file name + extension) based on the initial base file name.
   *
   * @param baseFileName base file name for which the extension is to be appended
   * @return a full file name
   */
  public final String getFileName(String baseFileName) {
    // The dot is always added: "results" gives "results.csv" or "results.xlsx".
    return baseFileName + "." + getFileExtension();
  }

  /**
   * Writes a file at the expected location.
   *
   * @param fileParentDir the parent directory that contains the file to be written
   * @param fileName      the name of the file
   */
  public final void writeToFile(Path fileParentDir, String fileName) {
    Path writeFilePath = fileParentDir.resolve(fileName);
    boolean error = false;

    // Files.createFile fails when the file already exists, so any old file must be removed first.
    // When a file was deleted its parent already exists, and the directories are only created when
    // nothing was deleted.
    if (!deleteFileIfExists(writeFilePath)) {
      // If the delete itself threw, the old file may still be there; createFile then fails, that
      // failure is logged, and nothing is written.
      error = !createParentDirectories(writeFilePath);
    }

    // Creating the file first means a failure to create it is logged separately, and the write is
    // never attempted.
    if (!error && createFile(writeFilePath)) {
      writeFile(writeFilePath);
    }
  }

  /**
   * Gets the file extension configured by the sub classes.
   *
   * @return file extension
   */
  protected abstract String getFileExtension();

  /**
   * Protected constructor that stores the set of PerfAnalyzerResults passed into the writer.
   *
   * @param perfAnalyzerResultsArray array of <code>PerfAnalyzerResults</code> instances to be written.
   */
  protected PerfAnalyzerResultsWriter(PerfAnalyzerResults... perfAnalyzerResultsArray) {
    // Every element of the array is kept in the given order, including duplicates and nulls. With
    // no arguments the collection is empty and write produces no result blocks.
    Collections.addAll(_perfAnalyzerResultsCollection, perfAnalyzerResultsArray);
  }

  /**
   * Retrieves the collection of PerfAnalyzerResults passed into the writer.
   *
   * @return a collection of PerfAnalyzerResults
   */
  protected final Collection<PerfAnalyzerResults> getPerfAnalyzerResultsCollection() {
    // This is the backing list itself, not a copy, so anything a subclass changes in it is changed
    // for every later write.
    return _perfAnalyzerResultsCollection;
  }

  /**
   * Deletes the file if the file exists.
   *
   * @param writePath the path of the file to be written
   * @return whether the file was deleted or not
   */
  private boolean deleteFileIfExists(Path writePath) {
    boolean fileDeleted = false;
    try {
      fileDeleted = Files.deleteIfExists(writePath);
    } catch (IOException e) {
      Loggers.PERF_ANALYZER
          .error("An error occurred trying to delete the file [" + writePath + "] if it existed for writing the " +
              "performance results." + e);
    }

    return fileDeleted;
  }

  /**
   * Creates the parent directories of the file if the parent directories do not exist.
   *
   * @param writePath the path of the file to be written
   * @return whether the parent directories were successfully created or not
   */
  private boolean createParentDirectories(Path writePath) {
    boolean parentDirectoriesCreated = false;
    try {
      Files.createDirectories(writePath.getParent());
      parentDirectoriesCreated = true;
    } catch (IOException e) {
      Loggers.PERF_ANALYZER.error("An error occurred trying to create the parent directories of the file [" +
          writePath + "] for writing the performance results." + e);
    }

    return parentDirectoriesCreated;
  }

  /**
   * Creates the file if the file does not exist.
   *
   * @param writePath the path of the file to be written
   * @return whether the file was successfully created or not
   */
  private boolean createFile(Path writePath) {
    boolean fileCreated = false;
    try {
      Files.createFile(writePath);
      fileCreated = true;
    } catch (IOException e) {
      Loggers.PERF_ANALYZER.error("An error occurred trying to create the file [" + writePath + "] for writing the " +
          "performance results." + e);
    }

    return fileCreated;
  }

  /**
   * Writes the file from the output stream to the file found at the write path.
   *
   * @param writePath the path of the file to be written
   */
  private void writeFile(Path writePath) {
    // Don't continue if the file output stream cannot be created
    FileOutputStream fileOutputStream = getFileOutputStream(writePath);
    if (fileOutputStream != null) {
      try {
        // Subclasses log their own IOExceptions instead of throwing them, so reaching the next
        // line does not prove the content was complete.
        write(fileOutputStream);
        Loggers.PERF_ANALYZER.info("Wrote the performance results to file [" + writePath + "].");
      } finally {
        try {
          // The stream is closed here even if write throws a runtime exception. Subclasses must
          // not close it themselves.
          fileOutputStream.close();
        } catch (IOException e) {
          Loggers.PERF_ANALYZER
              .error("An error occurred trying to close a file output stream for writing the performance results to " +
                  "the file [" + writePath + "]." + e);
        }
      }
    }
  }

  /**
   * Gets the file output stream. Returns null if the file output stream cannot be created.
   *
   * @param writePath the path of the file to be written
   * @return the file output stream for the file found at the write path
   */
  private FileOutputStream getFileOutputStream(Path writePath) {
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(writePath.toFile());
    } catch (FileNotFoundException e) {
      Loggers.PERF_ANALYZER
          .error("An error occurred trying to create a file output stream for writing the performance results to " +
              "the file [" + writePath + "]." + e);
    }

    return fileOutputStream;
  }
}
