/*
 * Hibernate entity for one row of positions: a symbol, a name, and the parent position and
 * organizational unit as id strings. The id comes from the database's identity column on insert.
 * Only setters and getId are offered, so the other fields are written but not read back through
 * this class.
 */
package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "positions")
public class PositionsTable
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String positionSymbol;
  private String positionName;
  private String higherPositionId;
  private String organizationalUnitId;

  public Long getId()
  {
    return id;
  }

  public void setPositionSymbol(String positionSymbol)
  {
    this.positionSymbol = positionSymbol;
  }

  public void setPositionName(String positionName)
  {
    this.positionName = positionName;
  }

  public void setHigherPositionId(String higherPositionId)
  {
    this.higherPositionId = higherPositionId;
  }

  public void setOrganizationalUnitId(String organizationalUnitId)
  {
    this.organizationalUnitId = organizationalUnitId;
  }
}
