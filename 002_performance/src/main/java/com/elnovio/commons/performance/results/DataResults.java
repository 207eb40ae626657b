package com.elnovio.commons.performance.results;

import com.elnovio.commons.performance.PerfAnalyzerResults;
import com.elnovio.commons.performance.datum.DatumAttributeKey;
import com.elnovio.commons.performance.log.Loggers;
import com.elnovio.commons.performance.op.DataOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The generic results of performance data.
 */
public abstract class DataResults<K extends Comparable<K>> implements Iterable<DataResultValue> {

   // Using LinkedHashMap instead of HashMap to preserve insertion ordering of the results.
   private final Map<K, DataResultValue> _dataResults = new LinkedHashMap<>();
   /**
    * When set, getContent orders rows by key; the underlying map keeps its insertion order.
    */
   private boolean _sortResults = false;

   /**
    * Performs the data action on this data results.
    *
    * @param dataAction the action to perform on this instance of a DataResults.
    * @return the DataResults post the action being performed.
    */
   public final DataResults performAction(final DataOperation.DataAction dataAction) {
      return DataOperation.performAction(dataAction, this);
   }

   public final PerfAnalyzerResults generatePerfAnalyzerResults() {
      return new PerfAnalyzerResults(getTitle(), getHeader(), getContent());
   }

   /**
    * Iterator over all the data results.
    *
    * @return the data results iterator.
    */
   @Override
   public final Iterator<DataResultValue> iterator() {
      // Iterates values in insertion order and ignores the sort flag.
      return _dataResults.values().iterator();
   }

   /**
    * Tags the performance results for sorting based on the key of the performance data results.
    *
    * @return this performance data results, marked to be sorted.
    */
   public final DataResults sort() {
      _sortResults = true;

      return this;
   }

   protected abstract String getTitle();

   /**
    * Gets a list of the attributes headers to report.  They are listed in order from top to bottom.
    *
    * @return a list of the attributes headers to report.
    */
   protected abstract List<ResultsAttributeHeader> getResultsAttributeHeaders();

   /**
    * Add adds the keyed result.
    *
    * @param dataResultKey   the key value to identify the results.
    * @param dataResultValue the value associated to the result.
    */
   protected final void addDataResult(final K dataResultKey, final DataResultValue dataResultValue) {
      // Reusing a key replaces the value but keeps the key's original insertion position.
      _dataResults.put(dataResultKey, dataResultValue);
   }

   protected final DataResultValue getDataResult(final K dataResultKey) {
      return _dataResults.get(dataResultKey);
   }

   private String[] getHeader() {
      final List<ResultsAttributeHeader> resultsAttributeHeaders = getResultsAttributes();
      final String[] header = new String[resultsAttributeHeaders.size()];

      int i = 0;
      for (final ResultsAttributeHeader resultsAttributeHeader : resultsAttributeHeaders) {
         header[i++] = resultsAttributeHeader.getHeader();
      }

      return header;
   }

   /**
    * Treats a null header list as empty, so the header and every row have zero columns.
    */
   private List<ResultsAttributeHeader> getResultsAttributes() {
      List<ResultsAttributeHeader> resultsAttributesHeaders = getResultsAttributeHeaders();
      if (resultsAttributesHeaders == null) {
         resultsAttributesHeaders = new ArrayList<>();
      }

      return resultsAttributesHeaders;
   }

   private Object[][] getContent() {
      // Copies the keys so that sorting never reorders the stored map.
      final List<K> dataResultsKeys = new ArrayList<K>(_dataResults.keySet());
      final int rows = dataResultsKeys.size();
      final int columns = getResultsAttributes().size();
      final Object[][] content = new Object[rows][columns];

      int row = 0;
      if (_sortResults) {
         // Relies on K being Comparable; keys are ordered by their natural ordering.
         Collections.sort(dataResultsKeys);
      }

      for (final K dataResultKey : dataResultsKeys) {
         final DataResultValue dataResultValue = _dataResults.get(dataResultKey);
         if (dataResultValue == null) {
            Loggers.PERF_ANALYZER.error("A performance data results key " + dataResultKey + " was not found.");
            continue;
         }

         content[row] = createRowContent(dataResultValue);

         ++row;
      }

      return content;
   }

   /**
    * Cells follow the header order. An attribute missing from the result yields a null cell.
    */
   private Object[] createRowContent(final DataResultValue dataResultValue) {
      final List<ResultsAttributeHeader> resultsAttributeHeaders = getResultsAttributes();
      final Object[] row = new Object[resultsAttributeHeaders.size()];

      int column = 0;
      for (final ResultsAttributeHeader resultsAttributeHeader : resultsAttributeHeaders) {
         final DatumAttributeKey resultsAttributeKey = resultsAttributeHeader.getResultsDatumAttributeKey();
         Object value = null;

         final ResultValue resultValue = dataResultValue.getValue(resultsAttributeKey);
         if (resultValue != null) {
            value = resultValue.getValue();
         }

         row[column] = value;
         ++column;
      }

      return row;
   }
}
