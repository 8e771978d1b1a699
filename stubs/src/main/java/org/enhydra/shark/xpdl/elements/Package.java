/*
 * Stand-in for the workflow engine's parsed XPDL package (see org.enhydra.shark.Shark): its Id
 * and its workflow processes.
 */
package org.enhydra.shark.xpdl.elements;

import java.util.List;

public class Package
{
  private final String id;
  private final List<WorkflowProcess> workflowProcesses;

  public Package(String id, List<WorkflowProcess> workflowProcesses)
  {
    this.id = id;
    this.workflowProcesses = workflowProcesses;
  }

  public String getId()
  {
    return id;
  }

  public List<WorkflowProcess> getWorkflowProcesses()
  {
    return workflowProcesses;
  }
}
