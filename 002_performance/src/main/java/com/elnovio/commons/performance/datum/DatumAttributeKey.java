/*
 * Marker type for keys that identify an attribute's value within a result.
 */
package com.elnovio.commons.performance.datum;

public interface DatumAttributeKey {
}
