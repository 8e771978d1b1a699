/*
 * Stand-in for the workflow engine's exception of the same name (see org.enhydra.shark.Shark).
 */
package org.enhydra.shark.api.client.wfbase;

public class BaseException extends Exception
{
  public BaseException(String message)
  {
    super(message);
  }
}
