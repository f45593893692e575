package webtool.test.wizard;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.xml.convert.XmlConversionStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import webtool.app.WebtoolConstants;

/**
 * This strategy does not sort the invocations at all, it simply passes them
 * through unchanged.
 *
 */
public class NullGroupingStrategy implements IMessageGroupingStrategy
{
  /**
   * Null until groupInvocations() runs, so getSimilarGroups() returns null before that.
   */
  List<List<IInvocation>> result;

  /**
   * @see IMessageGroupingStrategy#getName()
   */
  public String getName()
  {
    return WebtoolConstants.get("null.grouping.strategy.name");
  }

  /**
   * @see IMessageGroupingStrategy#getDescription()
   */
  public String getDescription()
  {
    return WebtoolConstants.get("null.grouping.strategy.description");
  }
  
  /**
   * @see IMessageGroupingStrategy#groupInvocations(List, boolean)
   */
  public void groupInvocations(List<IInvocation> invocations, 
                               boolean contiguousOnly)
  {
    // put each invocation in its own group with no similar or equal groups
    result = new ArrayList<List<IInvocation>> (invocations.size());
    for (IInvocation invocation : invocations)
    {
      result.add(Collections.singletonList(invocation));
    }
  }

  /**
   * @see IMessageGroupingStrategy
   */
  public boolean getCreateResponders()
  {
    // This strategy never creates responders, whatever setCreateResponders() was given.
    return false;
  }

  /**
   * @see IMessageGroupingStrategy
   */
  public void setCreateResponders(boolean createResponders)
  {
    // ignore request to create responders
  }

  /**
   * @see IMessageGroupingStrategy#setRequestMessageFormat(XmlConversionStrategy)
   */
  public void setRequestMessageFormat(XmlConversionStrategy requestStrategy)
  {
    // ignored for this strategy
  }

  /**
   * @see IMessageGroupingStrategy#setResponseMessageFormat(XmlConversionStrategy)
   */
  public void setResponseMessageFormat(XmlConversionStrategy responseStrategy)
  {
    // ignored for this strategy
  }

  /**
   * @see IMessageGroupingStrategy#isRequest()
   */
  public boolean isRequest()
  {
    // Always reports request messages, since message formats are ignored.
    return true;
  }

  /**
   * @see IMessageGroupingStrategy#getSimilarGroups()
   */
  public List<List<IInvocation>> getSimilarGroups()
  {
    return result;
  }

  /**
   * @see IMessageGroupingStrategy#getEqualGroups()
   */
  public List<List<IInvocation>> getEqualGroups()
  {
    // A fresh empty list each call; equal grouping is never performed here.
    return Collections.emptyList();
  }
}
