package com.talrarex.system.tools.external.users;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * Opens an XLS workbook as a database: jxl reads it, a private in-memory H2 database, ended
 * with the connection, serves the queries.
 */
public class ExcelConnector {

	/**
	 * The first sheet becomes a table named after the file name without .xls; its header
	 * texts, in upper case, name the columns, and the rows below the header are its rows.
	 */
	public static Connection getConnectionWithXLS(String sXlsPath)
			throws SQLException, IOException, BiffException {
		File file = new File(sXlsPath);
		String sTableName = file.getName().replaceFirst("(?i)\\.xls$", "").toUpperCase(Locale.ROOT);
		Workbook wb = Workbook.getWorkbook(file);
		Connection con = DriverManager.getConnection("jdbc:h2:mem:");
		try {
			copySheet(con, wb.getSheet(0), sTableName, true);
		} catch (SQLException e) {
			con.close();
			throw e;
		} finally {
			wb.close();
		}
		return con;
	}

	/**
	 * Creates the table sTableName from the sheet: the first row's texts name its text
	 * columns, the rows below are inserted, an empty cell as NULL.
	 */
	public static void copySheet(Connection con, Sheet sheet, String sTableName,
			boolean bUpperCaseHeaders) throws SQLException {
		StringBuilder sCreate = new StringBuilder("create table " + quote(sTableName) + " (");
		StringBuilder sInsert = new StringBuilder("insert into " + quote(sTableName) + " values (");
		for (int col = 0; col < sheet.getColumns(); col++) {
			String sHeader = sheet.getCell(col, 0).getContents();
			if (bUpperCaseHeaders) {
				sHeader = sHeader.toUpperCase(Locale.ROOT);
			}
			sCreate.append(col > 0 ? ", " : "").append(quote(sHeader)).append(" varchar");
			sInsert.append(col > 0 ? ", ?" : "?");
		}
		try (Statement st = con.createStatement()) {
			st.execute(sCreate.append(")").toString());
		}
		try (PreparedStatement st = con.prepareStatement(sInsert.append(")").toString())) {
			for (int row = 1; row < sheet.getRows(); row++) {
				for (int col = 0; col < sheet.getColumns(); col++) {
					String sValue = sheet.getCell(col, row).getContents();
					st.setString(col + 1, sValue.length() == 0 ? null : sValue);
				}
				st.executeUpdate();
			}
		}
	}

	private static String quote(String sName) {
		return "\"" + sName.replace("\"", "\"\"") + "\"";
	}
}
