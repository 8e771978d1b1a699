/*
 * Stand-in for the workflow engine's user and group administration (see org.enhydra.shark.Shark):
 * users, groups and memberships in memory.
 */
package org.enhydra.shark.api.client.wfservice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserGroupAdministration
{
  // group name -> description
  private final Map<String, String> groups = new HashMap<String, String>();
  // user name -> password, first name, last name, email
  private final Map<String, String[]> users = new HashMap<String, String[]>();
  // user name -> names of the groups the user belongs to
  private final Map<String, Set<String>> memberships = new HashMap<String, Set<String>>();

  public synchronized boolean doesGroupExist(String groupName)
  {
    return groups.containsKey(groupName);
  }

  public synchronized void createGroup(String groupName, String description)
  {
    groups.put(groupName, description);
  }

  public synchronized boolean doesUserExist(String username)
  {
    return users.containsKey(username);
  }

  public synchronized void createUser(String groupName, String username, String password,
    String firstName, String lastName, String email)
  {
    users.put(username, new String[] {password, firstName, lastName, email});
    memberships.put(username, new HashSet<String>());
    addUserToGroup(groupName, username);
  }

  public synchronized void addUserToGroup(String groupName, String username)
  {
    memberships.get(username).add(groupName);
  }

  public synchronized void updateUser(String username, String firstName, String lastName, String email)
  {
    users.put(username, new String[] {users.get(username)[0], firstName, lastName, email});
  }

  public synchronized void setPassword(String username, String password)
  {
    users.get(username)[0] = password;
  }

  public synchronized boolean doesUserBelongToGroup(String groupName, String username)
  {
    return memberships.containsKey(username) && memberships.get(username).contains(groupName);
  }
}
