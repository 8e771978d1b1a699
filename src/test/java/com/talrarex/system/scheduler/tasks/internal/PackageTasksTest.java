/*
 * Tests PackageTasks against the workflow engine and its database. Each test writes process
 * instances and processdefinitions rows by plain JDBC, loads XPDL packages written to temporary
 * files, calls one PackageTasks method, then reads the columns back. Instance definition names
 * follow package#version#process, as in ft#1#proc. Each test uses its own names, so rows and
 * packages from other tests do not match its checks. The PackageTasks log is captured per test by
 * an appender added before the test and removed after it.
 */
package com.talrarex.system.scheduler.tasks.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.database.DBManagement;
import com.talrarex.util.XpdlPackageManager;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageTasksTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Receives what PackageTasks.sysTaskLog writes while the appender is attached; the tests search
   * it for text.
   */
  private final StringWriter log = new StringWriter();
  private final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
  private final PackageAdministration pa = Shark.getInstance().getAdminInterface().getPackageAdministration();

  @Before
  public void captureLog()
  {
    PackageTasks.sysTaskLog.addAppender(appender);
  }

  @After
  public void releaseLog()
  {
    PackageTasks.sysTaskLog.removeAppender(appender);
  }

  /**
   * Runs the statements in order over one connection, which try-with-resources closes.
   */
  private static void sql(String... statements) throws Exception
  {
    try(Connection con = DBManagement.ConnectToDB(); Statement st = con.createStatement())
    {
      for(String s : statements)
      {
        st.execute(s);
      }
    }
  }

  /**
   * Returns the first column of the first row, or null when no row matches, so an expected null
   * also passes when the row is absent.
   */
  private static String value(String query) throws Exception
  {
    try(Connection con = DBManagement.ConnectToDB(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  // One process instance with an activity and an assignment, all named pdefname.
  private static void instance(String id, String pdefname) throws Exception
  {
    // The last column of the processes row is processdefinition, left null; the activity and
    // assignment ids get the prefixes a and s.
    sql("insert into processes values ('" + id + "', '" + pdefname + "', null)",
      "insert into activities values ('a" + id + "', '" + id + "', '" + pdefname + "')",
      "insert into assignmentstable values ('s" + id + "', '" + id + "', '" + pdefname + "')");
  }

  /**
   * Checks the name in all three tables and the processdefinition link, so a move must update each
   * of them.
   */
  private static void assertInstance(String id, String pdefname, String processdefinition) throws Exception
  {
    assertEquals(pdefname, value("select pdefname from processes where id = '" + id + "'"));
    assertEquals(processdefinition, value("select processdefinition from processes where id = '" + id + "'"));
    assertEquals(pdefname, value("select pdefname from activities where processid = '" + id + "'"));
    assertEquals(pdefname, value("select activityprocessdefname from assignmentstable where activityprocessid = '" + id + "'"));
  }

  private String xpdl(String content) throws Exception
  {
    // A fresh file for each call, removed with the folder after the test.
    File file = folder.newFile();
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    return file.getPath();
  }

  // Loads a package defining the given processes as its next version.
  private void load(String pkgId, String... processIds) throws Exception
  {
    StringBuilder processes = new StringBuilder();
    for(String id : processIds)
    {
      // Each process is empty, with the same Id and Name.
      processes.append("<WorkflowProcess Id=\"" + id + "\" Name=\"" + id + "\"/>");
    }
    // A minimal XPDL 1.0 package; loading it twice with one Id gives versions 1 and 2.
    PackageTasks.loadPackage(xpdl("<Package xmlns=\"http://www.wfmc.org/2002/XPDL1.0\" Id=\"" + pkgId
      + "\"><WorkflowProcesses>" + processes + "</WorkflowProcesses></Package>"));
  }

  @Test
  public void fromToVersionMovesOlderVersionsOntoTheTargetDefinition() throws Exception
  {
    // oid 101 is the target definition: version 3 of proc in package ft.
    sql("insert into processdefinitions values (101, 'ft#3#proc')");
    instance("ft1", "ft#1#proc");
    instance("ft2", "ft#2#proc");
    instance("ft3", "ft#3#proc");
    instance("other", "ft#1#otherproc");

    // Versions 1 to 3: ft1 and ft2 move onto ft#3#proc and get processdefinition 101. ft3, already
    // on the target, keeps null, and other, a different process, is untouched.
    PackageTasks.updateAllDefProcessesFromToVersion("ft", "proc", 1, 3);

    assertInstance("ft1", "ft#3#proc", "101");
    assertInstance("ft2", "ft#3#proc", "101");
    assertInstance("ft3", "ft#3#proc", null);
    assertInstance("other", "ft#1#otherproc", null);

    // No definition ft#4#proc: nothing moves.
    PackageTasks.updateAllDefProcessesFromToVersion("ft", "proc", 1, 4);
    assertInstance("ft1", "ft#3#proc", "101");
    assertInstance("ft3", "ft#3#proc", null);
  }

  @Test
  public void fromToVersionMovesEveryProcessType() throws Exception
  {
    // Both process types are listed, so updateAllProcessesFromToVersion moves each of them: allA
    // to 201 and allB to 202.
    sql("insert into processtypes (sProcessTypeName) values ('allA'), ('allB')",
      "insert into processdefinitions values (201, 'all#2#allA'), (202, 'all#2#allB')");
    instance("all1", "all#1#allA");
    instance("all2", "all#1#allB");

    PackageTasks.updateAllProcessesFromToVersion("all", 1, 2);

    assertInstance("all1", "all#2#allA", "201");
    assertInstance("all2", "all#2#allB", "202");
  }

  @Test
  public void testQueryLogsTheTimeOfOneQuery() throws Exception
  {
    PackageTasks.TestQuery();
    // Waits up to about 10 s (100 tries of 100 ms) for the line, so output written after TestQuery
    // returns is still seen.
    for(int i = 0; i < 100 && !log.toString().contains("Time: 0 :"); i++)
    {
      Thread.sleep(100);
    }
    // (?s) lets the dot cross lines; the time must be digits after "Time: 0 :".
    assertTrue(log.toString(), log.toString().matches("(?s).*Time: 0 :\\d+.*"));
  }

  @Test
  public void loadPackageOpensTheNextVersionAndLogsAnInvalidFile() throws Exception
  {
    load("load", "loadp");
    load("load", "loadp");
    assertEquals("2", pa.getCurrentPackageVersion("load"));

    // One element that is not a Package, and one text that is not XML: neither raises an
    // exception, the version stays 2, and an ERROR line is logged.
    PackageTasks.loadPackage(xpdl("<NotAPackage Id=\"load\"/>"));
    PackageTasks.loadPackage(xpdl("not xml"));
    assertEquals("2", pa.getCurrentPackageVersion("load"));
    assertTrue(log.toString(), log.toString().contains("ERROR"));
  }

  @Test
  public void closePackagesClosesOlderVersionsAndGoesOnPastAFailure() throws Exception
  {
    load("close", "closep");
    load("close", "closep");
    load("close", "closep");
    // Three versions are open; closing 1 to 2 removes version 1 and leaves version 2 and the
    // current version 3.
    PackageTasks.closePackages("close", 1, 2);
    assertNull(pa.getPackage("close", "1"));
    assertNotNull(pa.getPackage("close", "2"));

    // 0 and 0: from version 1, which is no longer open, up to the current version.
    PackageTasks.closePackages("close", 0, 0);
    // The failure on version 1 is logged and the loop still closes version 2, while the current
    // version 3 stays.
    assertTrue(log.toString(), log.toString().contains("Package close failed: Package:close Version:1"));
    assertNull(pa.getPackage("close", "2"));
    assertEquals("3", pa.getCurrentPackageVersion("close"));
  }

  @Test
  public void fromVersionMovesInstancesToTheCurrentVersion() throws Exception
  {
    load("cur", "curA", "curB");
    load("cur", "curA", "curB");
    // Only curB is a process type, which decides what updateAllProcessesFromVersion moves.
    sql("insert into processtypes (sProcessTypeName) values ('curB')",
      "insert into processdefinitions values (301, 'cur#2#curA'), (302, 'cur#2#curB')");
    instance("cur1", "cur#1#curA");
    instance("cur2", "cur#1#curB");

    // By process: only curA instances move, so cur1 goes to the current version 2 with 301 and
    // cur2 stays.
    PackageTasks.updateAllDefProcessesFromVersion("cur", "curA", 1);
    assertInstance("cur1", "cur#2#curA", "301");
    assertInstance("cur2", "cur#1#curB", null);

    // By process type: curB is listed, so cur2 now moves to 302.
    PackageTasks.updateAllProcessesFromVersion("cur", 1);
    assertInstance("cur2", "cur#2#curB", "302");
  }

  @Test
  public void processesToVersionMovesOnlyTheListedInstances() throws Exception
  {
    load("sel", "selp");
    load("sel", "selp");
    sql("insert into processdefinitions values (401, 'sel#2#selp')");
    instance("sel1", "sel#1#selp");
    instance("sel2", "sel#1#selp");

    // Maps a process id to the instance ids to move; only sel1 is listed, so sel2 stays on version
    // 1.
    PackageTasks.updateProcessesToVersion(Collections.singletonMap("selp", Arrays.asList("sel1")), 2);

    assertInstance("sel1", "sel#2#selp", "401");
    assertInstance("sel2", "sel#1#selp", null);
  }

  @Test
  public void allProcessesToVersionMovesTheInstancesOfThatVersion() throws Exception
  {
    load("ver", "verA", "verB");
    load("ver", "verA", "verB");
    sql("insert into processdefinitions values (501, 'ver#2#verA'), (502, 'ver#2#verB')");
    instance("ver1", "ver#1#verA");
    instance("ver2", "ver#1#verB");

    // The source version is given as text and the target as a number; the instances of both
    // processes move.
    PackageTasks.updateAllProcessesToVersion("ver", "1", 2);

    assertInstance("ver1", "ver#2#verA", "501");
    assertInstance("ver2", "ver#2#verB", "502");
    // The current version of ver defines verB, so the lookup returns that package.
    assertEquals("ver", XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId("verB"));
  }
}
