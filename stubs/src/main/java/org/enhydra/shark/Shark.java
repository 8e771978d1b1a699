/*
 * Stand-in for the workflow engine (not served by any registry): the engine itself is not
 * rebuilt. It holds only the members this project calls; its state lives in memory for the
 * life of the JVM.
 */
package org.enhydra.shark;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.enhydra.shark.api.client.wfservice.AdminInterface;

public class Shark
{
  private static final Shark instance = new Shark();

  private final AdminInterface adminInterface = new AdminInterface();
  private final Properties properties = new Properties();

  private Shark()
  {
    // The engine's configuration: Shark.conf on the classpath.
    try(InputStream in = Shark.class.getResourceAsStream("/Shark.conf"))
    {
      properties.load(in);
    }
    catch(IOException e)
    {
      throw new IllegalStateException("Shark.conf cannot be read", e);
    }
  }

  public static Shark getInstance()
  {
    return instance;
  }

  public AdminInterface getAdminInterface()
  {
    return adminInterface;
  }

  public Properties getProperties()
  {
    return properties;
  }
}
