/*
 * Stand-in for the workflow engine's exception of the same name (see org.enhydra.shark.Shark):
 * a file that is not an XPDL package, with the parser's error as its cause.
 */
package org.enhydra.shark.api.client.wfservice;

public class PackageInvalid extends Exception
{
  public PackageInvalid(String message, Throwable cause)
  {
    super(message, cause);
  }
}
