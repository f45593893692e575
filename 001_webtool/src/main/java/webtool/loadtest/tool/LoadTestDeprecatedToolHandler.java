/*
 * Handlers that stand in for a deprecated load test tool class in batches: both shared instances
 * report the same old class name, read nothing from serialized input, and each builds a different
 * replacement tool.
 */
package webtool.loadtest.tool;

import com.ellelia.tool.DeprecatedToolHandler;
import com.ellelia.tool.Tool;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Handler for deprecated tools used in batches.
 */
public abstract class LoadTestDeprecatedToolHandler extends DeprecatedToolHandler {
  private static final String TOOL_CLASS_NAME = "webtool.loadtest.LoadTestTool";

  public static final LoadTestDeprecatedToolHandler SOATEST_HANDLER = new LoadTestDeprecatedToolHandler() {
    protected Tool createTool() {
      return new TestBasedLoadTestTool();
    }
  };
  
  public static final LoadTestDeprecatedToolHandler MELRIRIX_HANDLER = new LoadTestDeprecatedToolHandler() {
    protected Tool createTool() {
      return new MonkeyBasedLoadTestTool();
    }
  };

  /**
   * Both shared handlers return this same name, so only their createTool result tells them apart.
   */
  public String getToolClassName() {
    return TOOL_CLASS_NAME;
  }

  public void readExternal(final SerializationInput input) throws IOException, ClassNotFoundException {
  }
}
