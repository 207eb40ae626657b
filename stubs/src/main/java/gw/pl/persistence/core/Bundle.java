// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package gw.pl.persistence.core;

import entity.KeyableBean;

public interface Bundle {
  /** The bean in this bundle, else loaded from the bundle's source; null if there is none. */
  KeyableBean loadBean(Key id);
}
