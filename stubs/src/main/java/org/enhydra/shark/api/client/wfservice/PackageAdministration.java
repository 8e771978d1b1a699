/*
 * Stand-in for the workflow engine's package administration (see org.enhydra.shark.Shark): the
 * open versions of each package, in memory. Each XPDL file opened becomes the next version
 * (1, 2, 3, ...) of the package whose Id it holds.
 */
package org.enhydra.shark.api.client.wfservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps, per package Id, a sorted map of the open versions plus a counter that never goes back, so
 * a package reopened after a close still gets a new number; the current version is the highest
 * still open.
 */
public class PackageAdministration
{
  private final Map<String, TreeMap<Integer, Package>> openPackages = new HashMap<String, TreeMap<Integer, Package>>();
  private final Map<String, Integer> lastVersions = new HashMap<String, Integer>();

  // The stand-in keeps no sessions: any user may administer packages.
  public void connect(String username)
  {
  }

  public synchronized String getCurrentPackageVersion(String pkgId) throws BaseException
  {
    TreeMap<Integer, Package> versions = openPackages.get(pkgId);
    if(versions == null || versions.isEmpty())
    {
      throw new BaseException("Package " + pkgId + " is not open");
    }
    return versions.lastKey().toString();
  }

  public synchronized void closePackage(String pkgId, String version)
    throws BaseException, PackageInUse, PackageHasActiveProcesses
  {
    // Unlike the engine, which throws PackageInUse or PackageHasActiveProcesses, this stub removes
    // any open version without checking its use.
    TreeMap<Integer, Package> versions = openPackages.get(pkgId);
    if(versions == null || versions.remove(Integer.valueOf(version)) == null)
    {
      throw new BaseException("Package " + pkgId + " version " + version + " is not open");
    }
  }

  // The stand-in parses each package once, when it is opened: there is no cache to refresh.
  public void refreshXPDLCache()
  {
  }

  public synchronized Package openPackage(String url) throws PackageInvalid
  {
    Package pkg = readXpdl(url);
    Integer version = lastVersions.merge(pkg.getId(), 1, Integer::sum);
    openPackages.computeIfAbsent(pkg.getId(), id -> new TreeMap<Integer, Package>()).put(version, pkg);
    return pkg;
  }

  public synchronized Package getPackage(String pkgId, String version)
  {
    TreeMap<Integer, Package> versions = openPackages.get(pkgId);
    return versions == null ? null : versions.get(Integer.valueOf(version));
  }

  public synchronized Set<String> getOpenPackageIds()
  {
    Set<String> ids = new HashSet<String>();
    for(Map.Entry<String, TreeMap<Integer, Package>> entry : openPackages.entrySet())
    {
      if(!entry.getValue().isEmpty())
      {
        ids.add(entry.getKey());
      }
    }
    return ids;
  }

  // XPDL 1.0: a Package element with its Id, holding WorkflowProcess elements with theirs.
  private static Package readXpdl(String url) throws PackageInvalid
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element root = factory.newDocumentBuilder().parse(url).getDocumentElement();
      if(!"Package".equals(root.getLocalName()) || root.getAttribute("Id").isEmpty())
      {
        throw new SAXException("the root element is not a Package with an Id");
      }
      List<WorkflowProcess> processes = new ArrayList<WorkflowProcess>();
      NodeList nodes = root.getElementsByTagNameNS("*", "WorkflowProcess");
      for(int i = 0; i < nodes.getLength(); i++)
      {
        processes.add(new WorkflowProcess(((Element) nodes.item(i)).getAttribute("Id")));
      }
      return new Package(root.getAttribute("Id"), processes);
    }
    catch(ParserConfigurationException | SAXException | IOException e)
    {
      throw new PackageInvalid(url + " is not an XPDL package", e);
    }
  }
}
