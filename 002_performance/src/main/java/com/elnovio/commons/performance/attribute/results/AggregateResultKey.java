package com.elnovio.commons.performance.attribute.results;

/**
 * Key for the single row of aggregate statistics.
 */
class AggregateResultKey implements Comparable<AggregateResultKey> {

   @Override
   public int compareTo(final AggregateResultKey o) {
      // There is only one aggregate row, so there is nothing to order.
      return 0;
   }
}
