package com.elnovio.commons.performance.results;

/**
 * The result value for a specific attribute key.
 */
public class ResultValueAverage extends ResultValue {
   /**
    * Number of values added, including the first; numeric reads divide the running sum by this.
    */
   private int _count;

   public ResultValueAverage(final Object value) {
      super(value);

      // The constructor's value counts as the first sample, so the count starts at 1.
      _count = 0;
      incrementCount();
   }

   @Override
   public Object getValue() {
      Object value;

      final Object rawValue = get();
      if (rawValue instanceof Number) {
         // Perform integer type division by ignoring remainder.
         value = ((Number) rawValue).longValue() / getCount();
      }
      else {
         value = super.getValue();
      }

      return value;
   }

   /**
    * Adds the value to the existing value of the result value.  If both the old and the new value are Numbers, the values are summed.  If the
    * old value is not a Number, then the values will be concatenated with the string concatenation "|" separator between values.  Values
    * already among the joined values are not concatenated.
    *
    * @param newValue the value to add to the result value.
    */
   public void addValue(final Object newValue) {
      final Object oldValue = get();

      // Non-numeric values are joined with "|", and a value already among them is not appended
      // again, e.g. "a", "b", "a" gives "a|b", while "ab", "a" gives "ab|a".
      if (newValue != null) {
         if (oldValue == null) {
            set(newValue);
         }
         else if (oldValue instanceof Number && newValue instanceof Number) {
            final long sum = ((Number) oldValue).longValue();
            final long newNumber = ((Number) newValue).longValue();
            set(sum + newNumber);
         }
         else if (!(oldValue instanceof Number)) {
            final String oldValueString = oldValue.toString();
            final String newValueString = newValue.toString();
            if (!("|" + oldValueString + "|").contains("|" + newValueString + "|")) {
               final StringBuilder updatedValue = new StringBuilder(oldValueString).append("|").append(newValueString);
               set(updatedValue);
            }
         }
      }

      // Counts every call, even one whose value did not change the stored result.
      incrementCount();
   }

   private int getCount() {
      return _count;
   }

   private void incrementCount() {
      ++_count;
   }
}
