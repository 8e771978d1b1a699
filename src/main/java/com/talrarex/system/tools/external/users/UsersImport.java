/*
 * Imports users and their organisational data from an XLS spreadsheet into the Shark workflow
 * engine's user and group store and into application tables reached through DBManagement. Three
 * entry points read the sheet in different ways: through the JDBC-ODBC bridge with a fixed column
 * query, through a connection from ExcelConnector with every column keyed by its reported name, or
 * through jxl with header texts supplied by the caller. Each entry point then applies the same
 * steps to every row, in this order: create or update the Shark user and groups, upsert the user
 * number, upsert the organisational unit with its parent and director position, upsert the
 * position with its parent, unit and roles, and finally bind the user to that position. The order
 * matters because the position stores the id of the unit saved earlier in the same row, and the
 * user link needs the id of the saved position. Each row runs in its own try block, so a failing
 * row is printed and skipped while later rows continue.
 */
package com.talrarex.system.tools.external.users;

import com.talrarex.database.DBManagement;
import com.talrarex.database.OrganizationalUnitsTable;
import com.talrarex.database.PositionRoleTable;
import com.talrarex.database.PositionsTable;
import com.talrarex.database.UserNumberTable;
import com.talrarex.database.UserPositionTable;
import com.talrarex.util.Tools;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

/**
 * Has only static members; the logger below is shared by all three import paths.
 */
public class UsersImport {
	private static final String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
	
	/**
	 * Receives per-row progress messages from every import path, while group creation is printed
	 * to standard output instead.
	 */
	public static Logger sysTaskLog = Logger.getLogger(UsersImport.class);

	/**
	 * Reads the sheet Arkusz1 of the workbook at sXlsPath through the ODBC spreadsheet driver and
	 * applies every row. Values come straight from the result set and can be null, which is why
	 * each field has its own null fallback. Failures are reported only through stack traces and
	 * the log, never to the caller.
	 */
	public static void ImportUsersFromXLSByOdbc(String sXlsPath) {

		
		
		// Fetched once and reused for every row; all user and group changes below go through this
		// Shark administration interface.
		UserGroupAdministration uga = Shark
				.getInstance().getAdminInterface().getUserGroupAdministration();
	

		try {

			// If the driver class cannot be loaded, the error is logged and execution continues,
			// so the later getConnection call fails and the outer catch prints it.
			Class.forName(DRIVER_NAME);

		} catch (ClassNotFoundException e1) {
			sysTaskLog.error(e1.getMessage(), e1);
			e1.printStackTrace();
		}

		Connection con = null;
		// Columns are selected by their quoted header text, so the first row of the sheet must
		// carry exactly these fifteen headers for the query to run.
		String sQuery = "select \"Imie\", \"Nazwisko\", \"Login\", \"Haslo\", \"Email\", \"Nr\", \"Grupy\", \"Nazwa stanowiska\", \"Symbol stanowiska\", \"Symbol stanowiska nadrzednego\", \"Rola\", \"Nazwa jednostki organizacyjnej\", \"Symbol jednostki organizacyjnej\", \"Symbol jednostki nadrzednej\", \"Symbol stanowiska kierowniczego\" from [Arkusz1$]";
		// The path is inserted into the connection string unchanged.
		String DATABASE_URL = "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls)};DBQ=" + sXlsPath
				+ ";DriverID=22;READONLY=false";

		// One DBManagement instance serves every row of this import.
		DBManagement oDBM = new DBManagement();
		try {
			Properties info = new Properties();
			info.put("charSet","utf-8");
			con = DriverManager.getConnection(DATABASE_URL, info);
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sQuery);

			// Each iteration handles one spreadsheet row. The inner try means an exception is
			// printed and the loop moves on to the next row, while steps already finished for the
			// failing row are not undone here.
			while (rs.next()) {
				try {
					String sUser = rs.getString("Login");
					String sGroups = rs.getString("Grupy");
					// Defaults to a single empty name so asGroups[0] is always defined; with a
					// blank Grupy cell a new user is created with group "".
					String[] asGroups = {""};
					if (sGroups != null
							&& sGroups.compareToIgnoreCase("") != 0) {
						// Names are split on ';' without trimming, so "A; B" yields "A" and " B".
						// Each missing group is created with its name passed as both arguments.
						asGroups = sGroups.split(";");

						for (int i = 0; i < asGroups.length; i++) {
							if (!uga.doesGroupExist(asGroups[i])) {
								uga.createGroup(asGroups[i], asGroups[i]);
								System.out.println("Grupa " + asGroups[i]
										+ " została utworzona");
							}

						}
					}
					// A missing or blank password becomes "". For a new user that empty string
					// becomes the password; for an existing user it means keep the stored one.
					String sPassword = rs.getString("Haslo");
					if (sPassword == null
							|| sPassword.compareToIgnoreCase("") == 0) {
						sPassword = "";
					}
					String sName = rs.getString("Imie");
					if (sName == null) {
						sName = "";
					}
					String sFamilyName = rs.getString("Nazwisko");
					if (sFamilyName == null) {
						sFamilyName = "";
					}
					String sEmail = rs.getString("Email");
					if (sEmail == null) {
						// Only a null email is replaced by the literal "test"; an empty string
						// stays empty.
						sEmail = "test";
					}

					// Rows without a login are skipped entirely, including their unit and position
					// data, because every later step sits inside this branch.
					if (!Tools.isNullOrEmpty(sUser)) {
						//uzytkownik (do)dodanie
						if (!uga.doesUserExist(sUser)) {
							// The first group goes to createUser and the rest are added
							// afterwards, so groups "A;B;C" create the user in A and then add B
							// and C.
							uga.createUser(asGroups[0], sUser, sPassword,
									sName, sFamilyName, sEmail);
							for (int i = 1; i < asGroups.length; i++) {
								uga.addUserToGroup(asGroups[i], sUser);
							}
							
							sysTaskLog.info("Dodano użytkownika: "+sUser);
						} else {
							//uzytkownik (do)zmiana danych
							uga.updateUser(sUser, sName, sFamilyName, sEmail);
							// Only a non-empty password overwrites the stored one, so re-importing
							// a sheet with blank passwords leaves existing passwords as they are.
							if (sPassword != null
									&& sPassword.compareToIgnoreCase("") != 0) {
								uga.setPassword(sUser, sPassword);
							}

							// Groups are only added, never removed: a user already in group X
							// keeps it even when the row no longer lists X.
							for (int i = 0; i < asGroups.length; i++) {
								if (!uga.doesUserBelongToGroup(asGroups[i],
										sUser)) {
									uga.addUserToGroup(asGroups[i], sUser);
								}
							}
							sysTaskLog.info("Użytkownik "+sUser+" już istnieje - dane zaktualizowane");
						}
						
						if(uga.doesUserExist(sUser)) {
							//numer uzytkonika
							String sUserNumber = rs.getString("Nr");
							// The number is kept in an application table keyed by login; a
							// non-empty Nr either inserts a new record or overwrites the number of
							// the existing one.
							if(sUserNumber != null && sUserNumber.compareToIgnoreCase("")!=0) {
								UserNumberTable oUserNumberTable = null;
								oUserNumberTable =oDBM.getUserNumberByUserId(sUser);
								if(oUserNumberTable == null)
								{
									//dodanie
									oUserNumberTable = new UserNumberTable(sUser, sUserNumber);
									oDBM.addUserNumber(oUserNumberTable);
									sysTaskLog.info("Dodano numer użytkownika "+ sUser+ " : " + sUserNumber);
								}
								else
								{
									//zmiana
									oUserNumberTable.setUserNumber(sUserNumber);
									oDBM.changeUserNumber(oUserNumberTable);
									sysTaskLog.info("Zmieniono numer użytkownika "+ sUser+ " : " + sUserNumber);
								}
							}
						}
						
						
						//pobranie jednostki
						//czy jednostka juz istnieje?
						//jak nie to dodac
						//jak tak to zaktualizowac dane
						
						String sOrganizationalUnitSymbol = rs.getString("Symbol jednostki organizacyjnej");
						OrganizationalUnitsTable oOrganizationalUnitsTable = null;
						// This flag decides at the end whether the unit is updated or inserted; it
						// starts true and is cleared only when the symbol is not found.
						boolean bOrganizationalUnitExist = true;
						// Unit handling runs only for a non-empty symbol; otherwise
						// oOrganizationalUnitsTable stays null and the position later gets no unit
						// link.
						if(sOrganizationalUnitSymbol !=null && sOrganizationalUnitSymbol.compareToIgnoreCase("")!=0) {
							oOrganizationalUnitsTable = oDBM.getOrganizationalUnitBySymbol(sOrganizationalUnitSymbol);
							
							if(oOrganizationalUnitsTable==null)
							{
								//dodanie
								bOrganizationalUnitExist=false;
								oOrganizationalUnitsTable = new OrganizationalUnitsTable();
								oOrganizationalUnitsTable.setOrganizationalUnitSymbol(sOrganizationalUnitSymbol);
								sysTaskLog.info("Dodawanie nowej jednostki organizacyjnej: "+ sOrganizationalUnitSymbol);
							}
								// The name cell always overwrites the stored name, so a blank cell
								// empties the name of an existing unit.
								String sOrganizationalUnitName = rs.getString("Nazwa jednostki organizacyjnej");
								if(sOrganizationalUnitName != null) {
									oOrganizationalUnitsTable.setOrganizationalUnitName(sOrganizationalUnitName);
								}
								else {
									oOrganizationalUnitsTable.setOrganizationalUnitName("");
								}
								
								String sHigherOrganizationalUnitSymbol = rs.getString("Symbol jednostki nadrzednej");
								// Only a null parent symbol skips this step. The parent must be
								// resolved, and inserted if unknown, before the unit is saved,
								// because the unit stores the parent's id.
								if(sHigherOrganizationalUnitSymbol!=null) {
									OrganizationalUnitsTable oHigherOrganizationalUnit = oDBM.getOrganizationalUnitBySymbol(sHigherOrganizationalUnitSymbol);
									if(oHigherOrganizationalUnit==null) {
										//dodanie
										if (sHigherOrganizationalUnitSymbol
												.compareToIgnoreCase(sOrganizationalUnitSymbol) == 0) {
											// A unit named as its own parent is inserted right
											// here and the flag is set to true, so the final step
											// updates it instead of inserting it a second time.
											// Example: unit "DZ" with parent "dz", neither known:
											// the unit is added here, receives its own id as
											// parent id, and is then saved with
											// changeOrganizationalUnit.
											oHigherOrganizationalUnit = oOrganizationalUnitsTable;
											bOrganizationalUnitExist = true;
										} else {
											// Any other unknown parent is inserted as a
											// placeholder with just its symbol and an empty name;
											// a later row for that symbol fills in the rest.
											oHigherOrganizationalUnit = new OrganizationalUnitsTable();
											oHigherOrganizationalUnit
													.setOrganizationalUnitSymbol(sHigherOrganizationalUnitSymbol);
											oHigherOrganizationalUnit
													.setOrganizationalUnitName("");
										}
										oDBM.addOrganizationalUnit(oHigherOrganizationalUnit);
										sysTaskLog.info("Brak jednostki nadrzednej. Dodano: "+sHigherOrganizationalUnitSymbol );
										if (sHigherOrganizationalUnitSymbol
												.compareToIgnoreCase(sOrganizationalUnitSymbol) == 0) {
											oOrganizationalUnitsTable = oHigherOrganizationalUnit;
											sysTaskLog.info("Jednostka nadrzedna rowna obecnej.");
										}
									}
									
									// getId() is dereferenced directly, so the parent must carry
									// an id here, either from the lookup or from the
									// addOrganizationalUnit call above.
									Long nId = oHigherOrganizationalUnit.getId();
									oOrganizationalUnitsTable
											.setHigherOrganizationalUnitId(nId.toString());
								}
								
								
								String sDirectorPositionSymbol = rs.getString("Symbol stanowiska kierowniczego");
								// The director position is resolved like a parent: an unknown
								// symbol is inserted as a position with an empty name, and only
								// its id is stored on the unit.
								if(sDirectorPositionSymbol!=null) {
									PositionsTable oPositionTable = oDBM.getPositionBySymbol(sDirectorPositionSymbol);
									if(oPositionTable==null) {
										
										//dodanie
										oPositionTable = new PositionsTable();
										oPositionTable.setPositionSymbol(sDirectorPositionSymbol);
										oPositionTable.setPositionName("");
										oDBM.addPosition(oPositionTable);
										sysTaskLog.info("Brak podanego stanowiska kierowniczego. Dodano stanowisko: "+sDirectorPositionSymbol);
										
										
									}
									
									oOrganizationalUnitsTable.setDirectorPositionId(oPositionTable.getId().toString());
								}
								
								// The save comes last, so the name, parent id and director id set
								// above are written by one update or one insert.
								if(bOrganizationalUnitExist) {
									oDBM.changeOrganizationalUnit(oOrganizationalUnitsTable);
									sysTaskLog.info("Zmieniono dane jednostki organizacyjnej: "+sOrganizationalUnitSymbol);
								}
								else {
									oDBM.addOrganizationalUnit(oOrganizationalUnitsTable);
									sysTaskLog.info("Dodano nowa jednostke organizacyjna: "+sOrganizationalUnitSymbol );
								}
								
								
						}
						
						
						//pobranie stanowisko
						//czy istnieje stanowisko?
						//jak tak - zmiana danych
						//jak nie - dodanie
						//dopisanie do stanowiska jednostki
						String sPositionSymbol = rs.getString("Symbol stanowiska");
						PositionsTable oPositionsTable = null;
						// Same update-or-insert flag as for the unit, cleared only when the symbol
						// is not found.
						boolean bPositionExist = true;
						// When the position symbol is empty, oPositionsTable stays null, so no
						// roles and no user-position link are written for this row.
						if(sPositionSymbol != null && sPositionSymbol.compareToIgnoreCase("")!=0) {
							oPositionsTable = oDBM.getPositionBySymbol(sPositionSymbol);
							
							if(oPositionsTable==null) {
								//dodanie 
								bPositionExist =false;
								oPositionsTable = new PositionsTable();
								oPositionsTable.setPositionSymbol(sPositionSymbol);
								sysTaskLog.info("Dodawanie nowego stanowiska: "+sPositionSymbol);
							}
							
							// A blank name cell empties the name of an existing position, just as
							// for units.
							String sPositionsName = rs.getString("Nazwa stanowiska");
							if(sPositionsName !=null) {
								oPositionsTable.setPositionName(sPositionsName);
							}
							else {
								oPositionsTable.setPositionName("");
							}
							
							
							String sHigherPositionsSymbol = rs.getString("Symbol stanowiska nadrzednego");
							// Only null skips the parent position. An unknown parent is inserted
							// first, either as this position itself when the symbols match
							// ignoring case (the flag is then set so the final save updates rather
							// than inserts twice) or as a placeholder with an empty name.
							if(sHigherPositionsSymbol != null) {
								PositionsTable oHigherPositions = oDBM.getPositionBySymbol(sHigherPositionsSymbol);
								
								if(oHigherPositions==null) {
									//dodanie 
									if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol)==0) {
										oHigherPositions = oPositionsTable;
										bPositionExist = true;
									}
									else {
										oHigherPositions = new PositionsTable();
										oHigherPositions.setPositionSymbol(sHigherPositionsSymbol);
										oHigherPositions.setPositionName("");
									}
									oDBM.addPosition(oHigherPositions);
									sysTaskLog.info("Brak podanego stanowiska nadrzednego. Dodanie stanowiska: "+sHigherPositionsSymbol);
									if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol)==0) {
										oPositionsTable = oHigherPositions;
										sysTaskLog.info("Stanowisko nadrzedne rowne obecnemu.");
									}
								}
								
								// The parent must carry an id here, either from the lookup or from
								// addPosition above.
								Long nId = oHigherPositions.getId();
								oPositionsTable.setHigherPositionId(nId.toString());
							}
							
							
							// Links the position to the unit of the same row, so the unit step
							// must have run and saved first; the unit's id is read directly and
							// must be set.
							if(oOrganizationalUnitsTable!=null) {
								oPositionsTable.setOrganizationalUnitId(oOrganizationalUnitsTable.getId().toString());
								sysTaskLog.info("Powiazano jednostke : "+sOrganizationalUnitSymbol+" ze stanowiskiem: "+sPositionSymbol);
							}
							
							// Written in one save after the name, parent id and unit id are all
							// set.
							if(bPositionExist) {
								oDBM.changePosition(oPositionsTable);
								sysTaskLog.info("Zmieniono dane stanowiska: "+sPositionSymbol);
							}
							else {
								oDBM.addPosition(oPositionsTable);
								sysTaskLog.info("Dodano nowe stanowisko: "+sPositionSymbol);
							}
							
						   
							
							//pobranie role
							//skojarzenie rola - stanowisko
							//czy takie skojarzenie istnieje?
							//jak nie to dodac
							
							String sRolesId = rs.getString("Rola");
							// Rola lists role ids separated by ';'. For each role the existing
							// role-position rows are fetched, and a new pair is inserted only when
							// none points to this position, so re-importing a row adds no
							// duplicates; roles no longer listed are not removed.
							if(sRolesId != null) {
								String[] asRolesId = sRolesId.split(";");
								// Read after the save above, so a newly inserted position must
								// already have its id at this point.
								String sPositionId = oPositionsTable.getId().toString();
								for(int i=0;i < asRolesId.length;i++) {
									ArrayList<PositionRoleTable> aoPositionRoleTable = oDBM.getPositionRoleByRoleId(asRolesId[i]);
									boolean bPositionRoleExist = false;
									for(int j=0;j < aoPositionRoleTable.size();j++) {
										// Position ids are compared as strings, ignoring case.
										if( aoPositionRoleTable.get(j).getPositionId().compareToIgnoreCase(sPositionId) == 0) {
											bPositionRoleExist =true;
										}
									}
									
									if(!bPositionRoleExist) {
									 PositionRoleTable oPositionRoleTable = new PositionRoleTable(asRolesId[i], sPositionId);
									 oDBM.addPositionRole(oPositionRoleTable);
	    							}
								}
							}
						  
						}
							//powiaznie uzytkownik - stanowisko
							//czy takie powiazanie juz istnieje?
							//jak istnieje to usunac z UserPosition i dodac powiazanie uzytkownika z nowym stanowiskiem 
							
							if(uga.doesUserExist(sUser) && oPositionsTable != null) {
								// Any existing link of this position is deleted before the current
								// user is bound, so when two rows name the same position the later
								// row wins. Example: rows for users a and b, both with position
								// KS, leave only b linked to KS. Links of this user to other
								// positions are not touched here.
								if(oDBM.getUserPositionByPositionId(oPositionsTable.getId().toString())!=null) {
									oDBM.deleteUserPositionByPositionId(oPositionsTable.getId().toString());
								}
							 
								UserPositionTable oUserPositionTable = new UserPositionTable();
								oUserPositionTable.setUserId(sUser);
								oUserPositionTable.setPositionId(oPositionsTable.getId().toString());
								oDBM.addUserPosition(oUserPositionTable);
								sysTaskLog.info("Powiazano uzytkownika: "+sUser+" ze stanowiskiem: "+sPositionSymbol);
							
							}
					       
						}
					

				} catch (Exception e) {
					// Row errors are only printed, not logged, and the loop continues with the
					// next row.
					e.printStackTrace();
				}

			}
			// Reached only when the loop ends normally; the connection is closed in the finally
			// block in every case.
			rs.close();
			stmt.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Reads every column of the table named by sXlsFileName through the connection returned by
	 * ExcelConnector.getConnectionWithXLS(sXlsPath). Each row becomes a map from column name to
	 * trimmed text and is passed to UpdateDataInRow. The second parameter is placed into the SQL
	 * as the table name.
	 */
	public static void ImportUsersFromXLSUnix(String sXlsPath, String sXlsFileName) {

		sysTaskLog.trace("************ ImportUsersFromXLS *************");

		UserGroupAdministration uga = Shark
				.getInstance().getAdminInterface().getUserGroupAdministration();
	

		try {

			// The driver load result does not stop the method; the connection here comes from
			// ExcelConnector instead of DriverManager.
			Class.forName(DRIVER_NAME);

		} catch (ClassNotFoundException e1) {
			sysTaskLog.error(e1.getMessage(), e1);
			e1.printStackTrace();
		}

		ResultSet results = null;
		Connection conn = null;
		Statement stmt = null;
		
		try {

			sysTaskLog.debug("Try to get connection with XLS: "+sXlsPath+", "+sXlsFileName);
			conn = ExcelConnector.getConnectionWithXLS(sXlsPath);
			
			stmt = conn.createStatement ();
			
			sysTaskLog.debug("try to execute query: "+"select * from " + sXlsFileName);
			// The table name is concatenated into the query, so sXlsFileName must already be valid
			// table syntax for the driver.
			results = stmt.executeQuery("select * from " + sXlsFileName);
			             ResultSetMetaData rsmd = results.getMetaData();
			             // JDBC column indexes start at 1, which is why the inner loop runs from 1
			             // up to and including numColumns.
			             int numColumns = rsmd.getColumnCount();
			             
		 	              while (results.next())  {
		 	            	// A fresh map for every row. Its keys are the names reported by the
		 	            	// driver, and UpdateDataInRow looks them up in upper case, such as
		 	            	// "LOGIN", with exact, case-sensitive matching.
		 	            	Hashtable<String,String> oneRow = new Hashtable<String,String>();
			 	            for (int i=1; i<numColumns+1; i++) {
			 	                 String columnName = rsmd.getColumnName(i);
			 	                 // Each value is read by column name, so if two columns share a
			 	                 // name, only one value per name reaches the map.
			 	                 String value = results.getString(columnName);
			 	                 // Null becomes "" because Hashtable rejects null values. Every
			 	                 // other value is trimmed, so " A;B " reaches the group split as
			 	                 // "A;B".
			 	                 if(value == null)
			 	                 {
			 	                	value = "";
			 	                 }
			 	                 else
			 	                 {
			 	                	 value = value.trim();
			 	                 }
			 	                 oneRow.put(columnName, value);
			 	            }
			 	           
			        	 //processing columns
			        	   UpdateDataInRow(uga,oneRow);
		                 }

		} catch (Exception e) {
			// An exception from the connection, query or result set ends the whole import here;
			// errors inside a row are caught within UpdateDataInRow and never reach this handler.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//SYMBOL STANOWISKA KIEROWNICZEGO
	//SYMBOL STANOWISKA
	//SYMBOL JEDNOSTKI NADRZEDNEJ
	private static void UpdateDataInRow(UserGroupAdministration uga, Hashtable<String,String> oneRow)
	{
		// Applies one row from ImportUsersFromXLSUnix with the same steps as the ODBC path. Every
		// map value is a non-null string, so emptiness, not null, is what decides each branch. A
		// column missing from the map makes get return null and toString() throw; the catch at the
		// end prints it and the rest of that row is skipped, while earlier steps of the row remain
		// done.
		DBManagement oDBM = new DBManagement();
		
		try {
			
			// Every later field is read the same way, so each column looked up below must exist in
			// the sheet under this exact upper-case name.
			String sUser = oneRow.get("LOGIN").toString();
			String sGroups = oneRow.get("GRUPY").toString();
			String[] asGroups = { "" };
			if (sGroups != null && sGroups.compareToIgnoreCase("") != 0) {
				asGroups = sGroups.split(";");

				for (int i = 0; i < asGroups.length; i++) {
					if (!uga.doesGroupExist(asGroups[i])) {
						uga.createGroup(asGroups[i], asGroups[i]);
						System.out.println("Grupa " + asGroups[i]
								+ " została utworzona");
					}

				}
			}
			String sPassword = oneRow.get("HASLO").toString();
			if (sPassword == null || sPassword.compareToIgnoreCase("") == 0) {
				sPassword = "";
			}
			String sName = oneRow.get("IMIE").toString();
			if (sName == null) {
				sName = "";
			}
			String sFamilyName = oneRow.get("NAZWISKO").toString();
			if (sFamilyName == null) {
				sFamilyName = "";
			}
			// A blank cell arrives as "", so the "test" replacement never applies in this path and
			// a blank email stays empty.
			String sEmail = oneRow.get("EMAIL").toString();
			if (sEmail == null) {
				sEmail = "test";
			}

			if (!Tools.isNullOrEmpty(sUser)) {
				//uzytkownik (do)dodanie
				if (!uga.doesUserExist(sUser)) {
					uga.createUser(asGroups[0], sUser, sPassword,
							sName, sFamilyName, sEmail);
					for (int i = 1; i < asGroups.length; i++) {
						uga.addUserToGroup(asGroups[i], sUser);
					}
					
					sysTaskLog.info("Dodano użytkownika: "+sUser);
				} else {
					//uzytkownik (do)zmiana danych
					uga.updateUser(sUser, sName, sFamilyName, sEmail);
					if (sPassword != null
							&& sPassword.compareToIgnoreCase("") != 0) {
						uga.setPassword(sUser, sPassword);
					}

					for (int i = 0; i < asGroups.length; i++) {
						if (!uga.doesUserBelongToGroup(asGroups[i],
								sUser)) {
							uga.addUserToGroup(asGroups[i], sUser);
						}
					}
					sysTaskLog.info("Użytkownik "+sUser+" już istnieje - dane zaktualizowane");
				}
				
				if(uga.doesUserExist(sUser)) {
					//numer uzytkonika
					String sUserNumber = oneRow.get("NR").toString();
					// Same upsert of the user number as in the ODBC import.
					if(sUserNumber != null && sUserNumber.compareToIgnoreCase("")!=0) {
						UserNumberTable oUserNumberTable = null;
						oUserNumberTable =oDBM.getUserNumberByUserId(sUser);
						if(oUserNumberTable == null)
						{
							//dodanie
							oUserNumberTable = new UserNumberTable(sUser, sUserNumber);
							oDBM.addUserNumber(oUserNumberTable);
							sysTaskLog.info("Dodano numer użytkownika "+ sUser+ " : " + sUserNumber);
						}
						else
						{
							//zmiana
							oUserNumberTable.setUserNumber(sUserNumber);
							oDBM.changeUserNumber(oUserNumberTable);
							sysTaskLog.info("Zmieniono numer użytkownika "+ sUser+ " : " + sUserNumber);
						}
					}
				}
				
				
				//pobranie jednostki
				//czy jednostka juz istnieje?
				//jak nie to dodac
				//jak tak to zaktualizowac dane
				
				String sOrganizationalUnitSymbol = oneRow.get("SYMBOL JEDNOSTKI ORGANIZACYJNEJ").toString();
				OrganizationalUnitsTable oOrganizationalUnitsTable = null;
				boolean bOrganizationalUnitExist = true;
				if(sOrganizationalUnitSymbol !=null && sOrganizationalUnitSymbol.compareToIgnoreCase("")!=0) {
					oOrganizationalUnitsTable = oDBM.getOrganizationalUnitBySymbol(sOrganizationalUnitSymbol);
					
					if(oOrganizationalUnitsTable==null)
					{
						//dodanie
						bOrganizationalUnitExist=false;
						oOrganizationalUnitsTable = new OrganizationalUnitsTable();
						oOrganizationalUnitsTable.setOrganizationalUnitSymbol(sOrganizationalUnitSymbol);
						sysTaskLog.info("Dodawanie nowej jednostki organizacyjnej: "+ sOrganizationalUnitSymbol);
					}
						String sOrganizationalUnitName = oneRow.get("NAZWA JEDNOSTKI ORGANIZACYJNEJ").toString();
						if(sOrganizationalUnitName != null) {
							oOrganizationalUnitsTable.setOrganizationalUnitName(sOrganizationalUnitName);
						}
						else {
							oOrganizationalUnitsTable.setOrganizationalUnitName("");
						}
						
						String sHigherOrganizationalUnitSymbol = oneRow.get("SYMBOL JEDNOSTKI NADRZEDNEJ").toString();
						// Unlike the ODBC path, an empty parent symbol is skipped like a missing
						// one; the self-parent and placeholder rules below are the same.
						if(!Tools.isNullOrEmpty(sHigherOrganizationalUnitSymbol)) {
							OrganizationalUnitsTable oHigherOrganizationalUnit = oDBM.getOrganizationalUnitBySymbol(sHigherOrganizationalUnitSymbol);
							if(oHigherOrganizationalUnit==null) {
								//dodanie
								if (sHigherOrganizationalUnitSymbol
										.compareToIgnoreCase(sOrganizationalUnitSymbol) == 0) {
									oHigherOrganizationalUnit = oOrganizationalUnitsTable;
									bOrganizationalUnitExist = true;
								} else {
									oHigherOrganizationalUnit = new OrganizationalUnitsTable();
									oHigherOrganizationalUnit
											.setOrganizationalUnitSymbol(sHigherOrganizationalUnitSymbol);
									oHigherOrganizationalUnit
											.setOrganizationalUnitName("");
								}
								oDBM.addOrganizationalUnit(oHigherOrganizationalUnit);
								sysTaskLog.info("Brak jednostki nadrzednej. Dodano: "+sHigherOrganizationalUnitSymbol );
								if (sHigherOrganizationalUnitSymbol
										.compareToIgnoreCase(sOrganizationalUnitSymbol) == 0) {
									oOrganizationalUnitsTable = oHigherOrganizationalUnit;
									sysTaskLog.info("Jednostka nadrzedna rowna obecnej.");
								}
							}
							
							Long nId = oHigherOrganizationalUnit.getId();
							oOrganizationalUnitsTable
									.setHigherOrganizationalUnitId(nId.toString());
						}
						
						
						String sDirectorPositionSymbol = oneRow.get("SYMBOL STANOWISKA KIEROWNICZEGO").toString();
						// An empty director symbol is skipped too, so no position with an empty
						// symbol is looked up or inserted here.
						if(!Tools.isNullOrEmpty(sDirectorPositionSymbol)) {
							PositionsTable oPositionTable = oDBM.getPositionBySymbol(sDirectorPositionSymbol);
							if(oPositionTable==null) {
								
								//dodanie
								oPositionTable = new PositionsTable();
								oPositionTable.setPositionSymbol(sDirectorPositionSymbol);
								oPositionTable.setPositionName("");
								oDBM.addPosition(oPositionTable);
								sysTaskLog.info("Brak podanego stanowiska kierowniczego. Dodano stanowisko: "+sDirectorPositionSymbol);
								
								
							}
							
							oOrganizationalUnitsTable.setDirectorPositionId(oPositionTable.getId().toString());
						}
						
						if(bOrganizationalUnitExist) {
							oDBM.changeOrganizationalUnit(oOrganizationalUnitsTable);
							sysTaskLog.info("Zmieniono dane jednostki organizacyjnej: "+sOrganizationalUnitSymbol);
						}
						else {
							oDBM.addOrganizationalUnit(oOrganizationalUnitsTable);
							sysTaskLog.info("Dodano nowa jednostke organizacyjna: "+sOrganizationalUnitSymbol );
						}
						
						
				}
				
				
				//pobranie stanowisko
				//czy istnieje stanowisko?
				//jak tak - zmiana danych
				//jak nie - dodanie
				//dopisanie do stanowiska jednostki
				String sPositionSymbol = oneRow.get("SYMBOL STANOWISKA").toString();
				PositionsTable oPositionsTable = null;
				boolean bPositionExist = true;
				// Position handling follows the ODBC import; only the parent and role checks below
				// also treat an empty cell as absent.
				if(sPositionSymbol != null && sPositionSymbol.compareToIgnoreCase("")!=0) {
					oPositionsTable = oDBM.getPositionBySymbol(sPositionSymbol);
					
					if(oPositionsTable==null) {
						//dodanie 
						bPositionExist =false;
						oPositionsTable = new PositionsTable();
						oPositionsTable.setPositionSymbol(sPositionSymbol);
						sysTaskLog.info("Dodawanie nowego stanowiska: "+sPositionSymbol);
					}
					
					String sPositionsName = oneRow.get("NAZWA STANOWISKA").toString();
					if(sPositionsName !=null) {
						oPositionsTable.setPositionName(sPositionsName);
					}
					else {
						oPositionsTable.setPositionName("");
					}
					
					
					String sHigherPositionsSymbol = oneRow.get("SYMBOL STANOWISKA NADRZEDNEGO").toString();
					if(!Tools.isNullOrEmpty(sHigherPositionsSymbol)) {
						PositionsTable oHigherPositions = oDBM.getPositionBySymbol(sHigherPositionsSymbol);
						
						if(oHigherPositions==null) {
							//dodanie 
							if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol)==0) {
								oHigherPositions = oPositionsTable;
								bPositionExist = true;
							}
							else {
								oHigherPositions = new PositionsTable();
								oHigherPositions.setPositionSymbol(sHigherPositionsSymbol);
								oHigherPositions.setPositionName("");
							}
							oDBM.addPosition(oHigherPositions);
							sysTaskLog.info("Brak podanego stanowiska nadrzednego. Dodanie stanowiska: "+sHigherPositionsSymbol);
							if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol)==0) {
								oPositionsTable = oHigherPositions;
								sysTaskLog.info("Stanowisko nadrzedne rowne obecnemu.");
							}
						}
						
						Long nId = oHigherPositions.getId();
						oPositionsTable.setHigherPositionId(nId.toString());
					}
					
					
					// The unit object is non-null only when the unit symbol was non-empty, which
					// links the position to the unit saved earlier in this row.
					if(oOrganizationalUnitsTable!=null) {
						oPositionsTable.setOrganizationalUnitId(oOrganizationalUnitsTable.getId().toString());
						sysTaskLog.info("Powiazano jednostke : "+sOrganizationalUnitSymbol+" ze stanowiskiem: "+sPositionSymbol);
					}
					
					if(bPositionExist) {
						oDBM.changePosition(oPositionsTable);
						sysTaskLog.info("Zmieniono dane stanowiska: "+sPositionSymbol);
					}
					else {
						oDBM.addPosition(oPositionsTable);
						sysTaskLog.info("Dodano nowe stanowisko: "+sPositionSymbol);
					}
					
				   
					
					//pobranie role
					//skojarzenie rola - stanowisko
					//czy takie skojarzenie istnieje?
					//jak nie to dodac
					
					String sRolesId = oneRow.get("ROLA").toString();
					if(!Tools.isNullOrEmpty(sRolesId)) {
						String[] asRolesId = sRolesId.split(";");
						// The position was saved above, so its id is available for the role pairs.
						String sPositionId = oPositionsTable.getId().toString();
						for(int i=0;i < asRolesId.length;i++) {
							ArrayList<PositionRoleTable> aoPositionRoleTable = oDBM.getPositionRoleByRoleId(asRolesId[i]);
							boolean bPositionRoleExist = false;
							for(int j=0;j < aoPositionRoleTable.size();j++) {
								if( aoPositionRoleTable.get(j).getPositionId().compareToIgnoreCase(sPositionId) == 0) {
									bPositionRoleExist =true;
								}
							}
							
							if(!bPositionRoleExist) {
							 PositionRoleTable oPositionRoleTable = new PositionRoleTable(asRolesId[i], sPositionId);
							 oDBM.addPositionRole(oPositionRoleTable);
    							}
						}
					}
				  
				}
					//powiaznie uzytkownik - stanowisko
					//czy takie powiazanie juz istnieje?
					//jak istnieje to usunac z UserPosition i dodac powiazanie uzytkownika z nowym stanowiskiem 
					
					if(uga.doesUserExist(sUser) && oPositionsTable != null) {
						// Same rule as the ODBC import: the position's existing link is removed
						// first, so the last row naming a position keeps it.
						if(oDBM.getUserPositionByPositionId(oPositionsTable.getId().toString())!=null) {
							oDBM.deleteUserPositionByPositionId(oPositionsTable.getId().toString());
						}
					 
						UserPositionTable oUserPositionTable = new UserPositionTable();
						oUserPositionTable.setUserId(sUser);
						oUserPositionTable.setPositionId(oPositionsTable.getId().toString());
						oDBM.addUserPosition(oUserPositionTable);
						sysTaskLog.info("Powiazano uzytkownika: "+sUser+" ze stanowiskiem: "+sPositionSymbol);
					
					}
			       
				}
			

		} catch (Exception e) {
			// Only printed; the caller's loop then continues with the next row.
			e.printStackTrace();
		} 
	}

	/**
	 * Reads sheet number iSheetNo (0 is the first) with jxl. sColumnNames lists the sheet's
	 * header texts separated by tabs, in the fixed order of hmDefaultColumnsPos.
	 */
	public static void ImportUsersFromXLSWithColumns(String sXlsPath, String sColumnNames, int iSheetNo){
		// Maps each field to its index in keys, so keys[i] must be the sheet's header text for
		// field i. Example: with keys[2] = "User", the login values are those under the "User"
		// header.
		HashMap<String, Integer> hmDefaultColumnsPos = new HashMap<String, Integer>();
		
		hmDefaultColumnsPos.put("Imie", 0);
		hmDefaultColumnsPos.put("Nazwisko", 1);
		hmDefaultColumnsPos.put("Login", 2);
		hmDefaultColumnsPos.put("Haslo", 3);
		hmDefaultColumnsPos.put("Email", 4);
		hmDefaultColumnsPos.put("Nr", 5);
		hmDefaultColumnsPos.put("Grupy", 6);
		hmDefaultColumnsPos.put("Nazwa stanowiska", 7);
		hmDefaultColumnsPos.put("Symbol stanowiska", 8);
		hmDefaultColumnsPos.put("Symbol stanowiska nadrzednego", 9);
		hmDefaultColumnsPos.put("Rola", 10);
		hmDefaultColumnsPos.put("Nazwa jednostki organizacyjnej", 11);
		hmDefaultColumnsPos.put("Symbol jednostki organizacyjnej", 12);
		hmDefaultColumnsPos.put("Symbol jednostki nadrzednej", 13);
		hmDefaultColumnsPos.put("Symbol stanowiska kierowniczego", 14);
		
			
		UserGroupAdministration uga = Shark
			.getInstance().getAdminInterface().getUserGroupAdministration();
		DBManagement oDBM = new DBManagement();
		
		// Split on tabs without trimming, so the texts must match the header cells exactly. With
		// fewer than fifteen entries, a field index past the end throws
		// ArrayIndexOutOfBoundsException: for Login, at index 2, this leaves the method before the
		// row loop; for higher indexes it is caught per row, after that row's earlier steps.
		String[] keys = sColumnNames.split("\t");
		
		HashMap<String, String[]> hmValues;
		try {
			// All columns are read in one pass; a header not found in the first row maps to null,
			// and any later access to it throws inside the row.
			hmValues = getColumnValues(sXlsPath, keys, iSheetNo);
			
			if(keys.length >0){
				// The row count comes from the login column, so the login header must be found in
				// the first row. Otherwise the value is null and asLogins.length throws outside the
				// row catch.
				String[] asLogins = hmValues.get(keys[hmDefaultColumnsPos.get("Login")]);
				
				// Index k is the same data row in every column array, because all arrays have the
				// sheet's row count minus one entries.
				for(int k=0;k<asLogins.length;k++){
					try {
						String sUser = hmValues.get(keys[hmDefaultColumnsPos.get("Login")])[k];
						String sGroups = hmValues.get(keys[hmDefaultColumnsPos.get("Grupy")])[k];
						String[] asGroups = { "" };
						if (sGroups != null && sGroups.compareToIgnoreCase("") != 0) {
							asGroups = sGroups.split(";");

							for (int i = 0; i < asGroups.length; i++) {
								if (!uga.doesGroupExist(asGroups[i]) ) {
									uga.createGroup(asGroups[i], asGroups[i]);
									System.out.println("Grupa " + asGroups[i] + " została utworzona");
								}

							}
						}
						String sPassword = hmValues.get(keys[hmDefaultColumnsPos.get("Haslo")])[k];
						if (sPassword == null || sPassword.compareToIgnoreCase("") == 0) {
							sPassword = "";
						}
						String sName = hmValues.get(keys[hmDefaultColumnsPos.get("Imie")])[k];
						if (sName == null) {
							sName = "";
						}
						String sFamilyName = hmValues.get(keys[hmDefaultColumnsPos.get("Nazwisko")])[k];
						if (sFamilyName == null) {
							sFamilyName = "";
						}
						// jxl's getContents returns "" for blank cells, so as in the Unix path a
						// blank email stays empty rather than becoming "test".
						String sEmail = hmValues.get(keys[hmDefaultColumnsPos.get("Email")])[k];
						if (sEmail == null) {
							sEmail = "test";
						}

						if (!Tools.isNullOrEmpty(sUser)) {
							//uzytkownik (do)dodanie
							if (!uga.doesUserExist(sUser)) {
								uga.createUser(asGroups[0], sUser, sPassword,
										sName, sFamilyName, sEmail);
								for (int i = 1; i < asGroups.length; i++) {
									uga.addUserToGroup(asGroups[i], sUser);
								}
								
								sysTaskLog.info("Dodano użytkownika: "+sUser);
							} else {
								//uzytkownik (do)zmiana danych
								uga.updateUser(sUser, sName, sFamilyName, sEmail);
								if (sPassword != null
										&& sPassword.compareToIgnoreCase("") != 0) {
									uga.setPassword(sUser, sPassword);
								}

								for (int i = 0; i < asGroups.length; i++) {
									if (!uga.doesUserBelongToGroup(asGroups[i],
											sUser)) {
										uga.addUserToGroup(asGroups[i], sUser);
									}
								}
								sysTaskLog.info("Użytkownik "+sUser+" już istnieje - dane zaktualizowane");
							}
							
							// If the Nr header is missing, the NullPointerException raised in this
							// block comes after the user was created or updated, so the row keeps
							// its Shark changes but gets no number, unit or position.
							if(uga.doesUserExist(sUser)) {
								//numer uzytkonika
								
								String sUserNumber = hmValues.get(keys[hmDefaultColumnsPos.get("Nr")])[k];
								if(sUserNumber != null && sUserNumber.compareToIgnoreCase("")!=0) {
									UserNumberTable oUserNumberTable = null;
									oUserNumberTable =oDBM.getUserNumberByUserId(sUser);
									if(oUserNumberTable == null)
									{
										//dodanie
										oUserNumberTable = new UserNumberTable(sUser, sUserNumber);
										oDBM.addUserNumber(oUserNumberTable);
										sysTaskLog.info("Dodano numer użytkownika "+ sUser+ " : " + sUserNumber);
									}
									else
									{
										//zmiana
										oUserNumberTable.setUserNumber(sUserNumber);
										oDBM.changeUserNumber(oUserNumberTable);
										sysTaskLog.info("Zmieniono numer użytkownika "+ sUser+ " : " + sUserNumber);
									}
								}
							}
							
							
							//pobranie jednostki
							//czy jednostka juz istnieje?
							//jak nie to dodac
							//jak tak to zaktualizowac dane
							
							String sOrganizationalUnitSymbol = hmValues.get(keys[hmDefaultColumnsPos.get("Symbol jednostki organizacyjnej")])[k];
							OrganizationalUnitsTable oOrganizationalUnitsTable = null;
							boolean bOrganizationalUnitExist = true;
							// Unit handling follows the other paths: update or insert by symbol,
							// with placeholder parents and the self-parent rule.
							if(sOrganizationalUnitSymbol !=null && sOrganizationalUnitSymbol.compareToIgnoreCase("")!=0) {
								oOrganizationalUnitsTable = oDBM.getOrganizationalUnitBySymbol(sOrganizationalUnitSymbol);
								
								if(oOrganizationalUnitsTable==null)
								{
									//dodanie
									bOrganizationalUnitExist=false;
									oOrganizationalUnitsTable = new OrganizationalUnitsTable();
									oOrganizationalUnitsTable.setOrganizationalUnitSymbol(sOrganizationalUnitSymbol);
									sysTaskLog.info("Dodawanie nowej jednostki organizacyjnej: "+ sOrganizationalUnitSymbol);
								}
									String sOrganizationalUnitName =  hmValues.get(keys[hmDefaultColumnsPos.get("Nazwa jednostki organizacyjnej")])[k];
									if(sOrganizationalUnitName != null) {
										oOrganizationalUnitsTable.setOrganizationalUnitName(sOrganizationalUnitName);
									}
									else {
										oOrganizationalUnitsTable.setOrganizationalUnitName("");
									}
									
									String sHigherOrganizationalUnitSymbol =  hmValues.get(keys[hmDefaultColumnsPos.get("Symbol jednostki nadrzednej")])[k];
									// An empty parent symbol is skipped here as well as null.
									if(!Tools.isNullOrEmpty(sHigherOrganizationalUnitSymbol)){
										OrganizationalUnitsTable oHigherOrganizationalUnit = oDBM.getOrganizationalUnitBySymbol(sHigherOrganizationalUnitSymbol);
										if(oHigherOrganizationalUnit==null) {
											//dodanie
											if (sHigherOrganizationalUnitSymbol.compareToIgnoreCase(sOrganizationalUnitSymbol) == 0) {
												oHigherOrganizationalUnit = oOrganizationalUnitsTable;
											bOrganizationalUnitExist = true;
											} 
											else {
												oHigherOrganizationalUnit = new OrganizationalUnitsTable();
												oHigherOrganizationalUnit.setOrganizationalUnitSymbol(sHigherOrganizationalUnitSymbol);				
												oHigherOrganizationalUnit.setOrganizationalUnitName("");
											}
											oDBM.addOrganizationalUnit(oHigherOrganizationalUnit);
												sysTaskLog.info("Brak jednostki nadrzednej. Dodano: "+sHigherOrganizationalUnitSymbol );

											if (sHigherOrganizationalUnitSymbol.compareToIgnoreCase(sOrganizationalUnitSymbol) == 0) {
												oOrganizationalUnitsTable = oHigherOrganizationalUnit;
														sysTaskLog.info("Jednostka nadrzedna rowna obecnej.");
											}
										}
									
										Long nId = oHigherOrganizationalUnit.getId();
										oOrganizationalUnitsTable.setHigherOrganizationalUnitId(nId.toString());
									}
									
									
									String sDirectorPositionSymbol = hmValues.get(keys[hmDefaultColumnsPos.get("Symbol stanowiska kierowniczego")])[k];
									// Cells are never null here, so the isNullOrEmpty test below
									// is the check that decides; the position lookup itself
									// already runs for an empty symbol.
									if(sDirectorPositionSymbol!=null) {
										PositionsTable oPositionTable = oDBM.getPositionBySymbol(sDirectorPositionSymbol);
										if(!Tools.isNullOrEmpty(sDirectorPositionSymbol)){
											if(oPositionTable==null) {
												
												//dodanie
												oPositionTable = new PositionsTable();
												oPositionTable.setPositionSymbol(sDirectorPositionSymbol);
												oPositionTable.setPositionName("");
												oDBM.addPosition(oPositionTable);
												sysTaskLog.info("Brak podanego stanowiska kierowniczego. Dodano stanowisko: "+sDirectorPositionSymbol);
												
												
											}
											
											oOrganizationalUnitsTable.setDirectorPositionId(oPositionTable.getId().toString());
										}
									}
									
									if(bOrganizationalUnitExist) {
										oDBM.changeOrganizationalUnit(oOrganizationalUnitsTable);
										sysTaskLog.info("Zmieniono dane jednostki organizacyjnej: "+sOrganizationalUnitSymbol);
									}
									else {
										oDBM.addOrganizationalUnit(oOrganizationalUnitsTable);
										sysTaskLog.info("Dodano nowa jednostke organizacyjna: "+sOrganizationalUnitSymbol );
									}
									
									
							}
							
							
							//pobranie stanowisko
							//czy istnieje stanowisko?
							//jak tak - zmiana danych
							//jak nie - dodanie
							//dopisanie do stanowiska jednostki
							String sPositionSymbol = hmValues.get(keys[hmDefaultColumnsPos.get("Symbol stanowiska")])[k];
							PositionsTable oPositionsTable = null;
							boolean bPositionExist = true;
							if(sPositionSymbol != null && sPositionSymbol.compareToIgnoreCase("")!=0) {
								oPositionsTable = oDBM.getPositionBySymbol(sPositionSymbol);
								
								if(oPositionsTable==null) {
									//dodanie 
									bPositionExist =false;
									oPositionsTable = new PositionsTable();
									oPositionsTable.setPositionSymbol(sPositionSymbol);
									sysTaskLog.info("Dodawanie nowego stanowiska: "+sPositionSymbol);
								}
								
								String sPositionsName = hmValues.get(keys[hmDefaultColumnsPos.get("Nazwa stanowiska")])[k];
								if(sPositionsName !=null) {
									oPositionsTable.setPositionName(sPositionsName);
								}
								else {
									oPositionsTable.setPositionName("");
								}
								
								
								String sHigherPositionsSymbol = hmValues.get(keys[hmDefaultColumnsPos.get("Symbol stanowiska nadrzednego")])[k];
								// As with the director, the real check is the isNullOrEmpty test
								// after the lookup; an empty parent symbol leaves the higher
								// position id unset.
								if(sHigherPositionsSymbol != null) {
									PositionsTable oHigherPositions = oDBM.getPositionBySymbol(sHigherPositionsSymbol);
									if(!Tools.isNullOrEmpty(sHigherPositionsSymbol)){
										if(oHigherPositions==null) {
											//dodanie 
											if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol)==0) {
												oHigherPositions = oPositionsTable;
												bPositionExist = true;
											}
											else {
												oHigherPositions = new PositionsTable();
												oHigherPositions.setPositionSymbol(sHigherPositionsSymbol);
												oHigherPositions.setPositionName("");
											}
											oDBM.addPosition(oHigherPositions);
											sysTaskLog.info("Brak podanego stanowiska nadrzednego. Dodanie stanowiska: "+sHigherPositionsSymbol);
											if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol)==0) {
												oPositionsTable = oHigherPositions;
												sysTaskLog.info("Stanowisko nadrzedne rowne obecnemu.");
											}
										}
										
										Long nId = oHigherPositions.getId();
										oPositionsTable.setHigherPositionId(nId.toString());
									}
								}
								
								
								if(oOrganizationalUnitsTable!=null) {
									oPositionsTable.setOrganizationalUnitId(oOrganizationalUnitsTable.getId().toString());
									sysTaskLog.info("Powiazano jednostke : "+sOrganizationalUnitSymbol+" ze stanowiskiem: "+sPositionSymbol);
								}
								
								if(bPositionExist) {
									oDBM.changePosition(oPositionsTable);
									sysTaskLog.info("Zmieniono dane stanowiska: "+sPositionSymbol);
								}
								else {
									oDBM.addPosition(oPositionsTable);
									sysTaskLog.info("Dodano nowe stanowisko: "+sPositionSymbol);
								}
								
							   
								
								//pobranie role
								//skojarzenie rola - stanowisko
								//czy takie skojarzenie istnieje?
								//jak nie to dodac
								
								String sRolesId = hmValues.get(keys[hmDefaultColumnsPos.get("Rola")])[k];
								// compareTo("") is the same emptiness test used elsewhere; the
								// roles are then split and linked as in the other paths.
								if(sRolesId != null && sRolesId.compareTo("")!=0) {
									String[] asRolesId = sRolesId.split(";");
									String sPositionId = oPositionsTable.getId().toString();
									for(int i=0;i < asRolesId.length;i++) {
										ArrayList<PositionRoleTable> aoPositionRoleTable = oDBM.getPositionRoleByRoleId(asRolesId[i]);
										boolean bPositionRoleExist = false;
										for(int j=0;j < aoPositionRoleTable.size();j++) {
											if( aoPositionRoleTable.get(j).getPositionId().compareToIgnoreCase(sPositionId) == 0) {
												bPositionRoleExist =true;
											}
										}
										
										if(!bPositionRoleExist) {
										 PositionRoleTable oPositionRoleTable = new PositionRoleTable(asRolesId[i], sPositionId);
										 oDBM.addPositionRole(oPositionRoleTable);
				    					}
									}
								}
							
							}
								//powiaznie uzytkownik - stanowisko
								//czy takie powiazanie juz istnieje?
								//jak istnieje to usunac z UserPosition i dodac powiazanie uzytkownika z nowym stanowiskiem 
								
								if(uga.doesUserExist(sUser) && oPositionsTable != null) {
									// Same last-row-wins binding of user to position as in the
									// other import paths.
									if(oDBM.getUserPositionByPositionId(oPositionsTable.getId().toString())!=null) {
										oDBM.deleteUserPositionByPositionId(oPositionsTable.getId().toString());
									}
								 
									UserPositionTable oUserPositionTable = new UserPositionTable();
									oUserPositionTable.setUserId(sUser);
									oUserPositionTable.setPositionId(oPositionsTable.getId().toString());
									oDBM.addUserPosition(oUserPositionTable);
									sysTaskLog.info("Powiazano uzytkownika: "+sUser+" ze stanowiskiem: "+sPositionSymbol);
								
								}
						 }


					} catch(Exception e){
						// A row error is printed and the loop moves on to the next row; steps
						// already done for that row remain.
						e.printStackTrace();
					}//end try
				}//end for
			}//end if
		
		} catch (BiffException e) { 
			// Only file and format errors are caught here; runtime exceptions raised outside the
			// row loop leave the method.
			sysTaskLog.error(e.getMessage(), e);
		} catch (IOException e) {
			sysTaskLog.error(e.getMessage(), e);
		}
		
	}
	
	
	
	/**
	 * Returns, for each header text in keys, the text of that column below the header row, or null
	 * when the header is not in the first row. Example: on a sheet with 5 rows and "Login" in cell
	 * C1, the entry for "Login" holds the 4 strings from C2 to C5.
	 */
	public static HashMap<String, String[]> getColumnValues(String file,
			String[] keys, int numberSheet) throws BiffException, IOException {

		File fp = new File(file);

		WorkbookSettings wbs = new WorkbookSettings();
		// Sets the character encoding jxl uses for the workbook's text, so the keys must match the
		// header cells as decoded with it.
		wbs.setEncoding("ISO-8859-2");

		Workbook wb = Workbook.getWorkbook(fp, wbs);

		// numberSheet is a zero-based sheet index.
		Sheet sheet = wb.getSheet(numberSheet);
		int columns = sheet.getColumns();
		int rows = sheet.getRows();
		Cell foundCell;
		HashMap<String, String[]> colVal = new HashMap<String, String[]>();
		int col;
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
	        	  // Searches only the first row, from column 0 to the sheet width, for a cell
	        	  // whose whole text equals the key; with duplicate headers the leftmost match
	        	  // wins because reverse is false.
	        	  foundCell = sheet.findCell(key,0,0,columns,0,false);
	        
			
	        	  if(foundCell != null){
	        	  col = foundCell.getColumn();
	        	  // One slot per row after the header; blank cells inside the sheet's used range
	        	  // come through as "" strings.
	        	  String[] data = new String[rows - 1];
			  for (int row = 1; row < rows; row++) {
				  data[row - 1] = sheet.getCell(col, row).getContents();
			  }		
			  colVal.put(key, data);
	        	  } else {
	        		  // A missing header is stored as an explicit null entry, so callers get null
	        		  // from get for it either way.
	        		  colVal.put(key, null);
	        	  }
		}
		// Reached only on normal return; the arrays built above hold plain strings and stay usable
		// after the workbook is closed.
		wb.close();

		return colVal;
	}
	
	
}
