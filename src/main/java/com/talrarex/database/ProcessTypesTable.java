package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One process type of the project: the id of its workflow process definition.
 */
@Entity
@Table(name = "processtypes")
public class ProcessTypesTable
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String sProcessTypeName;

  public String getSProcessTypeName()
  {
    return sProcessTypeName;
  }
}
