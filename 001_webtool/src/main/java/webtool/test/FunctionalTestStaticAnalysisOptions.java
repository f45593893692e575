package webtool.test;

import com.ellelia.tool.MethodOrCustomToolUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Maintains options for static analysis when running Functional Tests
 */
public class FunctionalTestStaticAnalysisOptions implements ToolListUser {
  private static final byte VERSION = 1;

  private static final String NL_WEBTOOL_SPELLTOOL_SPELLTOOL = "webtool.spelltool.SpellTool";
  private static final String NL_WEBTOOL_WIZARD_RULEENFORCER = "webtool.wizard.RuleEnforcer";
  private static final String NL_WEBTOOL_TOOL_SEARCHTOOL = "webtool.tool.SearchTool";
  private static final String NL_WEBTOOL_TOOL_FUNCTIONALTESTSTATICANALYSISTOOL = "webtool.tool.FunctionalTestStaticAnalysisTool";
  private static final String NL_WEBTOOL_HTML_CLEANUP_HTMLCLEANUP = "webtool.html.cleanup.HTMLCleanup";
  private static final String NL_WEBTOOL_XML_XMLVALIDATOR = "webtool.xml.XMLValidator";
  private static final String NL_WEBTOOL_XML_XMLBEAUTIFIER = "webtool.xml.XMLBeautifier";
  private static final String NL_WEBTOOL_LINKTOOL_LINKTOOL = "webtool.linktool.LinkTool";

  /**
   * Tools are matched by fully qualified class name, so a subclass of a listed tool is accepted
   * only if it is a method tool or a custom tool.
   */
  private static final Vector<String> allowedTools = new Vector<String>(Arrays.asList(new String[] {
    NL_WEBTOOL_HTML_CLEANUP_HTMLCLEANUP,
    NL_WEBTOOL_SPELLTOOL_SPELLTOOL,
    NL_WEBTOOL_XML_XMLVALIDATOR,
    NL_WEBTOOL_XML_XMLBEAUTIFIER,
    NL_WEBTOOL_TOOL_SEARCHTOOL,
    NL_WEBTOOL_WIZARD_RULEENFORCER,
    NL_WEBTOOL_TOOL_FUNCTIONALTESTSTATICANALYSISTOOL,
    NL_WEBTOOL_LINKTOOL_LINKTOOL
  }));


  private boolean runTool;
  private ToolReference toolToRun;
  /**
   * Not serialized; readFrom sets it from its argument before readExternal runs, and getToolToRun
   * needs it to resolve the stored reference.
   */
  private transient Branch branch;

  /**
   * Constructor for reading.
   */
  public FunctionalTestStaticAnalysisOptions() {
   }

  /**
   * Creates a new FunctionalTestStaticAnalysisOptions instance
   * @param runTool Run a tool after test execution is finished?
   * @param toolToRun Tool to run after test execution is finished
   */
  public FunctionalTestStaticAnalysisOptions(boolean runTool, Tool toolToRun, Branch branch) {
    this.runTool = runTool;
    setToolToRun(toolToRun);
    this.branch = branch;
  }

  /**
   * Should the application run a tool after test execution is finished?
   * @return true if the application should run a tool after test execution is finished, else false
   */
  public boolean getRunTool() {
    return runTool;
  }

  /**
   * Set whether the application should run a tool after test execution is finished
   * @param runTool true if the application should run a tool after test execution is finished, else
   * false
   */
  public void setRunTool(boolean runTool) {
    this.runTool = runTool;
  }

  /**
   * Tool to be run after test execution is finished
   * @return Tool to be run after test execution is finished
   */
  public Tool getToolToRun() {
    if(toolToRun != null) {
      // The reference is refreshed through the branch on every call. The branch must also be a
      // NamedObjectProvider, or this cast throws ClassCastException.
      toolToRun.refresh((NamedObjectProvider) branch);
      return toolToRun.getTool();
    }
    return null;
  }

  /**
   * Set tool to be run after test execution is finished
   * @param toolToRun tool to be run after test execution is finished
   */
  public void setToolToRun(Tool toolToRun) {
    if(toolToRun != null) {
      this.toolToRun = new ToolReference(toolToRun);
    } else {
      this.toolToRun = null;
    }
  }

  /**
   * @return Branch which holds this object
   */
  public Branch getBranch() {
    return branch;
  }

  /**
   * @see webtool.test.ToolListUser#allowsTool(java.lang.Class)
   */
  public boolean allowsTool(Class toolClass) {
    // A null class is never allowed.
    if(toolClass != null) {
      String className = toolClass.getName();
      if(!FunctionalTestStaticAnalysisOptions.allowedTools.contains(className)
         && !MethodOrCustomToolUtil.isMethodToolOrCustomTool(toolClass)) {
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Writes out the data in this object
   * @param out Stream to write this object's data to
   */
  public final void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    // Two version markers are written: this int is checked by readFrom, and the byte written first
    // in writeExternal is checked by readExternal. Reading depends on this order.
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Writes out the data contained in this object
   * @param out Stream to write this object's data to
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeBoolean(runTool, "runTool");

    // The presence flag comes before the optional tool record so the reader knows whether one
    // follows.
    boolean isToolAvailable = (toolToRun != null);
    out.writeBoolean(isToolAvailable, "isToolAvailable");

    if (isToolAvailable) {
      toolToRun.writeOn(out);
    }
  }

  /**
   * Gets the data contained in this object
   * @param in Stream from which to read in this object's data
   * @param branch Branch to use
   */
  public final static FunctionalTestStaticAnalysisOptions readFrom(SerializationInput in, Branch branch) throws IOException, ClassNotFoundException {
    in.startClass();
    int tver = in.readIntVersion();
    if (tver == 1) {
      String name = in.readClassName();
      FunctionalTestStaticAnalysisOptions options;
      try {
        // The concrete class named in the stream is recreated, so subclasses are read back as
        // themselves. That class needs an accessible no-arg constructor. Instantiation failures
        // are rethrown as IOException.
        Class<?> valueClass = Class.forName(name);
        options = (FunctionalTestStaticAnalysisOptions) valueClass.newInstance();
      } catch (InstantiationException ie) {
        throw new IOException(ie.getMessage());
      } catch (IllegalAccessException iae) {
        throw new IOException(iae.getMessage());
      }
      // The branch is set before readExternal so it is already available while the fields are
      // read.
      options.branch = branch;
      options.readExternal(in);
      in.endClass();
      return options;
    } else {
      throw new UnsupportedVersion(tver);
    }
  }

  /**
   * Gets data contained in this object
   * @param in Stream from which to read in this object's data
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
      case 1:
        runTool = in.readBoolean("runTool");
        boolean isToolAvailable = in.readBoolean("isToolAvailable");
        if (isToolAvailable) {
          // Read with a null branch; the reference is resolved later, in getToolToRun, against the
          // branch set by readFrom.
          toolToRun = (ToolReference) Tool.readFrom(in, null);
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }

  }

}
