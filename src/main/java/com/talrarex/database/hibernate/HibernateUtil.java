package com.talrarex.database.hibernate;

import com.talrarex.database.OrganizationalUnitsTable;
import com.talrarex.database.PositionRoleTable;
import com.talrarex.database.PositionsTable;
import com.talrarex.database.ProcessTypesTable;
import com.talrarex.database.UserNumberTable;
import com.talrarex.database.UserPositionTable;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil
{
  // The connection settings come from hibernate.properties on the classpath.
  private static final SessionFactory sessionFactory = new Configuration()
    .addAnnotatedClass(ProcessTypesTable.class)
    .addAnnotatedClass(UserNumberTable.class)
    .addAnnotatedClass(OrganizationalUnitsTable.class)
    .addAnnotatedClass(PositionsTable.class)
    .addAnnotatedClass(PositionRoleTable.class)
    .addAnnotatedClass(UserPositionTable.class)
    .buildSessionFactory();

  // The thread's current session: it ends with the commit or rollback of its transaction.
  public static Session getSession()
  {
    return sessionFactory.getCurrentSession();
  }
}
