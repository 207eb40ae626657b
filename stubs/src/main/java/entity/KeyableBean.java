// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package entity;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * A bean of an entity type, held in a bundle.
 */
public interface KeyableBean {
  Key getID();

  Bundle getBundle();

  /** True while the bean is created in its bundle and not yet committed. */
  boolean isNew();

  IEntityType getIntrinsicType();

  /** The linked bean, loaded through the bundle, or null. */
  KeyableBean getLink(ILinkPropertyInfo link);

  /** Sets a plain foreign key link. */
  void setLink(ILinkPropertyInfo link, KeyableBean value);

  /** The children in the array: their ids from the bundle's backing source, then the beans in one batch. */
  List<KeyableBean> getArray(IArrayPropertyInfo array);
}
