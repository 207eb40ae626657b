// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package gw.api.util;

import com.elnovio.pl.system.entity.EntityType;

import gw.entity.IEntityType;

public final class TypeUtil {
  private TypeUtil() {}

  /** True if valueType is type or one of its subtypes. */
  public static boolean isNominallyOrStructurallyAssignable(IEntityType type, IEntityType valueType) {
    for (IEntityType t = valueType; t != null; t = ((EntityType) t).getSupertype()) {
      if (t.equals(type)) {
        return true;
      }
    }
    return false;
  }
}
