package com.elnovio.commons.performance.results;

import com.elnovio.commons.performance.datum.DatumAttributeKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The performance data results value for a specific uniqueness.
 */
public abstract class DataResultValue {
   /**
    * One value per attribute key; setting a key again replaces the earlier value.
    */
   protected final Map<DatumAttributeKey, ResultValue> _results = new HashMap<>();

   /**
    * Gets the results for a specific attribute.
    *
    * @param datumAttributeKey the key to identify the attribute to get the resulting value.
    * @return the result's attribute value.
    */
   public final ResultValue getValue(final DatumAttributeKey datumAttributeKey) {
      return _results.get(datumAttributeKey);
   }

   protected final void setKeyValue(final DatumAttributeKey dataAttributeKey, final ResultValue resultValue) {
      _results.put(dataAttributeKey, resultValue);
   }
}
