// Stand-in for the host platform's API (stubs/, see README): a plain in-memory version.
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEdgeLinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An entity type and its properties: plain foreign key links, arrays, edge foreign key links
 * and one-to-one links.
 */
public class EntityType implements IEntityType {
  private final String _name;
  private final EntityType _supertype;
  private final List<IEntityPropertyInfo> _properties = new ArrayList<>();

  public EntityType(String name) {
    this(name, null);
  }

  public EntityType(String name, EntityType supertype) {
    _name = name;
    _supertype = supertype;
  }

  @Override
  public String getName() {
    return _name;
  }

  public EntityType getSupertype() {
    return _supertype;
  }

  @Override
  public IEntityType getRootType() {
    return _supertype == null ? this : _supertype.getRootType();
  }

  /** This type's properties, then those of its supertypes. */
  @Override
  public Iterator<IEntityPropertyInfo> getEntityProperties() {
    List<IEntityPropertyInfo> properties = new ArrayList<>(_properties);
    if (_supertype != null) {
      _supertype.getEntityProperties().forEachRemaining(properties::add);
    }
    return properties.iterator();
  }

  /** A foreign key: it holds the Key of the linked bean. */
  public ILinkPropertyInfo addLink(String name) {
    return add(new Link(this, name));
  }

  /** The children whose link (a property of the child type) points to this owner. */
  public IArrayPropertyInfo addArray(String name, ILinkPropertyInfo ownerLink) {
    return add(new Array(this, name, ownerLink, null));
  }

  /**
   * A link to the target of ownerLink's join type, kept in join entities: ownerLink points from
   * the join entity to this owner, targetLink to the linked bean.
   */
  public EdgeLink addEdgeLink(String name, ILinkPropertyInfo ownerLink, ILinkPropertyInfo targetLink) {
    EdgeLink edgeLink = new EdgeLink(this, name, targetLink);
    edgeLink._array = add(new Array(this, name + "Edges", ownerLink, edgeLink));
    return add(edgeLink);
  }

  /** The single bean whose link (a property of its type) points to this owner. */
  public ILinkPropertyInfo addOneToOne(String name, ILinkPropertyInfo ownerLink) {
    OneToOne oneToOne = new OneToOne(this, name);
    oneToOne._array = add(new Array(this, name + "Array", ownerLink, oneToOne));
    return add(oneToOne);
  }

  private <P extends IEntityPropertyInfo> P add(P property) {
    _properties.add(property);
    return property;
  }

  @Override
  public String toString() {
    return _name;
  }

  private static class Property implements IEntityPropInfoInternal {
    final EntityType _owner;
    private final String _name;

    Property(EntityType owner, String name) {
      _owner = owner;
      _name = name;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public String toString() {
      return _owner.getName() + "." + _name;
    }
  }

  private static final class Link extends Property implements ILinkPropertyInfo {
    Link(EntityType owner, String name) {
      super(owner, name);
    }
  }

  private static final class Array extends Property implements IArrayPropInfoInternal {
    private final ILinkPropertyInfo _ownerLink;
    private final IEntityPropInfoInternal _backedLink;

    Array(EntityType owner, String name, ILinkPropertyInfo ownerLink, IEntityPropInfoInternal backedLink) {
      super(owner, name);
      _ownerLink = ownerLink;
      _backedLink = backedLink;
    }

    @Override
    public boolean isEdgeFKArray() {
      return _backedLink instanceof EdgeLink;
    }

    @Override
    public boolean isOneToOneArray() {
      return _backedLink instanceof OneToOne;
    }

    @Override
    public IOneToOnePropInfoInternal asOneToOneLink() {
      return (OneToOne) _backedLink;
    }

    @Override
    public IEntityType getOwnersType_Entity() {
      return _owner;
    }

    @Override
    public IEntityType getComponentEntityType() {
      return ((Property) _ownerLink)._owner;
    }

    @Override
    public ILinkPropertyInfo getAssociatedProperty() {
      return _ownerLink;
    }
  }

  /** An edge foreign key link; reading it gives the target of its join entity. */
  public static final class EdgeLink extends Property implements IEdgeLinkPropInfoInternal {
    private final ILinkPropertyInfo _targetLink;
    private IArrayPropertyInfo _array;

    EdgeLink(EntityType owner, String name, ILinkPropertyInfo targetLink) {
      super(owner, name);
      _targetLink = targetLink;
    }

    @Override
    public IArrayPropertyInfo getArrayProperty() {
      return _array;
    }

    public ILinkPropertyInfo getTargetLink() {
      return _targetLink;
    }
  }

  private static final class OneToOne extends Property implements IOneToOnePropInfoInternal {
    private IArrayPropertyInfo _array;

    OneToOne(EntityType owner, String name) {
      super(owner, name);
    }

    @Override
    public IArrayPropertyInfo getArrayProperty() {
      return _array;
    }
  }
}
