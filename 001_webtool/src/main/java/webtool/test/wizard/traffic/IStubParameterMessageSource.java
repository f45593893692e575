/*
 * Declares, without implementing, a parameter source that exposes two collections of selected
 * names (URL parameters and XPaths), separate automatic-mode flags for URL and XML parameters with
 * matching setters, its index within a total test count, a group name, and yes/no capability
 * queries.
 */
package webtool.test.wizard.traffic;

import java.util.Collection;
import java.util.Set;

public interface IStubParameterMessageSource {
	
  public Collection<String> getSelectedURLParams();
  
  public Collection<String> getSelectedParameterXPaths();
  
  public boolean getAutomaticUrlParams();
  
  public boolean getAutomaticXmlParams();
  
  public void setAutomaticXmlParams( boolean includeBodyParams );
  
  public void setAutomaticUrlParams( boolean includeQueryParams );
  
  public boolean isVirtualAsset();
  
  public int getIndex();
  
  public int getTotalTestCount();
  
  public String getGroupName();
  
  public boolean hasRequestMessageTraffic();
  
  public boolean supportsUrlRequestParameterSelection();
  
  public Set<String> getAvailableUrlRequestParams( boolean isAutomatic );
  
  public boolean getAutomaticXmlParamsEnabled();
  
}
