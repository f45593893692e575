package webtool.xml;

import com.ellelia.tool.DeprecatedToolHandler;
import com.ellelia.tool.Tool;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Reads a well-formedness checker saved under its former tool class: an XML validator set up to
 * check well-formedness only takes its place, with the saved settings.
 */
public class WellFormednessDeprecatedToolHandler extends DeprecatedToolHandler
{
  /** The class the tool was saved under before the XML validator took over its job. */
  private static final String NL_TOOL_CLASS_NAME = "webtool.xml.WellFormednessChecker"; //$NON-NLS-1$

  public WellFormednessDeprecatedToolHandler()
  {
  }

  protected String getToolClassName()
  {
    return NL_TOOL_CLASS_NAME;
  }

  protected Tool createTool()
  {
    return new XMLValidator();
  }

  public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException
  {
    ((XMLValidator)tool).setAsWellFormednessChecker(input);
  }
}
