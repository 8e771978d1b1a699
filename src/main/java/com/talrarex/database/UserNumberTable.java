/*
 * Hibernate entity pairing a user id with that user's number in usernumbers; only the number can
 * be changed after loading, and changeUserNumber then writes it.
 */
package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "usernumbers")
public class UserNumberTable
{
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String userId;
  private String userNumber;

  protected UserNumberTable()
  {
  }

  public UserNumberTable(String userId, String userNumber)
  {
    this.userId = userId;
    this.userNumber = userNumber;
  }

  public void setUserNumber(String userNumber)
  {
    this.userNumber = userNumber;
  }
}
