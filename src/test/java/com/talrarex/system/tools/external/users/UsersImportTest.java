/*
 * Tests the import of users from XLS workbooks through three readers, ODBC, ExcelConnector and a
 * sheet index with explicit columns, and tests getColumnValues on its own. Each import reads the
 * same rows from rows, with its own login and symbol prefix, so the imports do not meet in the
 * engine or the database. assertImported then checks group membership through
 * UserGroupAdministration. It also checks the project tables by JDBC: numbers, units, positions,
 * role links and user links.
 */
package com.talrarex.system.tools.external.users;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.database.DBManagement;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UsersImportTest
{
  /**
   * The column headers the import reads, in sheet order; the columns test passes them joined by
   * tabs.
   */
  private static final String[] HEADERS = {"Imie", "Nazwisko", "Login", "Haslo", "Email", "Nr", "Grupy",
    "Nazwa stanowiska", "Symbol stanowiska", "Symbol stanowiska nadrzednego", "Rola",
    "Nazwa jednostki organizacyjnej", "Symbol jednostki organizacyjnej", "Symbol jednostki nadrzednej",
    "Symbol stanowiska kierowniczego"};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

  // Writes a workbook whose sheets are named Arkusz1, Arkusz2, ...
  private String xls(String name, String[][]... sheets) throws Exception
  {
    // The file is name.xls in the temporary folder; the file name matters to the ExcelConnector
    // test.
    File file = new File(folder.getRoot(), name + ".xls");
    WritableWorkbook wb = Workbook.createWorkbook(file);
    for(int s = 0; s < sheets.length; s++)
    {
      WritableSheet sheet = wb.createSheet("Arkusz" + (s + 1), s);
      for(int row = 0; row < sheets[s].length; row++)
      {
        for(int col = 0; col < sheets[s][row].length; col++)
        {
          // Every cell is written as a Label, so numbers such as 100 are stored as text.
          sheet.addCell(new Label(col, row, sheets[s][row][col]));
        }
      }
    }
    // The workbook reaches the file on write, and close releases it before the import opens it.
    wb.write();
    wb.close();
    return file.getPath();
  }

  // The same rows for each reader, their logins and symbols prefixed with p.
  private static String[][] rows(String p)
  {
    // Row order matters: later rows for the same login or position change what earlier rows made.
    // Parent references such as za and kie differ in case from the symbols ZA and KIE.
    return new String[][] {
      HEADERS,
      // Unit ZA and position DYR are their own parents; ZA's director is DYR.
      {"Jan", "Kowalski", p + "jan", "h1", "jan@x", "100", p + "G1;" + p + "G2", "Dyrektor", p + "DYR", p + "DYR",
        p + "R1;" + p + "R2", "Zarzad", p + "ZA", p + "za", p + "DYR"},
      {"Anna", "Nowak", p + "anna", "h2", "anna@x", "200", p + "G2", "Kierownik", p + "KIE", p + "kie",
        p + "R1", "Dzial", p + "DZ", p + "ZA", p + "DYR"},
      // Jan again: number changed, a group added, R1 of DYR not linked twice.
      {"Jan", "Kowalski", p + "jan", "", "jan2@x", "101", p + "G3", "Dyrektor", p + "DYR", p + "DYR",
        p + "R1", "Zarzad", p + "ZA", p + "ZA", p + "DYR"},
      // Piotr takes Anna's position.
      {"Piotr", "Lis", p + "piotr", "h3", "piotr@x", "300", p + "G1", "Kierownik", p + "KIE", p + "KIE",
        p + "R1", "Dzial", p + "DZ", p + "ZA", p + "DYR"},
      // No login: skipped.
      {"Bez", "Loginu", "", "", "", "400", "", "Nikt", p + "NONE", p + "NONE", p + "R9", "Brak", p + "NONE", p + "NONE", p + "NONE"},
      // Empty parent unit, director, parent position and role: none is made or linked.
      {"Ewa", "Wrona", p + "ewa", "h4", "ewa@x", "500", p + "G1", "Referent", p + "REF", "", "", "Biuro", p + "BI", "", ""},
    };
  }

  private static String value(String query) throws Exception
  {
    try(Connection con = DBManagement.ConnectToDB(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /**
   * The column and the symbol are pasted into the SQL as given.
   */
  private static String unit(String column, String symbol) throws Exception
  {
    return value("select " + column + " from organizationalunits where organizationalUnitSymbol = '" + symbol + "'");
  }

  private static String position(String column, String symbol) throws Exception
  {
    return value("select " + column + " from positions where positionSymbol = '" + symbol + "'");
  }

  private void assertImported(String p) throws Exception
  {
    // Jan's groups from both of his rows add up: G1 and G2 from the first, G3 from the second.
    assertTrue(uga.doesUserBelongToGroup(p + "G1", p + "jan"));
    assertTrue(uga.doesUserBelongToGroup(p + "G2", p + "jan"));
    assertTrue(uga.doesUserBelongToGroup(p + "G3", p + "jan"));
    assertTrue(uga.doesUserBelongToGroup(p + "G2", p + "anna"));
    assertFalse(uga.doesUserBelongToGroup(p + "G1", p + "anna"));
    assertTrue(uga.doesGroupExist(p + "G3"));

    // Jan's second row changes his number to 101 in the same row; a second row for him would make
    // the count 2.
    assertEquals("101", value("select userNumber from usernumbers where userId = '" + p + "jan'"));
    assertEquals("1", value("select count(*) from usernumbers where userId = '" + p + "jan'"));
    assertEquals("200", value("select userNumber from usernumbers where userId = '" + p + "anna'"));

    String za = unit("id", p + "ZA");
    String dz = unit("id", p + "DZ");
    String dyr = position("id", p + "DYR");
    String kie = position("id", p + "KIE");
    // za and ZA refer to one unit, so there is a single row whatever the case, and ZA is its own
    // parent.
    assertEquals("1", value("select count(*) from organizationalunits where lower(organizationalUnitSymbol) = lower('" + p + "za')"));
    assertEquals(za, unit("higherOrganizationalUnitId", p + "ZA"));
    assertEquals(dyr, unit("directorPositionId", p + "ZA"));
    assertEquals("Zarzad", unit("organizationalUnitName", p + "ZA"));
    assertEquals(za, unit("higherOrganizationalUnitId", p + "DZ"));

    // KIE, referenced as both kie and KIE, also gives one row.
    assertEquals("1", value("select count(*) from positions where lower(positionSymbol) = lower('" + p + "kie')"));
    assertEquals(dyr, position("higherPositionId", p + "DYR"));
    assertEquals(za, position("organizationalUnitId", p + "DYR"));
    assertEquals("Dyrektor", position("positionName", p + "DYR"));
    assertEquals(kie, position("higherPositionId", p + "KIE"));
    assertEquals(dz, position("organizationalUnitId", p + "KIE"));

    // R1 of DYR appears in both of Jan's rows yet is linked once.
    assertEquals("1", value("select count(*) from positionroles where roleId = '" + p + "R1' and positionId = '" + dyr + "'"));
    assertEquals("1", value("select count(*) from positionroles where roleId = '" + p + "R2' and positionId = '" + dyr + "'"));
    assertEquals("1", value("select count(*) from positionroles where roleId = '" + p + "R1' and positionId = '" + kie + "'"));

    // Piotr's row replaces Anna on KIE, leaving one link.
    assertEquals(p + "jan", value("select userId from userpositions where positionId = '" + dyr + "'"));
    assertEquals(p + "piotr", value("select userId from userpositions where positionId = '" + kie + "'"));
    assertEquals("1", value("select count(*) from userpositions where positionId = '" + kie + "'"));

    // The row without a login creates no unit or position. Ewa's empty parent, director, parent
    // position and role leave nulls and no role link.
    assertNull(unit("id", p + "NONE"));
    assertNull(unit("higherOrganizationalUnitId", p + "BI"));
    assertNull(unit("directorPositionId", p + "BI"));
    assertNull(position("higherPositionId", p + "REF"));
    assertEquals("0", value("select count(*) from positionroles where positionId = '" + position("id", p + "REF") + "'"));
    assertNull(position("id", p + "NONE"));
  }

  @Test
  public void importsThroughOdbc() throws Exception
  {
    UsersImport.ImportUsersFromXLSByOdbc(xls("odbc", rows("o_")));
    assertImported("o_");
  }

  @Test
  public void importsThroughExcelConnector() throws Exception
  {
    // The second argument, unix, is the file name without .xls, which is the table name
    // ExcelConnector gives the sheet.
    UsersImport.ImportUsersFromXLSUnix(xls("unix", rows("u_")), "unix");
    assertImported("u_");
  }

  @Test
  public void importsTheGivenSheetWithColumns() throws Exception
  {
    // Sheet 0 holds an x_ row and index 1 picks the c_ sheet, so a missing x_jan shows that sheet
    // 0 was not read.
    String[][] otherSheet = {HEADERS, rows("x_")[1]};
    UsersImport.ImportUsersFromXLSWithColumns(xls("columns", otherSheet, rows("c_")), String.join("\t", HEADERS), 1);
    assertImported("c_");
    assertFalse(uga.doesUserExist("x_jan"));
  }

  @Test
  public void getColumnValuesReadsUnderEachHeader() throws Exception
  {
    String path = xls("values", new String[][] {{"Login", "Nr"}, {"a", "1"}, {"b", "2"}});
    // The headers are asked for in a different order from the sheet's; each maps to its column's
    // values below the header.
    HashMap<String, String[]> values = UsersImport.getColumnValues(path, new String[] {"Nr", "Login", "Rola"}, 0);
    assertArrayEquals(new String[] {"1", "2"}, values.get("Nr"));
    assertArrayEquals(new String[] {"a", "b"}, values.get("Login"));
    // A header absent from the sheet is still a key, with null as its value.
    assertTrue(values.containsKey("Rola"));
    assertNull(values.get("Rola"));
  }
}
