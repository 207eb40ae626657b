/*
 * Holds one attribute's result as an untyped object; subclasses may override getValue to report a
 * value derived from it.
 */
package com.elnovio.commons.performance.results;

public class ResultValue {
   private Object _value;

   public ResultValue(final Object value) {
      set(value);
   }

   public Object getValue() {
      return get();
   }

   protected final Object get() {
      return _value;
   }

   protected final void set(final Object value) {
      _value = value;
   }
}
