/*
 * Parses and holds the tool-specific part of a custom tool extension descriptor: icon, input tab
 * use, success indicator, category, list visibilities and a map of named outputs.
 * readExtensionSpecificFields, an override of the superclass hook, requires a tool child element
 * and fills the transient fields, using defaults for absent attributes. Binary serialization
 * writes a one-byte version ahead of the superclass data and checks that byte before reading the
 * rest. The Searchable methods walk the applyable configuration groups to expose their string
 * fields.
 */
package com.ellelia.extension.tool;

import com.ellelia.api.tool.ICustomTool;
import com.ellelia.api.tool.ICustomToolConfiguration;
import com.ellelia.extension.AbstractCustomConfiguration;
import com.ellelia.extension.ExtensionConstants;
import com.ellelia.extension.ExtensionParsingException;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;
import com.ellelia.gui.ApplyableStringConfiguration;
import com.ellelia.tool.ToolVisibility;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Callable tool configuration.
 */
public class CustomToolConfiguration extends AbstractCustomConfiguration implements ICustomToolConfiguration, Searchable {

  private static final String NL_CATEGORY             = "category";
  private static final String NL_ICON                 = "icon";
  private static final String NL_SUCCESS_INDICATOR    = "successIndicator";
  private static final String NL_OUTPUT               = "output";
  private static final String NL_OUTPUTS              = "outputs";
  private static final String NL_SHOW_IN_OUTPUT_LIST  = "showInOutputList";
  private static final String NL_SHOW_IN_TOOL_LIST    = "showInToolList";
  private static final String NL_TOOL                 = "tool";
  private static final String NL_USE_INPUT_TAB        = "useInputTab";

  private static final String NL_CATEGORY_DEFAULT     = "Scripting";

  /**
   * Format version of the byte written by writeExternal; readExternal accepts this value alone.
   */
  private static final int VERSION                    = 1;

  /**
   * These fields are transient, so default Java serialization skips them; they hold the values
   * parsed from the tool element and start at the defaults shown here.
   */
  private transient String               _icon;
  private transient boolean              _successIndicator        = true;
  private transient boolean              _useInputTab;
  private transient String               _category                = NL_CATEGORY_DEFAULT;
  private transient ToolVisibility       _showInToolList          = ToolVisibility.ALL;
  private transient ToolVisibility       _showInOutputList        = ToolVisibility.NO;
  /**
   * Starts as the immutable empty map so getOutputs returns a map even before any parsing.
   */
  private transient Map<String, Output>  _outputs                 = Collections.emptyMap();

  /**
   * No argument constructor.
   */
  public CustomToolConfiguration() {
    super();
  }

  public String getIcon() {
    return _icon;
  }

  public boolean getSuccessIndicator() {
    return _successIndicator;
  }

  public boolean getUseInputTab() {
    return _useInputTab;
  }
  /**
   * Sets the flag directly, without any descriptor parsing.
   */
  public void setUseInputTabJUnit(boolean useInput) {
    _useInputTab = useInput;
  }

  public String getCategory() {
    return _category;
  }

  public ToolVisibility getShowInToolList() {
    return _showInToolList;
  }

  public ToolVisibility getShowInOutputList() {
    return _showInOutputList;
  }

  /**
   * A mapping of output keys to Output objects that describe how the output
   * should be presented to the end user.
   * @return The map of the keys to objects or a empty map if none are present,
   * never <code>null</code>.
   */
  public Map<String, Output> getOutputs() {
    return _outputs;
  }

  @Override
  protected void readExtensionSpecificFields(Element extension) throws ExtensionParsingException {
    Element tool = getElement(NL_TOOL, extension, false);
    if (tool != null) {
      _icon = getAttributeValue(NL_ICON, tool, true);
      String useInputTab = getAttributeValue(NL_USE_INPUT_TAB, tool, true);
      // Boolean.valueOf yields true only for "true" in any letter case; a missing attribute or any
      // other text gives false.
      _useInputTab = Boolean.valueOf(useInputTab).booleanValue();

      String successIndicator = getAttributeValue(NL_SUCCESS_INDICATOR, tool, true);
      // Only an attribute with content replaces the flag, so an absent or empty one leaves its
      // current value, true by default.
      if (StringUtil.hasContent(successIndicator)) {
        _successIndicator = Boolean.valueOf(successIndicator);
      }
      // A missing or empty category falls back to "Scripting".
      _category = getAttributeValue(NL_CATEGORY, tool, true);
      if (!StringUtil.hasContent(_category)) {
        _category = NL_CATEGORY_DEFAULT;
      }

      // Absent attributes take the defaults ALL and NO; a value getValue cannot convert raises
      // ExtensionParsingException.
      _showInToolList = getValue(getAttributeValue(NL_SHOW_IN_TOOL_LIST, tool, true), NL_SHOW_IN_TOOL_LIST, ToolVisibility.ALL);
      _showInOutputList = getValue(getAttributeValue(NL_SHOW_IN_OUTPUT_LIST, tool, true), NL_SHOW_IN_OUTPUT_LIST, ToolVisibility.NO);

      // Reset before reading so a tool element without outputs yields an empty map rather than the
      // map from an earlier read.
      _outputs = Collections.emptyMap();
      Element outputs = getElement(NL_OUTPUTS, tool, true);
      if (outputs != null) {
        // getElementsByTagName matches output elements at any depth below outputs, not only direct
        // children.
        NodeList outputList = outputs.getElementsByTagName(NL_OUTPUT);

        if (outputList.getLength() > 0) {
          // A mutable map is made only when at least one output exists; otherwise the immutable
          // empty map stays.
          _outputs = new HashMap<String, Output>();

          for (int i = 0; i < outputList.getLength(); i++) {
            Node node = outputList.item(i);

            if (node instanceof Element) {
              Output output = new Output();
              output.readFrom((Element) node, this);
              // Outputs are keyed by their key attribute, so a later output with the same key
              // replaces an earlier one.
              _outputs.put(output.getKey(), output);
            } else {
              Logger.getLogger().warn("Element.getElementsByTagName() for the element output returned a node that is not an element: " + node);
            }
          }
        }
      }
    } else {
      // A descriptor without a tool element is rejected, with a message built by
      // ExtensionConstants from the required.element key and the element name.
      throw new ExtensionParsingException(ExtensionConstants.get("required.element", NL_TOOL));
    }
  }

  @Override
  protected String getExtensionInterfaceName() {
    return ICustomTool.class.getName();
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The version byte goes first so readExternal can check it before reading the superclass data.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // The two bounds together admit only VERSION, which is 1; any other byte throws
    // UnsupportedVersion before superclass data is read.
    if (version <= VERSION && version >= VERSION) {
      super.readExternal(in);
      switch (version) {
        case 1:
          // After the superclass state is restored, initialize is called with this object as its
          // own source.
          initialize(this);
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    } else {
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Get the proper ToolVisibility enumeration value from the tool visibility
   * attribute. Throw an ExtensionParsingException if the value is not valid.
   * @param value
   *          The value to convert.
   * @param attributeName
   *          The name of the attribute used to fill the enumeration.
   * @param defaultValue
   *          A default value.
   * @return A non-null, valid enumeration value.
   * @throws ExtensionParsingException
   *           Thrown if the input value is not valid.
   */
  public static ToolVisibility getValue(String value, String attributeName, ToolVisibility defaultValue) throws ExtensionParsingException {
    // A null result from createToolVisibility is reported as a parse error naming the attribute.
    ToolVisibility visibility = ToolVisibility.createToolVisibility(value, defaultValue);
    if (visibility == null) {
      throw new ExtensionParsingException(ExtensionConstants.get("expected.show.in.tool.list.values", attributeName));
    }
    return visibility;
  }

  /**
   * Collects the names of string fields that sit directly inside configuration groups; top-level
   * entries that are not groups, and non-string fields, are skipped.
   */
  public List<String> getSearchFieldNames() {
    List<String> labels = new ArrayList<String>();
    List<ApplyableConfiguration> sections = getApplyableConfigurations();
    for (ApplyableConfiguration section : sections) {
      if (section instanceof ApplyableConfigurationGroup) {
        List<ApplyableConfiguration> sectionFields = ((ApplyableConfigurationGroup) section).getConfigs();
        for (ApplyableConfiguration sectionField : sectionFields) {
          if (sectionField instanceof ApplyableStringConfiguration) {
            String label = ((ApplyableStringConfiguration) sectionField).getName();
            labels.add(label);
          }
        }
      }
    }
    return labels;
  }

  /**
   * Walks the same groups as getSearchFieldNames but gathers each string field's search fields, so
   * one field may add several or none.
   */
  public List<SearchField> getSearchFields() {
    List<SearchField> fields = new ArrayList<SearchField>();
    List<ApplyableConfiguration> sections = getApplyableConfigurations();
    for (ApplyableConfiguration section : sections) {
      if (section instanceof ApplyableConfigurationGroup) {
        List<ApplyableConfiguration> sectionFields = ((ApplyableConfigurationGroup) section).getConfigs();
        for (ApplyableConfiguration sectionField : sectionFields) {
          if (sectionField instanceof ApplyableStringConfiguration) {
            fields.addAll(((ApplyableStringConfiguration) sectionField).getSearchFields());
          }
        }
      }
    }
    return fields;
  }
}
