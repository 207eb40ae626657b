// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.domain.persistence.core.impl;

import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.List;

public interface BundleInternal extends Bundle {
  /** Copies every bean of the other bundle into this one, with its insert and delete marks. */
  void copy(Bundle other);

  /** The beans that were only read: not created here and not marked for delete. */
  List<KeyableBean> getReadBeans();

  void evict(Key id);

  KeyableBean getBeanInBundle(Key id);
}
