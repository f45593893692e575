/*
 * Integer-valued configuration for queue manager options, starting at 0 and labelled from
 * WebtoolConstants, with QueueManagerConfigurationControl as its control. Serialization puts a
 * version byte in front of the superclass data, and reading accepts only version 1.
 */
package webtool.messaging.mq;

import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

import webtool.app.WebtoolConstants;

public class ApplyableQueueManagerConfiguration extends ApplyableIntConfiguration
{
  private static final int VERSION = 1;
  private static final String STR_QUEUE_MANAGER_OPTIONS = WebtoolConstants.get("queue.manager.options");
  
  public ApplyableQueueManagerConfiguration()
  {
    super(0);
    
    init(STR_QUEUE_MANAGER_OPTIONS);
  }
  
  public Component createControl(Branch parentBranch)
  {
    return new QueueManagerConfigurationControl(this,
                                                parentBranch);
  }
  
  @Override
  public void writeExternal(SerializationOutput out)
    throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }
  
  @Override
  public void readExternal(SerializationInput in)
    throws IOException,
           ClassNotFoundException
  {
    // The version is checked before super.readExternal, so an unsupported stream is rejected
    // before the superclass reads anything.
    int version = in.readByteVersion();
    
    if(version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    
    super.readExternal(in);
    
    switch(version)
    {
    case VERSION:
      // Do nothing.
      break;
    
    default:
      throw new UnsupportedVersion(version);
      
    }
  }
}
