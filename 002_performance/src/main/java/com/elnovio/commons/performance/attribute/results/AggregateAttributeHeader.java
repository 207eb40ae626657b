/*
 * Builds report column headers for the aggregate statistics. Each key's display label is looked up
 * in a shared static table, and the key and its label are passed to the base header.
 */
package com.elnovio.commons.performance.attribute.results;

import com.elnovio.commons.performance.attribute.datum.AggregateDatumAttribute;
import com.elnovio.commons.performance.datum.DatumAttributeKey;
import com.elnovio.commons.performance.results.ResultsAttributeHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * The aggregate attributes results headers.
 */
public class AggregateAttributeHeader extends ResultsAttributeHeader {
   /**
    * Filled once by the static block below and not changed afterwards; all seven aggregate keys
    * have an entry.
    */
   private static final Map<DatumAttributeKey, String> _defaultAggregateResultsHeaders = new HashMap<>();

   static {
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY.SUMMATION, "Summation");
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY.MEAN, "Mean");
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY.MEDIAN, "Median");
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY._90TH_PERCENTILE, "90th Percentile");
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY.MAX, "Max");
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY.NUM_ACTIONS_GT_EQ_1S, "Number of Actions >= 1s");
      _defaultAggregateResultsHeaders.put(AggregateDatumAttribute.KEY.NUM_ACTIONS_GT_EQ_2S, "Number of Actions >= 2s");
   }

   /**
    * Only aggregate keys are accepted, so every header built here finds its label in the table
    * above.
    */
   public AggregateAttributeHeader(final AggregateDatumAttribute.KEY attributeKey) {
      super(_defaultAggregateResultsHeaders, attributeKey);
   }
}
