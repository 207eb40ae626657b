/*
 * Pairs an attribute key with its column label, which is looked up once at construction from a
 * table the subclass supplies.
 */
package com.elnovio.commons.performance.results;

import com.elnovio.commons.performance.datum.DatumAttributeKey;

import java.util.Map;

/**
 * The performance data results headers.
 */
public abstract class ResultsAttributeHeader {

   private final DatumAttributeKey _resultsDatumAttributeKey;
   private final String _header;

   public ResultsAttributeHeader(final Map<DatumAttributeKey, String> defaultResultsAttributeHeaders, final DatumAttributeKey resultsDatumAttributeKey) {
      _resultsDatumAttributeKey = resultsDatumAttributeKey;
      String header = defaultResultsAttributeHeaders.get(_resultsDatumAttributeKey);
      // A key absent from the table gets an empty label instead of null, so getHeader never
      // returns null.
      if (header == null) {
         header = "";
      }

      _header = header;
   }

   public DatumAttributeKey getResultsDatumAttributeKey() {
      return _resultsDatumAttributeKey;
   }

   public String getHeader() {
      return _header;
   }
}
