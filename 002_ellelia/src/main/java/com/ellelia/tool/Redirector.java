/*
 * Final tool that hands each input it is applied to on to a RedirectionConsumer and returns
 * whatever the consumer gives back. The consumer is transient and serialization writes only a
 * version number, so a Redirector read back has no consumer until setRedirectionConsumer is
 * called; createTool sets the name and consumer in one step. Equality and hashing use toolEquals
 * plus two flags, success indicator and whether a consumer is set, not the consumer itself.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Tool that hands each input it is applied to on to a RedirectionConsumer.
 */
public final class Redirector extends Tool
{
  /**
   * Not serialized; applyTool calls it directly, so it must be set before the tool is applied.
   */
  private transient RedirectionConsumer _consumer = null;
  private static final int VERSION = 1;
  public static final String DEFAULT_ICON = "DefaultTool"; //$NON-NLS-1$
  private static final String NL_DEFAULT_NAME = "Redirector"; //$NON-NLS-1$

  /**
   * Create a Redirector simply initialized with the given name and the consumer.
   */
  public static Redirector createTool(String name, RedirectionConsumer consumer)
  {
    Redirector tool = new Redirector();
    tool.setName(name);
    tool.setRedirectionConsumer(consumer);
    return tool;
  }

  public Redirector()
  {
    super(NL_DEFAULT_NAME,DEFAULT_ICON);
  }

  public void setRedirectionConsumer(RedirectionConsumer consumer)
  {
    _consumer = consumer;
  }

  protected Object applyTool( ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException
  {
    // The consumer's return value becomes the tool result unchanged.
    Object result = _consumer.redirected(input,batchContext,context);
    return result;
  }

  public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException
  {
    return ToolUtil.defaultEndBatch(b,context,toolResult);
  }

  public boolean equals(Object obj)
  {
	  boolean result = false;
	  if (obj instanceof Redirector)
	  {
		  Redirector other = (Redirector) obj;
		  // Two Redirectors with different consumers are equal when toolEquals holds and both
		  // flags match.
		  result = toolEquals(other) && getObjectsForEquals().equals(other.getObjectsForEquals());
	  }
	    
	  return result;
  }

  public int hasErrorOutput()
  {
  	return 0;
  }

  public boolean hasNonErrorOutput()
  {
  	return false;
  }

  public int hashCode()
  {
    // Hashes the same flag list that equals compares, so equal Redirectors hash alike.
    return HashCodeUtil.hash(Redirector.class, getObjectsForEquals());
  }
  
  private List<?> getObjectsForEquals()
  {
	 return Arrays.asList(
			 new Boolean[]{
				isSuccessIndicator(),
				_consumer != null
			  });
  }
  
  public boolean isSuccessIndicator()
  {
	  // False when no consumer is set.
	  if (_consumer != null && _consumer.isSuccessIndicator()) return true;
	  else return false;
  }
  
  protected void writeExternal( SerializationOutput out ) throws IOException
  {
    // Writes only the version; no other state is saved.
    out.writeIntVersion(VERSION);
  }

  protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    // Accepts exactly version 1.
    if (version > VERSION || version < VERSION)
    {
      throw new UnsupportedVersion(version);
    }
  }
}
