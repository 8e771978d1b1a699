package com.talrarex.database.dbspecific;

/**
 * Names that differ between the databases the workflow engine's tables live in.
 */
public class NativeDatabase
{
  // The engine's object-id column of processdefinitions, as schema.sql creates it.
  public static String getSharkObjectIdColumnName()
  {
    return "oid";
  }
}
