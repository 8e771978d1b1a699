/*
 * Stand-in for the workflow engine's administration interface (see org.enhydra.shark.Shark).
 */
package org.enhydra.shark.api.client.wfservice;

/**
 * Each getter returns the same administration object every time.
 */
public class AdminInterface
{
  private final PackageAdministration packageAdministration = new PackageAdministration();
  private final UserGroupAdministration userGroupAdministration = new UserGroupAdministration();

  public PackageAdministration getPackageAdministration()
  {
    return packageAdministration;
  }

  public UserGroupAdministration getUserGroupAdministration()
  {
    return userGroupAdministration;
  }
}
