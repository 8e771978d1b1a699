/*
 * Moves running workflow process instances from older package versions to a newer one, and can
 * then close the older versions through Shark. It does the move by rewriting the process
 * definition name, which is package id, version and process id joined with "#", in the processes,
 * assignmentstable and activities tables. The JDBC methods update one version step at a time on
 * one connection, and the package-wide variants repeat this for every process type listed by
 * DBManagement. The Hibernate methods commit one transaction per process definition and rethrow
 * failures. The class also loads XPDL packages and runs a delayed timing query over activities.
 */
package com.talrarex.system.scheduler.tasks.internal;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ProcessTypesTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.XpdlPackageManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds only static methods; the logger below is the only shared state.
 */
public class PackageTasks
{
  
  /**
   * Every method logs through this one logger, including trace lines on entry and exit.
   */
  public static Logger sysTaskLog = 
    Logger.getLogger(PackageTasks.class);
  
  // Dokonuje przenoszenia aktywnych instancji
  // z nizszej do wyzszej wersji procesu
  public static void updateAllDefProcessesFromToVersion(String sPkgId,String sProcessDefId,int iFromVersion,int iToVersion)
  {
    sysTaskLog.trace("updateAllDefProcessesFromToVersion");
    
    Connection con = null;
    try
    {
      // Target name the instances are moved to, e.g. sPkgId "pkg", iToVersion 3, sProcessDefId
      // "proc" gives "pkg#3#proc".
      String sNewProcDefName  = sPkgId +"#"+ iToVersion +"#"+ sProcessDefId;            
      // Stays empty when the lookup finds nothing or the connection is closed, and the check
      // further down then skips every update.
      String sProcessDefinition = "" ;
      
      // Pobieramy obiekt procesu (oraz jego id)
      con = DBManagement.ConnectToDB();
      
      {
        // The id column name comes from NativeDatabase, so the statement follows whichever
        // database is configured.
        String sQuerry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = ?";
        
        
        if(con.isClosed() == false)
        {
          ResultSet rs = null;
          PreparedStatement st = null;
          
          st = con.prepareStatement(sQuerry);
          st.setString(1, sNewProcDefName);
          
          rs = st.executeQuery();
          
          // Only the first matching row is read; any further rows with the same name are ignored.
          if(rs.next())
          {
            sProcessDefinition = rs.getString(NativeDatabase.getSharkObjectIdColumnName());
          }
          rs.close();
          st.close();
        }
      }
      
      // Without a definition row for the target version nothing is changed, and only a debug line
      // is written.
      if(sProcessDefinition != null && sProcessDefinition.compareToIgnoreCase("") != 0)
      {
        // Przechodzimy do nowej wersji procesu.
        for( int i = iFromVersion; i < iToVersion ;i++)
        {
          // The loop bound is exclusive, so moving from 1 to 3 rewrites "pkg#1#proc" and then
          // "pkg#2#proc" into "pkg#3#proc". If iFromVersion is not below iToVersion, no update
          // runs.
          String sOldProcDefName = sPkgId +"#"+ i +"#"+ sProcessDefId;            
          
          {
            // Modyfikacja tabeli PROCESSES 
            String sQuerry = "update processes set pdefname = ? , processdefinition = '"+sProcessDefinition+"' where pdefname = ?";
            
            
            if(con.isClosed() == false)
            {
              PreparedStatement st = null;
              
              // Besides the name, processdefinition is set to the id read above, so the instance
              // rows point at the new definition row.
              st = con.prepareStatement(sQuerry);
              st.setString(1, sNewProcDefName);
              st.setString(2, sOldProcDefName);
              
              sysTaskLog.debug("Start querry");
              sysTaskLog.debug("Querry: " + sQuerry);
              
              st.execute();          
              
              sysTaskLog.debug("Querry completed");
              
              st.close();
              sysTaskLog.debug("End Querry");
            }
          }
          
          {
            // Modyfikacja tabeli assignmentstable
            String sQuerry = "update assignmentstable set activityprocessdefname = ? where activityprocessdefname = ?";

            // Assignments carry the definition name of their activity's process, so they get the
            // same rename to keep matching the moved instances.
            if(con.isClosed() == false)
            {
              PreparedStatement st = null;
              
              st = con.prepareStatement(sQuerry);
              st.setString(1, sNewProcDefName);
              st.setString(2, sOldProcDefName);
              
              sysTaskLog.debug("Start querry");
              sysTaskLog.debug("Querry: " + sQuerry);
              
              st.execute();        
              
              sysTaskLog.debug("Querry completed");
              
              st.close();
              sysTaskLog.debug("End Querry");
            }
          }
          
          {
            // Modyfikacja tabeli Activities
            String sQuerry = "update activities set pdefname = ? where pdefname = ?";
            
            
            // Activities are matched by the old definition name too, so all three tables end up
            // with the same new name for each version step.
            if(con.isClosed() == false)
            {
              PreparedStatement st = null;
              
              st = con.prepareStatement(sQuerry);
              st.setString(1, sNewProcDefName);
              st.setString(2, sOldProcDefName);
              
              sysTaskLog.debug("Start querry");
              sysTaskLog.debug("Querry: " + sQuerry);
              
              st.execute();      
              
              sysTaskLog.debug("Querry completed");
              
              st.close();
              sysTaskLog.debug("End Querry");
            }
          }
        }
      }else{
        
        sysTaskLog.debug("ProcessDefinition for processDef:"+sNewProcDefName+" is null");
      }
    }
    catch(Exception e)
    {
      // A failure stops the remaining statements and versions. It is only logged, so the caller
      // cannot tell a partial run from a full one.
      sysTaskLog.error("Exception: "+e.getMessage(),e);
      e.printStackTrace();
    }
    finally
    {
      // Runs on success and on failure, including when the lookup never ran because the connection
      // was already closed.
      DBManagement.CloseConnection(con);
    }
    sysTaskLog.trace("updateAllDefProcessesFromToVersion finished");
    
    
  }
  
  // Dokonuje przenoszenia aktywnych instancji
  // z nizszej do wyzszej wersji procesu
  public static void updateAllDefProcessesFromVersion(String sPkgId,String sProcessDefId,int iFromVersion)
  {
    
    sysTaskLog.trace("updateAllDefProcessesFromVersion");
    
    
    try
    {
      // Próba połączenia
      PackageAdministration pa = Shark.getInstance().
        getAdminInterface().getPackageAdministration();
      // The current version from Shark is parsed as an integer, e.g. "4" moves instances from
      // iFromVersion up to version 4. A non-numeric string throws there and is caught and logged
      // below.
      String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
      int iCurrentVersion = new Integer(sPkgVersion).intValue();
      
      //mamy version istniejacych procesow i aktualny pakietu
      updateAllDefProcessesFromToVersion(sPkgId,sProcessDefId,iFromVersion,iCurrentVersion);
      
    }
    catch(Exception e)
    {
      sysTaskLog.error("Exception: "+e.getMessage(),e);
      e.printStackTrace();
    }
    sysTaskLog.trace("updateAllDefProcessesFromVersion finished");
  }
  
    
  // Dokonuje przenoszenia aktywnych instancji
  // z nizszej do wyzszej wersji procesu
  public static void updateAllProcessesFromVersion(String sPkgId,int iFromVersion)
  {
    sysTaskLog.trace("updateAllProcessesFromVersion");
    try
    {
      String sProcessDefId = "";
      
      // Próba połączenia
      PackageAdministration pa = Shark.getInstance().
        getAdminInterface().getPackageAdministration();
      String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
      DBManagement dbm = new DBManagement();
      
      // mamy version istniejacych procesow i aktualny pakietu
      int iCurrentVersion = new Integer(sPkgVersion).intValue();
  
      // Each process type's name is used as the process definition id. Each call below opens and
      // closes its own connection.
      ArrayList alAllProcessDefIds = dbm.GetAllProcessTypes();
      
      // A type with no definition in the current version is only logged inside the callee, and the
      // loop goes on with the next type.
      for(int i = 0;i< alAllProcessDefIds.size();i++)
      {
        ProcessTypesTable processType = (ProcessTypesTable)alAllProcessDefIds.get(i);
        
        sProcessDefId = processType.getSProcessTypeName();
        
        // Przenoszenie instancji ze strar wersji pakietu do nowej
        updateAllDefProcessesFromToVersion(sPkgId,sProcessDefId,iFromVersion,iCurrentVersion);
      }    
    }
    catch(Exception e)
    {
      sysTaskLog.error("Exception: "+e.getMessage(),e);
      e.printStackTrace();
    }
    sysTaskLog.trace("updateAllProcessesFromVersion finished");
  }
  
  // Dokonuje przenoszenia aktywnych instancji
  // z nizszej do drugiej (podanej jako parametr) wersji procesu
  public static void updateAllProcessesFromToVersion(String sPkgId,int iFromVersion,int iToVersion)
  {
    sysTaskLog.trace("updateAllProcessesFromToVersion");
    try
    {
      String sProcessDefId = "";
      DBManagement dbm = new DBManagement();
  
      // Same loop as the variant above, but the target version is given by the caller instead of
      // read from Shark.
      ArrayList alAllProcessDefIds = dbm.GetAllProcessTypes();
      
      for(int i = 0;i< alAllProcessDefIds.size();i++)
      {
        ProcessTypesTable processType = (ProcessTypesTable)alAllProcessDefIds.get(i);
        
        sProcessDefId = processType.getSProcessTypeName();
        
        // Przenoszenie instancji ze strar wersji pakietu do nowej
        updateAllDefProcessesFromToVersion(sPkgId,sProcessDefId,iFromVersion,iToVersion);
      }    
    }
    catch(Exception e)
    {
      sysTaskLog.error("Exception: "+e.getMessage(),e);
      e.printStackTrace();
    }
    sysTaskLog.trace("updateAllProcessesFromToVersion finished");
  }

  /**
   * The map holds process definition ids as keys and, for each, the instance ids to move. Only
   * those instances change, not every instance of the old version.
   */
  public static void updateProcessesToVersion(Map<String, List<String>> processesMap, int toVersion) throws Exception {
    sysTaskLog.trace("updateProcessesFromToVersion");
    Session session = null;
    Transaction tx = null;
    
    try {
      for(String processDefId : processesMap.keySet()) {
        // The package id is resolved per definition, so one map can span several packages.
        String pkgId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
        List<String> processIds = processesMap.get(processDefId);
        String newProcDefName  = pkgId +"#"+ toVersion +"#"+ processDefId;            
        
        // A new session and transaction for each definition means earlier definitions stay
        // committed if a later one fails; only the current transaction is rolled back.
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
          
        // Pobranie id procesu
        String querry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = :name";
        SQLQuery sqlQuery = session.createSQLQuery(querry);
        sqlQuery.setString("name", newProcDefName);
        // Limiting to one row keeps uniqueResult from failing when several definitions share the
        // name.
        sqlQuery.setMaxResults(1);
        // The cast expects the driver to return the id column as a BigDecimal.
        BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();
        // When the target definition does not exist, the transaction is still committed, with no
        // changes.
        if(procDefId != null) {
          querry = "update processes set pdefname = :pdefname, " +
            "processdefinition = :processdefinition where id IN(:processIds)";
          sqlQuery = session.createSQLQuery(querry);
          sqlQuery.setString("pdefname", newProcDefName);
          sqlQuery.setBigDecimal("processdefinition", procDefId);
          // The same id list selects rows in all three tables: processes by id, assignments by
          // activityprocessid and activities by processid.
          sqlQuery.setParameterList("processIds", processIds);
          sqlQuery.executeUpdate();
          
          querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname " +
            "where activityprocessid IN (:activityprocessid)";
          sqlQuery = session.createSQLQuery(querry);
          sqlQuery.setString("activityprocessdefname", newProcDefName);
          sqlQuery.setParameterList("activityprocessid", processIds);
          sqlQuery.executeUpdate();
          
          querry = "update activities set pdefname = :pdefname where processid IN (:processid)";
          sqlQuery = session.createSQLQuery(querry);
          sqlQuery.setString("pdefname", newProcDefName);
          sqlQuery.setParameterList("processid", processIds);
          sqlQuery.executeUpdate();
        }
        tx.commit();
      }
    }
    catch (Exception e) {     
      sysTaskLog.error(e.getMessage(), e);
      try {
        if(tx != null)tx.rollback();
      }
      catch (HibernateException he) {
        sysTaskLog.error(he.getMessage(), he);
      }
      // Unlike the JDBC methods, failures reach the caller, wrapped in a plain Exception.
      throw new Exception(e);
    }
    sysTaskLog.trace("updateProcessesFromToVersion finished");
  }
  
  public static void updateAllProcessesToVersion(String packageId, String packageVersion,
      int toVersion) throws Exception {
    sysTaskLog.trace("updateAllProcessesToVersion");
    
    Session session = null;
    Transaction tx = null;
    
    try {
      // The process list comes from the XPDL of the old version. Only processes defined there are
      // migrated, and their instances are matched by name rather than by id.
      org.enhydra.shark.xpdl.elements.Package xpdlPackage = XpdlPackageManager.getInstance().getPackage(packageId, packageVersion);
      List<WorkflowProcess> processes = XpdlPackageManager.getInstance().getAllWorkflowProcessesForPackage(xpdlPackage);
      for(WorkflowProcess process : processes) {
        // E.g. packageId "pkg", packageVersion "2", toVersion 5 moves every "pkg#2#proc" row to
        // "pkg#5#proc".
        String newProcDefName  = packageId +"#"+ toVersion +"#"+ process.getId();            
        // One session and transaction per workflow process, with the same commit and rollback
        // behaviour as the map-based method above.
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
          
        // Pobranie id procesu
        String querry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = :name";
        SQLQuery sqlQuery = session.createSQLQuery(querry);
        sqlQuery.setString("name", newProcDefName);
        sqlQuery.setMaxResults(1);
        // A missing target definition skips the updates for this process only, and the loop moves
        // on.
        BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();
        if(procDefId != null) {
          String oldProcDefName = packageId +"#"+ packageVersion +"#"+ process.getId();
          // Here rows are matched by the old definition name instead of by instance ids, so every
          // instance of that process version is moved.
          querry = "update processes set pdefname = :pdefname, " +
            "processdefinition = :processdefinition where pdefname = :oldpdefname";
          sqlQuery = session.createSQLQuery(querry);
          sqlQuery.setString("pdefname", newProcDefName);
          sqlQuery.setBigDecimal("processdefinition", procDefId);
          sqlQuery.setString("oldpdefname", oldProcDefName);
          sqlQuery.executeUpdate();
          
          querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname " +
            "where activityprocessdefname = :oldactivityprocessdefname";
          sqlQuery = session.createSQLQuery(querry);
          sqlQuery.setString("activityprocessdefname", newProcDefName);
          sqlQuery.setString("oldactivityprocessdefname", oldProcDefName);
          sqlQuery.executeUpdate();
          
          querry = "update activities set pdefname = :pdefname where pdefname = :oldpdefname";
          sqlQuery = session.createSQLQuery(querry);
          sqlQuery.setString("pdefname", newProcDefName);
          sqlQuery.setString("oldpdefname", oldProcDefName);
          sqlQuery.executeUpdate();
        }
        tx.commit();
      }
    }
    catch (Exception e) {     
      sysTaskLog.error(e.getMessage(), e);
      try {
        if(tx != null)tx.rollback();
      }
      catch (HibernateException he) {
        sysTaskLog.error(he.getMessage(), he);
      }
      throw new Exception(e);
    }
    sysTaskLog.trace("updateProcessesFromToVersion finished");
  }
  
  // Zamykamy wszystki pakiety ktorych wywolanie nie powiodlo sie jest pomjin
  public static void closePackages(String sPkgId, int iFromVersion,int iToVersion)
  {
    sysTaskLog.trace("closePackages");
    try
    {
      
      // Próba połączenia
      PackageAdministration pa = Shark.getInstance().
        getAdminInterface().getPackageAdministration();

      String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
      // The scheduler's Shark user name is read from Shark's properties with double quotes
      // stripped. A missing property makes replaceAll fail, and the outer catch logs it.
      String username = Shark.getInstance().getProperties().
      getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]","");
    
      // The connect call is made before any closePackage call, as that user.
      pa.connect(username);
      
      
      // Zero means "use the default": from version 1, and up to the current version. E.g. 0, 0
      // with current "4" closes 1, 2 and 3; the current version is never closed because the bound
      // is exclusive.
      if(iFromVersion == 0)iFromVersion = 1;
      if(iToVersion == 0)iToVersion  = new Integer(sPkgVersion).intValue();
      
      for(int i= iFromVersion ; i< iToVersion; i++)
      {
        try
        {
          // Each version has its own try, so one refused close is logged and the loop goes on with
          // the next version.
          pa.closePackage(sPkgId,new Integer(i).toString());
          // The XPDL cache is refreshed after every successful close, not once at the end.
          pa.refreshXPDLCache();
          sysTaskLog.info("Package closed succesful: Package:"+sPkgId+" Version:"+ i);
        }
        catch (BaseException e)
        {
          sysTaskLog.error("Package close failed: Package:"+sPkgId+" Version:"+ i +" Exception:"+ e.getMessage(),e);
        }
        catch (PackageInUse e)
        {
          sysTaskLog.error("Package in use, close failed: Package:"+sPkgId+" Version:"+ i +" Exception:"+ e.getMessage(),e);
        }
        catch (PackageHasActiveProcesses e)
        {
          // Versions that still have running instances end up here; migrating their instances
          // first with the methods above lets the close go through.
          sysTaskLog.error("Package in use, close failed: Package:"+sPkgId+" Version:"+ i +" Exception:"+ e.getMessage(),e);
        }
      }
    }
    catch(Exception e)
    {
      sysTaskLog.error("Exception: "+e.getMessage(),e);
      e.printStackTrace();
    }
    sysTaskLog.trace("closePackages finished");
  }
    
  /**
   * Schedules one task, since the loop runs only for i = 0, and returns at once. "OK" is therefore
   * logged before the query runs.
   */
  public static void TestQuery(  )
  {
    try
    {
      
      for(int i=0;i<1;i++)
      {
        // Final copy of the loop index, so the anonymous task can use it in its log lines.
        final int fi = i;
        Timer timerProcessDeadLine = new Timer();
        // Delay in milliseconds: 1000 * 5 = 5000, so the task runs five seconds later on the
        // Timer's own thread.
        long lProcessDeadLineDelay = 1000 *  5;
        
        TimerTask task = new TimerTask() {
          
          public void run()
          {
            try
            {
              Connection fcon = null;
              try
              {
                fcon = DBManagement.ConnectToDB();
                
                String sQuerry = "Select * from activities";
                
                if(fcon.isClosed() == false)
                {
                  sysTaskLog.debug("Start query: "+fi);
                  
                  Date dt = new Date();
                  
                  ResultSet rs = null;
                  Statement st = null;
                  
                  st = fcon.createStatement();
                  
                  // Only the first row is fetched; the timing covers running the query and opening
                  // the result, not reading all rows.
                  rs = st.executeQuery(sQuerry);
                  if(rs.next())
                  {
                    
                  }
                  rs.close();
                  st.clearBatch();
                  st.close();
                  Date dtEnd = new Date();
                  
                  // The collection is requested after dtEnd is taken, so its time is not part of
                  // the logged duration.
                  Runtime.getRuntime().gc();
                  
                  // Logs the elapsed milliseconds together with the loop index, e.g. "Time: 0 :"
                  // followed by the duration.
                  sysTaskLog.debug("Time: "+ fi +" :"+ (dtEnd.getTime() - dt.getTime()));
                }
                
              }
              catch(Exception e)
              {
                sysTaskLog.error("Exception: "+e.getMessage(),e);
                e.printStackTrace();
              }
              finally
              {
                // The connection is closed even when the query failed.
                DBManagement.CloseConnection(fcon);              
              }
            }
            catch (Exception ex)
            {
              sysTaskLog.error("Exception: "+ex.getMessage(),ex);              
            }
          }
        };
        timerProcessDeadLine.schedule(task,lProcessDeadLineDelay);
      }
      sysTaskLog.debug("OK");
    }
    catch (Exception ex)
    {
      sysTaskLog.error("Exception: "+ex.getMessage(),ex);
    }
  }
  
  /**
   * Loading is left to XpdlPackageManager with the given URL. Every error is logged and swallowed,
   * so the caller cannot tell whether the load succeeded.
   */
  public static void loadPackage(String sUrl)
  {
    try
    {
      sysTaskLog.trace("loadPackage:"+sUrl);
      XpdlPackageManager.getInstance().loadPackage(sUrl);
      sysTaskLog.trace("loadPackage finished");
      
    }
    catch (PackageInvalid pi)
    {
       // An invalid package is logged with its cause as the message and the exception itself as
       // the throwable.
       sysTaskLog.error(pi.getCause(), pi);
    }
    catch (Exception e)
    {
      sysTaskLog.error("error in loadPackage:"+e.getMessage(),e);
    }
  }
}
