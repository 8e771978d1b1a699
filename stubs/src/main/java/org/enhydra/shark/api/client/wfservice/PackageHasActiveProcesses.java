/*
 * Stand-in for the workflow engine's exception of the same name (see org.enhydra.shark.Shark).
 */
package org.enhydra.shark.api.client.wfservice;

public class PackageHasActiveProcesses extends Exception
{
}
