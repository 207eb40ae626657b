package com.elnovio.commons.performance.attribute.results;

import com.elnovio.commons.performance.attribute.datum.AggregateDatumAttribute;
import com.elnovio.commons.performance.datum.DatumAttributeKey;
import com.elnovio.commons.performance.results.DataResultValue;
import com.elnovio.commons.performance.results.DataResults;
import com.elnovio.commons.performance.results.ResultValue;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds a single row of aggregate statistics, computed over every numeric value that one attribute
 * has across the given results.
 */
public class AggregateResults extends DataResults<AggregateResultKey> {
   private final DatumAttributeKey _datumAttributeKey;

   private class AggregateResultValue extends DataResultValue {
      /**
       * Alpha 0.9 with the rank in calcPercentile picks the 9th of 10 sorted values.
       */
      private static final double _90TH_PERCENTILE = 0.9;
      /**
       * Values are treated as milliseconds, so 1000 is one second and 2000 is two seconds.
       */
      private static final int NUM_MILLISECONDS = 1000;

      /**
       * Constructor that inits the aggregate calculations.
       *
       * @param dataAttributeValues all values of the attribute that are used to calculate the aggregate results for the attribute.
       */
      public AggregateResultValue(final List<Long> dataAttributeValues) {
         final long sum = calcSummation(dataAttributeValues);
         setKeyValue(AggregateDatumAttribute.KEY.SUMMATION, new ResultValue(sum));

         // Mean is rounded to nearest, e.g. 7 over 2 values gives 3.5 and then 4, unlike the
         // median, which truncates.
         final long mean = Math.round((double) sum / dataAttributeValues.size());
         setKeyValue(AggregateDatumAttribute.KEY.MEAN, new ResultValue(mean));

         final long median = calcMedian(dataAttributeValues);
         setKeyValue(AggregateDatumAttribute.KEY.MEDIAN, new ResultValue(median));

         final long percentile = calcPercentile(dataAttributeValues, _90TH_PERCENTILE);
         setKeyValue(AggregateDatumAttribute.KEY._90TH_PERCENTILE, new ResultValue(percentile));

         final long max = calcMax(dataAttributeValues);
         setKeyValue(AggregateDatumAttribute.KEY.MAX, new ResultValue(max));

         final long numActionsGreaterThanOrEqualTo1sec = countNumValuesGreaterThanOrEqual(dataAttributeValues, NUM_MILLISECONDS);
         setKeyValue(AggregateDatumAttribute.KEY.NUM_ACTIONS_GT_EQ_1S, new ResultValue(numActionsGreaterThanOrEqualTo1sec));

         final long numActionsGreaterThanOrEqualTo2sec = countNumValuesGreaterThanOrEqual(dataAttributeValues, 2 * NUM_MILLISECONDS);
         setKeyValue(AggregateDatumAttribute.KEY.NUM_ACTIONS_GT_EQ_2S, new ResultValue(numActionsGreaterThanOrEqualTo2sec));
      }

      private long calcSummation(final List<Long> dataAttributeValues) {
         long sum = 0;
         for (final Long value : dataAttributeValues) {
            sum += value;
         }

         return sum;
      }

      /**
       * Sorts ascending first. For an even count, this averages the two middle values with integer
       * division, e.g. 3 and 6 give 4.
       */
      private long calcMedian(final List<Long> dataAttributeValues) {
         Collections.sort(dataAttributeValues);
         final int size = dataAttributeValues.size();
         final int middleIndex = size / 2;
         final boolean isInputSizeEven = (size % 2) == 0;
         final long median;
         if (isInputSizeEven) {
            median = (dataAttributeValues.get(middleIndex - 1) + dataAttributeValues.get(middleIndex)) / 2;
         }
         else {
            median = dataAttributeValues.get(middleIndex);
         }

         return median;
      }

      /**
       * The list must be non-empty. Index is ceil(alpha * size) - 1, e.g. size 10 gives 9, so
       * index 8; size 5 gives 4.5, rounded up to 5, so index 4.
       */
      private long calcPercentile(final List<Long> dataAttributeValues, final double alpha) {
         if (alpha < 0 || alpha > 1.0) {
            throw new IllegalArgumentException("The alpha [" + alpha + "] for calculating the percentile must be greater than 0.0 and less than 1.0");
         }

         Collections.sort(dataAttributeValues);
         final int size = dataAttributeValues.size();
         final int index = (int) Math.ceil(alpha * size) - 1;

         return dataAttributeValues.get(index);
      }

      /**
       * After the ascending sort, the last element is the largest.
       */
      private long calcMax(final List<Long> dataAttributeValues) {
         Collections.sort(dataAttributeValues);

         return dataAttributeValues.get(dataAttributeValues.size() - 1);
      }

      /**
       * Depends on the ascending sort: it counts from the first value at or above the threshold to
       * the end, e.g. [200, 1000, 1500] with 1000 gives 2.
       */
      private long countNumValuesGreaterThanOrEqual(final List<Long> dataAttributeValues, final int thresholdValue) {
         Collections.sort(dataAttributeValues);

         int i = 0;
         for (final Long value : dataAttributeValues) {
            if (value >= thresholdValue) {
               break;
            }

            ++i;
         }

         return dataAttributeValues.size() - i;
      }
   }

   /**
    * Constructs the aggregate results.
    *
    * @param dataResults      the current results.
    * @param datumAttributeKey the attribute key for retrieving the list of values to
    *                         calculate the aggregate results.
    */
   public AggregateResults(final DataResults dataResults, final DatumAttributeKey datumAttributeKey) {
      // Results that lack this attribute, or whose value is not a Number, are skipped. Fractional
      // numbers are truncated by longValue(). With no values left there is no row.
      _datumAttributeKey = datumAttributeKey;

      final List<Long> dataAttributeValues = new ArrayList<>();
      // The raw DataResults type yields Object elements, so each one is cast back to
      // DataResultValue.
      for (final Object dataResultValueObject : dataResults) {
         final DataResultValue dataResultValue = (DataResultValue) dataResultValueObject;
         final ResultValue resultValue = dataResultValue.getValue(_datumAttributeKey);
         if (resultValue != null) {
            final Object value = resultValue.getValue();
            if (value instanceof Number) {
               final long longValue = ((Number) value).longValue();
               dataAttributeValues.add(longValue);
            }
         }
      }

      if (!dataAttributeValues.isEmpty()) {
         calculateAggregateResults(dataAttributeValues);
      }
   }

   private void calculateAggregateResults(final List<Long> dataAttributeValues) {
      final AggregateResultKey aggregateResultKey = new AggregateResultKey();
      final AggregateResultValue aggregateResultValue = new AggregateResultValue(dataAttributeValues);
      addDataResult(aggregateResultKey, aggregateResultValue);
   }

   @Override
   protected String getTitle() {
      return _datumAttributeKey + " Attribute Performance";
   }

   /**
    * Gets a list of the attributes headers to report.  They are listed in order from top to bottom.
    *
    * @return a list of the attributes headers to report.
    */
   @Override
   protected List<ResultsAttributeHeader> getResultsAttributeHeaders() {
      final List<ResultsAttributeHeader> attributeHeaderList = new ArrayList<>();
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY.SUMMATION));
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY.MEAN));
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY.MEDIAN));
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY._90TH_PERCENTILE));
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY.MAX));
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY.NUM_ACTIONS_GT_EQ_1S));
      attributeHeaderList.add(new AggregateAttributeHeader(AggregateDatumAttribute.KEY.NUM_ACTIONS_GT_EQ_2S));

      return attributeHeaderList;
   }
}
