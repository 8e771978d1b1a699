/*
 * Hibernate entity linking a role id to a position id in positionroles; the protected no-argument
 * constructor is for Hibernate, and new links come from the two-argument one.
 */
package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "positionroles")
public class PositionRoleTable
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String roleId;
  private String positionId;

  protected PositionRoleTable()
  {
  }

  public PositionRoleTable(String roleId, String positionId)
  {
    this.roleId = roleId;
    this.positionId = positionId;
  }

  public String getPositionId()
  {
    return positionId;
  }
}
