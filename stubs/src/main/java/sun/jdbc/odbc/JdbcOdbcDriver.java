/*
 * Stand-in for the JDBC-ODBC bridge with Microsoft's Excel ODBC driver, gone from Java since 8
 * and Windows only. It accepts jdbc:odbc: URLs whose DBQ names an .xls workbook: each sheet is
 * a table "<sheet name>$" (a query names it [Sheet$]), its header texts as written are the
 * column names, empty cells are NULL. jxl reads the workbook; a private in-memory H2 database in
 * MSSQLServer mode, ended with the connection, serves the queries.
 */
package sun.jdbc.odbc;

import com.talrarex.system.tools.external.users.ExcelConnector;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

public class JdbcOdbcDriver implements Driver
{
  private static final Pattern DBQ = Pattern.compile("DBQ=([^;]*)", Pattern.CASE_INSENSITIVE);

  static
  {
    try
    {
      DriverManager.registerDriver(new JdbcOdbcDriver());
    }
    catch(SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    Matcher dbq = DBQ.matcher(url);
    if(!acceptsURL(url) || !dbq.find())
    {
      return null;
    }
    Connection con = DriverManager.getConnection("jdbc:h2:mem:;MODE=MSSQLServer");
    try
    {
      Workbook wb = Workbook.getWorkbook(new File(dbq.group(1)));
      try
      {
        for(Sheet sheet : wb.getSheets())
        {
          ExcelConnector.copySheet(con, sheet, sheet.getName() + "$", false);
        }
      }
      finally
      {
        wb.close();
      }
      return con;
    }
    catch(Exception e)
    {
      con.close();
      throw new SQLException("Cannot open " + dbq.group(1), e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:odbc:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
