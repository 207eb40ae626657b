// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.internal;

import gw.entity.IEntityPropertyInfo;

public interface KeyableBeanInternal {
  /** The value stored for a plain link: the linked bean's Key, or null. */
  Object getRawFieldValue(IEntityPropertyInfo property);
}
