/*
 * Hibernate entity linking a user id to a position id in userpositions, filled through its
 * no-argument constructor and its two setters.
 */
package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "userpositions")
public class UserPositionTable
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String userId;
  private String positionId;

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public void setPositionId(String positionId)
  {
    this.positionId = positionId;
  }
}
