/*
 * Names the seven statistics an aggregate results row holds, as keys usable wherever a
 * DatumAttributeKey is expected.
 */
package com.elnovio.commons.performance.attribute.datum;

import com.elnovio.commons.performance.datum.DatumAttributeKey;

public class AggregateDatumAttribute {
   public enum KEY implements DatumAttributeKey {
      SUMMATION,
      MEAN,
      MEDIAN,
      _90TH_PERCENTILE,
      MAX,
      NUM_ACTIONS_GT_EQ_1S,
      NUM_ACTIONS_GT_EQ_2S,
   }

}
