/*
 * Gives the project two ways into its database. ConnectToDB opens a plain JDBC connection that the
 * caller must close, for example with CloseConnection. The instance methods read and write the
 * Hibernate entities through four private helpers: list, first, save and update. Each helper call
 * runs in its own transaction through inTransaction, on the thread's current session from
 * HibernateUtil. Returned entities are therefore detached once the call ends, and edits to them
 * reach the table only through the matching change method.
 */
package com.talrarex.database;

import com.talrarex.database.hibernate.HibernateUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.cfg.Environment;

/**
 * The project's database access: plain JDBC connections for the engine's tables, and the rows of
 * the project's own tables through Hibernate. A get returns null when nothing matches; an add
 * stores a new row and fills in the object's id; a change updates the row with that id.
 */
public class DBManagement
{
  public static Logger sysLog = Logger.getLogger(DBManagement.class);

  // The same settings as HibernateUtil: hibernate.properties, and -Dhibernate.* over it.
  public static Connection ConnectToDB() throws SQLException
  {
    Properties settings = Environment.getProperties();
    return DriverManager.getConnection(settings.getProperty(Environment.URL),
      settings.getProperty(Environment.USER), settings.getProperty(Environment.PASS));
  }

  /**
   * Null is skipped and a failing close is logged, not thrown, so the method fits a cleanup step
   * that must not throw.
   */
  public static void CloseConnection(Connection con)
  {
    try
    {
      if(con != null)
      {
        con.close();
      }
    }
    catch(SQLException e)
    {
      sysLog.error("Exception: "+e.getMessage(),e);
    }
  }

  /**
   * A raw list of every ProcessTypesTable row; an empty table gives an empty list, not null.
   */
  public ArrayList GetAllProcessTypes()
  {
    return new ArrayList((List<?>) inTransaction(session -> session.createQuery("from ProcessTypesTable").list()));
  }

  public UserNumberTable getUserNumberByUserId(String sUserId)
  {
    // The query has no order, so when several rows share the user id, which one comes back is not
    // fixed.
    return (UserNumberTable) first("from UserNumberTable where userId = :value", sUserId);
  }

  public void addUserNumber(UserNumberTable oUserNumber)
  {
    save(oUserNumber);
  }

  public void changeUserNumber(UserNumberTable oUserNumber)
  {
    // The object needs the id of an existing row, such as one returned by getUserNumberByUserId
    // and then edited with setUserNumber.
    update(oUserNumber);
  }

  public OrganizationalUnitsTable getOrganizationalUnitBySymbol(String sSymbol)
  {
    return (OrganizationalUnitsTable) first("from OrganizationalUnitsTable where organizationalUnitSymbol = :value", sSymbol);
  }

  public void addOrganizationalUnit(OrganizationalUnitsTable oOrganizationalUnit)
  {
    save(oOrganizationalUnit);
  }

  public void changeOrganizationalUnit(OrganizationalUnitsTable oOrganizationalUnit)
  {
    update(oOrganizationalUnit);
  }

  public PositionsTable getPositionBySymbol(String sSymbol)
  {
    return (PositionsTable) first("from PositionsTable where positionSymbol = :value", sSymbol);
  }

  public void addPosition(PositionsTable oPosition)
  {
    save(oPosition);
  }

  public void changePosition(PositionsTable oPosition)
  {
    update(oPosition);
  }

  public ArrayList<PositionRoleTable> getPositionRoleByRoleId(String sRoleId)
  {
    return new ArrayList<PositionRoleTable>((List<PositionRoleTable>) list("from PositionRoleTable where roleId = :value", sRoleId));
  }

  public void addPositionRole(PositionRoleTable oPositionRole)
  {
    save(oPositionRole);
  }

  public UserPositionTable getUserPositionByPositionId(String sPositionId)
  {
    return (UserPositionTable) first("from UserPositionTable where positionId = :value", sPositionId);
  }

  public void deleteUserPositionByPositionId(String sPositionId)
  {
    // Removes every user link of the position in one statement; the count that executeUpdate
    // returns is dropped.
    inTransaction(session -> session.createQuery("delete from UserPositionTable where positionId = :value")
      .setParameter("value", sPositionId).executeUpdate());
  }

  public void addUserPosition(UserPositionTable oUserPosition)
  {
    save(oUserPosition);
  }

  /**
   * The query must name its single parameter :value, which sValue fills.
   */
  private static List<?> list(String sQuery, String sValue)
  {
    return (List<?>) inTransaction(session -> session.createQuery(sQuery).setParameter("value", sValue).list());
  }

  private static Object first(String sQuery, String sValue)
  {
    List<?> rows = list(sQuery, sValue);
    // Rows after the first are ignored.
    return rows.isEmpty() ? null : rows.get(0);
  }

  private static void save(Object oRow)
  {
    // session.save inserts the row and returns the generated id; inTransaction passes that id back
    // and save discards it.
    inTransaction(session -> session.save(oRow));
  }

  private static void update(Object oRow)
  {
    // Session.update returns void, so the lambda returns null to fit Function<Session, Object>.
    inTransaction(session -> { session.update(oRow); return null; });
  }

  // Runs the work in a transaction of the thread's current session; the commit or rollback ends it.
  private static Object inTransaction(Function<Session, Object> work)
  {
    Session session = HibernateUtil.getSession();
    Transaction tx = session.beginTransaction();
    try
    {
      Object result = work.apply(session);
      tx.commit();
      return result;
    }
    catch(RuntimeException e)
    {
      // A runtime failure rolls the transaction back and is rethrown unchanged, so callers see the
      // original exception.
      tx.rollback();
      throw e;
    }
  }
}
