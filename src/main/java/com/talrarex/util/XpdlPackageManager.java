package com.talrarex.util;

import java.util.List;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The XPDL packages of the workflow engine: loading them, and the processes they define.
 */
public class XpdlPackageManager
{
  private static final XpdlPackageManager instance = new XpdlPackageManager();

  public static XpdlPackageManager getInstance()
  {
    return instance;
  }

  private PackageAdministration getPackageAdministration()
  {
    return Shark.getInstance().getAdminInterface().getPackageAdministration();
  }

  // The file becomes the next version of the package whose Id it holds.
  public Package loadPackage(String sUrl) throws PackageInvalid
  {
    return getPackageAdministration().openPackage(sUrl);
  }

  // null when that version of the package is not open.
  public Package getPackage(String sPackageId, String sPackageVersion)
  {
    return getPackageAdministration().getPackage(sPackageId, sPackageVersion);
  }

  public List<WorkflowProcess> getAllWorkflowProcessesForPackage(Package oPackage)
  {
    return oPackage.getWorkflowProcesses();
  }

  // The open package whose current version defines the process, or null when none does.
  public String getPackageIdByProcessDefinitionId(String sProcessDefId) throws BaseException
  {
    PackageAdministration pa = getPackageAdministration();
    for(String sPackageId : pa.getOpenPackageIds())
    {
      Package oPackage = pa.getPackage(sPackageId, pa.getCurrentPackageVersion(sPackageId));
      for(WorkflowProcess process : getAllWorkflowProcessesForPackage(oPackage))
      {
        if(process.getId().equals(sProcessDefId))
        {
          return sPackageId;
        }
      }
    }
    return null;
  }
}
