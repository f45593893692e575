/*
 * Declares a swappable way to sort captured invocations into groups. groupInvocations takes an
 * unsorted list and a request-only flag, getSimilarGroups and getEqualGroups return groups as
 * lists of invocations, and setters supply responder creation and message formats.
 */
package webtool.test.wizard;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.xml.convert.XmlConversionStrategy;

import java.util.List;

public interface IMessageGroupingStrategy
{
  public String getName();
  
  public String getDescription();
  
  public void groupInvocations(List<IInvocation> unsorted, boolean requestOnly);
  
  public List<List<IInvocation>> getSimilarGroups();
  
  public List<List<IInvocation>> getEqualGroups();
  
  public boolean getCreateResponders();

  public void setCreateResponders(boolean createResponders);

  public void setRequestMessageFormat(XmlConversionStrategy requestMessageFormat);
  
  public void setResponseMessageFormat(XmlConversionStrategy responseMessageFormat);

  public boolean isRequest();
}
