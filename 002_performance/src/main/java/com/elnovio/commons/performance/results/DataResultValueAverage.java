package com.elnovio.commons.performance.results;

import com.elnovio.commons.performance.datum.DatumAttributeKey;

/**
 * Result values for all datum attributes in the result.
 */
public class DataResultValueAverage extends DataResultValue {
   /**
    * Adds the value for the attributed datum.  If the datum attribute key does not exist in this result, add the attribute.  If the datum
    * attribute exists, average the value with the current value for the datum attribute key.
    *
    * @param averageDatumAttributeKey the datum attribute key identifying the value to add to this result.
    * @param value                    the value to add to the result.
    */
   protected final void addValue(final DatumAttributeKey averageDatumAttributeKey, final Object value) {
      if (value != null) {
         final ResultValueAverage averagePerfDataResultValue = (ResultValueAverage) getValue(averageDatumAttributeKey);
         if (averagePerfDataResultValue == null) {
            setKeyValue(averageDatumAttributeKey, new ResultValueAverage(value));
         }
         else {
            averagePerfDataResultValue.addValue(value);
         }
      }
   }
}
