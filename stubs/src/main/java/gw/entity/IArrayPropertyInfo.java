// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package gw.entity;

public interface IArrayPropertyInfo extends IEntityPropertyInfo {
}
