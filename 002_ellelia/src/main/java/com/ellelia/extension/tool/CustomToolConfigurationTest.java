/*
 * Parses the customToolExtension.xml sample through CustomConfigurationProvider and checks the
 * values it sets: the common name, description, class name, specific version and updater, and the
 * tool-specific icon, input tab, success indicator, category, visibilities and output names.
 */
package com.ellelia.extension.tool;

import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;
import com.ellelia.tool.ToolVisibility;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class CustomToolConfigurationTest extends TestCase {

  public CustomToolConfigurationTest(String name) {
    super(name);
  }

  /**
   * Test the CustomToolConfiguration class. 
   * 
   * @throws Exception In case there is an error attempting to read the configuration.
   */
  @Test
  public void testCustomToolExtension() throws Exception {
    File xml = getFile("customToolExtension.xml");
    URL extensionDescriptorUrl = FileUtil.toURL(xml);
    CustomToolConfiguration toolConfig = CustomConfigurationProvider.readConfig(extensionDescriptorUrl, CustomToolConfiguration.class);
    assertNotNull(toolConfig);
    assertTrue(StringUtil.equals("Custom Tool", toolConfig.getName()));
    assertTrue(StringUtil.equals("Custom tool description", toolConfig.getDescription()));
    assertTrue(StringUtil.equals("com.ellelia.extension.tool.CustomTool", toolConfig.getClassName()));
    assertEquals(4, toolConfig.getSpecificVersion());
    assertTrue(StringUtil.equals("com.ellelia.extension.tool.VersionUpdater", toolConfig.getSpecificVersionUpdater()));
    assertTrue(StringUtil.equals("customTool.gif", toolConfig.getIcon()));
    assertTrue(toolConfig.getUseInputTab());
    // The sample turns the success indicator off, so this checks that an explicit false overrides
    // the default of true.
    assertFalse(toolConfig.getSuccessIndicator());
    
    // The category, tool list and output list values all differ from their defaults of Scripting,
    // ALL and NO, so each proves its attribute was read.
    assertTrue(StringUtil.equals("validation", toolConfig.getCategory()));
    assertEquals(ToolVisibility.COMMON, toolConfig.getShowInToolList());
    assertEquals(ToolVisibility.ALL, toolConfig.getShowInOutputList());

    Map<String, Output> outputs = toolConfig.getOutputs();
    Iterator<Map.Entry<String, Output>> iter = outputs.entrySet().iterator();
    // Only entries keyed http_body or http_header have their names checked; any other entries are
    // passed over.
    while (iter.hasNext()) {
      Map.Entry<String, Output> entry = iter.next();
      if (StringUtil.equals(entry.getKey(), "http_body")) {
        assertTrue(StringUtil.equals("HTTP Body", entry.getValue().getName()));
      } else if (StringUtil.equals(entry.getKey(), "http_header")) {
        assertTrue(StringUtil.equals("HTTP Header", entry.getValue().getName()));
      }
    }
  }
}
