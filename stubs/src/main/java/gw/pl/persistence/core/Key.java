// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package gw.pl.persistence.core;

import gw.entity.IEntityType;

/**
 * The id of a bean: its root type and a number, equal by value.
 */
public final class Key {
  private final IEntityType _rootType;
  private final long _value;

  public Key(IEntityType type, long value) {
    _rootType = type.getRootType();
    _value = value;
  }

  public IEntityType getRootType() {
    return _rootType;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Key && ((Key) o)._rootType.equals(_rootType) && ((Key) o)._value == _value;
  }

  @Override
  public int hashCode() {
    return _rootType.hashCode() * 31 + Long.hashCode(_value);
  }

  @Override
  public String toString() {
    return _rootType.getName() + ":" + _value;
  }
}
