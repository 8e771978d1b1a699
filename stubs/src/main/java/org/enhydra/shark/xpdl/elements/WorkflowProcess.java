/*
 * Stand-in for the workflow engine's parsed XPDL workflow process (see org.enhydra.shark.Shark).
 */
package org.enhydra.shark.xpdl.elements;

public class WorkflowProcess
{
  private final String id;

  public WorkflowProcess(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }
}
