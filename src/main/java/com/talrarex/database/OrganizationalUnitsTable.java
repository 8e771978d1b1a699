/*
 * Hibernate entity for one row of organizationalunits. The id is null until the row is inserted,
 * when the database's identity column fills it, and getId is the only getter. The parent unit and
 * the director position are held as plain id strings, not entity references.
 */
package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "organizationalunits")
public class OrganizationalUnitsTable
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String organizationalUnitSymbol;
  private String organizationalUnitName;
  private String higherOrganizationalUnitId;
  private String directorPositionId;

  public Long getId()
  {
    return id;
  }

  public void setOrganizationalUnitSymbol(String organizationalUnitSymbol)
  {
    this.organizationalUnitSymbol = organizationalUnitSymbol;
  }

  public void setOrganizationalUnitName(String organizationalUnitName)
  {
    this.organizationalUnitName = organizationalUnitName;
  }

  public void setHigherOrganizationalUnitId(String higherOrganizationalUnitId)
  {
    this.higherOrganizationalUnitId = higherOrganizationalUnitId;
  }

  public void setDirectorPositionId(String directorPositionId)
  {
    this.directorPositionId = directorPositionId;
  }
}
