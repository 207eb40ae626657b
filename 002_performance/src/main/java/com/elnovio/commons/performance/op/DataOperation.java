package com.elnovio.commons.performance.op;

import com.elnovio.commons.performance.log.Loggers;
import com.elnovio.commons.performance.results.DataResults;

/**
 * Base class for the supported operations on performance data results.
 */
public abstract class DataOperation {

   /**
    * SORT only marks the results; the sorting happens when the content is generated.
    */
   public enum DataAction {
      AVG,
      SORT,
   }

   public abstract DataResults performAction(DataResults dataResults);

   /**
    * Perform the action specified on the data results.
    *
    * @param dataAction  the action to perform on the data results.
    * @param dataResults the data results to perform the action on.
    * @return the performance data results from performing the action.
    */
   public static DataResults performAction(final DataAction dataAction, final DataResults dataResults) {
      DataOperation dataOperation = null;
      switch (dataAction) {
         case AVG:
            dataOperation = new AverageDataOperation();
            break;

         case SORT:
            dataOperation = new DataOperation() {
               @Override
               public DataResults performAction(DataResults dataResults) {
                  // Marks the same instance and returns it, leaving the insertion order of the
                  // stored entries intact.
                  return dataResults.sort();
               }
            };
            break;

         default:
            Loggers.PERF_ANALYZER.error("The action [" + dataAction + "] for performing on performing data results is not supported and no action will be taken for this request.");
            break;
      }

      return dataOperation.performAction(dataResults);
   }
}
