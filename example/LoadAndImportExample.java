import com.talrarex.system.scheduler.tasks.internal.PackageTasks;
import com.talrarex.system.tools.external.users.UsersImport;

import org.enhydra.shark.Shark;

/**
 * Does the caller's part (the scheduler's and the admin tools'): loads the shipped XPDL package
 * into the workflow engine, then imports the users and the organization of the shipped sheet.
 */
public class LoadAndImportExample
{
  public static void main(String[] args) throws Exception
  {
    PackageTasks.loadPackage("example/package.xpdl");
    System.out.println("Package urlopy loaded, version "
      + Shark.getInstance().getAdminInterface().getPackageAdministration().getCurrentPackageVersion("urlopy"));

    UsersImport.ImportUsersFromXLSWithColumns("example/users.xls", String.join("\t",
      "Imie", "Nazwisko", "Login", "Haslo", "Email", "Nr", "Grupy", "Nazwa stanowiska", "Symbol stanowiska",
      "Symbol stanowiska nadrzednego", "Rola", "Nazwa jednostki organizacyjnej",
      "Symbol jednostki organizacyjnej", "Symbol jednostki nadrzednej", "Symbol stanowiska kierowniczego"), 0);
  }
}
