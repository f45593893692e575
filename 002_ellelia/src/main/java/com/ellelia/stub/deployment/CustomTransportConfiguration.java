package com.ellelia.stub.deployment;

import com.ellelia.api.ICustomMessageConverter;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.stub.custom.ICustomTransportMessageListener;
import com.ellelia.stub.custom.ICustomTransportMessageListenerConfiguration;
import com.ellelia.stub.custom.ICustomTransportMessageListenerManager;
import com.ellelia.xml.XMLUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Custom transport configuration.
 */
public class CustomTransportConfiguration implements TransportConfiguration
{
  private List<ICustomTransportMessageListenerConfiguration> configs = new LinkedList<ICustomTransportMessageListenerConfiguration>();
  private int selectedConfigIndex = -1;
  private ICustomTransportMessageListener messageListener = null;
  private ICustomMessageConverter messageConverter = null;
  private ICustomTransportMessageListenerManager manager = ParaServlet.getCustomTransportManager();
  
  /**
   * Create a new instance.
   */
  public CustomTransportConfiguration()
  {
    loadConfigs();
    loadMessageListener();
  }
  
  /**
   * Load all available configurations from the manager.
   */
  public void loadConfigs()
  {
    if (manager != null)
    {
      // Carry settings over from the previous list. Matching uses the configurations' equals(),
      // and each new entry is initialized from its old counterpart. If the manager is null, the
      // current list is kept.
      List<ICustomTransportMessageListenerConfiguration> oldConfigs = configs;
      configs = manager.getExtensionConfigurations();
      if (oldConfigs != null && oldConfigs.size() > 0)
      {
        for (ICustomTransportMessageListenerConfiguration config : configs)
        {
          int oldIndex = oldConfigs.indexOf(config);
          if (oldIndex >= 0)
          {
            ICustomTransportMessageListenerConfiguration oldConfig = oldConfigs.get(oldIndex);
            config.initialize(oldConfig);
          }
        }
      }
    }
  }
  
  /**
   * Create a new message listener with the selected configuration.
   */
  public void loadMessageListener()
  {
    // With no configurations, the listener and converter are left as they are.
    if (configs.size() > 0)
    {
      // An unset (-1) or stale index is reset to the first configuration, so the index always
      // points into the list after this.
      if (selectedConfigIndex < 0 || selectedConfigIndex >= configs.size())
      {
        selectedConfigIndex = 0;
      }
      ICustomTransportMessageListenerConfiguration config = configs.get(selectedConfigIndex);
      // If the configuration is not ready, the previously loaded listener and converter stay in
      // place.
      if (config.isReady())
      {
        messageListener = manager.getMessageListener(config.getClassName());
        messageConverter = manager.getMessageConverter(config.getConverterClassName());
      }
    }
  }
  
  /**
   * Get the selected configuration.
   * @return the selected configuration.
   */
  public ICustomTransportMessageListenerConfiguration getSelectedConfig()
  {
    // Falls back to the first configuration without changing selectedConfigIndex. It returns null
    // only when the list is empty.
    if (selectedConfigIndex >= 0 && selectedConfigIndex < configs.size())
    {
      return configs.get(selectedConfigIndex);
    }
    if (configs.size() > 0)
    {
      return configs.get(0);
    }
    return null;
  }
  
  /**
   * Get the index of the selected configuration.
   * @return the index of the selected configuration.
   */
  public int getSelectedConfigIndex()
  {
    return selectedConfigIndex;
  }
  
  /**
   * Set the selected configuration index.
   * @param index the selected configuration index.
   */
  public void setSelectedConfigIndex(int index)
  {
    selectedConfigIndex = index;
    loadMessageListener();
  }
  
  /**
   * Get all available configurations from the manager.
   * @return all available configurations from the manager.
   */
  public List<ICustomTransportMessageListenerConfiguration> getConfigs()
  {
    return configs;
  }
  
  /**
   * Get the message listener created when loading this configuration.
   * @return the message listener created when loading this configuration.
   */
  public ICustomTransportMessageListener getMessageListener()
  {
    return messageListener;
  }
  
  /* (non-Javadoc)
   * @see com.ellelia.stub.TransportConfiguration#isValidConfiguration()
   */
  @Override
  public boolean isValidConfiguration()
  {
    ICustomTransportMessageListenerConfiguration config = getSelectedConfig();
    // Valid only if a listener has been loaded and it accepts the selected configuration.
    if (config == null || messageListener  == null || !messageListener.isReady(config))
    {
      return false;
    }
    return true;
  }

  public Object getMessageConverter()
  {
    return messageConverter;
  }

  public String getRouterKey()
  {
    // custom target
    StringBuilder sb = new StringBuilder("custom://");
    // all target parameters
    ICustomTransportMessageListenerConfiguration config = getSelectedConfig();
    if (config != null)
    {
      sb.append(config.getClassName() + '/');
      for (Map.Entry<String, String> item : config.getValues().entrySet())
      {
        sb.append(item.getKey() + '=' + item.getValue() + '&');
      }
      if (config.getValues().size() > 0)
      {
        // remove last "&"
        sb.deleteCharAt(sb.length() - 1);
      }
    }
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see com.ellelia.stub.TransportConfiguration#toXML()
   */
  @Override
  public String toXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<custom ");
    // attributes
    sb.append(getAttribute("selected", String.valueOf(selectedConfigIndex)));
    sb.append('>');
    // all available configurations
    for (ICustomTransportMessageListenerConfiguration config : configs)
    {
      sb.append(config.toXML());
    }
    sb.append("</custom>");
    return sb.toString();
  }
  
  /**
   * Get the given attribute/value pair of XML.
   * @param name the name of the attribute.
   * @param value the value of the attribute.
   * @return the given attribute/value pair of XML.
   */
  private String getAttribute(String name, String value)
  {
    // A null value becomes an empty attribute value.
    return name + "=\"" + (value != null ? XMLUtil.toAttributeXML(value, true) : "") + "\"";
  }

  /**
   * Attempt to set the configuration of the given class in the list of available configurations. If not found in the
   * list of available configurations, then the configuration should be ignored. If found and the selected index of the
   * loaded configuration is equal to the index of this configuration, then set this configuration as the selected
   * configuration.
   * @param config the configuration to set as the selected configuration.
   * @param requestedIndex the index of the loaded configuration.
   */
  public void attemptSet(ICustomTransportMessageListenerConfiguration config, int requestedIndex)
  {
    // The lookup relies on equals(). The match found is updated in place, and the given object is
    // never added.
    int index = configs.indexOf(config);
    if (index >= 0)
    {
      ICustomTransportMessageListenerConfiguration existing = configs.get(index);
      existing.initialize(config);
      // Selection moves only if the current selection matches the requested index or nothing is
      // selected yet.
      if (selectedConfigIndex == requestedIndex || selectedConfigIndex == -1)
      {
        selectedConfigIndex = index;
      }
    }
    else
    {
      String message = StubConstants.get("transport.extension.unavailable", config.getName(), config.getClassName());
      Logger.getLogger().warn(message);
    }
  }
}
