package webtool.xml.builder;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.scripting.UserMethod;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.xpath.XPathBasicNode;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jdom.IllegalNameException;

import webtool.errview.MiscError;
import webtool.tool.IErrorOutputBatchContext;
import webtool.tool.ToolVariableResolverUtil;
import webtool.xml.XMLConstants;
import webtool.xml.XPathAdder;

/**
 * Base of the nodes of the XML builder tree: elements, attributes and namespaces. The user object
 * is the JDOM object the node edits. Besides it, a node keeps how its name and value are given
 * (fixed, from a data source column, or from a user method) and whether a data source column
 * excludes it from the built document.
 */
public abstract class XMLNode extends DefaultMutableTreeNode implements Branch
{
  private static final int VERSION = 1;

  /** The entry of the prefix lists that stands for "no prefix". */
  public static final String STR_NO_PREFIX = XMLConstants.get("no.prefix");

  /** The name or value is the one stored in the node. */
  public static final int MODE_FIXED = 1;

  /** The name or value comes from a data source column. */
  public static final int MODE_PARAMETERIZED = 2;

  /** The value comes from a user method. */
  public static final int MODE_SCRIPTED = 3;

  /** The XPath of the node targets the node's text content. */
  protected static final int TARGET_CONTENT = 0;

  protected Branch parentBranch;

  protected boolean editable = true;

  protected XMLTreeModel treeModel;

  protected int nameMode = MODE_FIXED;

  protected String nameColumnName;

  protected int valueMode = MODE_FIXED;

  protected String valueColumnName;

  protected UserMethod valueUserMethod;

  protected boolean excludeUsingDS;

  protected String excludeColumnName;

  public XMLNode()
  {
  }

  public XMLNode(Object userObject)
  {
    super(userObject);
  }

  // ---- what the kinds of node provide ----

  public abstract String getName();

  public abstract String getValue();

  public abstract String getPrefix();

  public abstract String getNamespaceURI();

  public abstract void setName(String name) throws IllegalNameException;

  public abstract void setPrefix(String prefix) throws IllegalNameException;

  public abstract void setValue(String value);

  public abstract Component createControl(ToolControlDataSourceUser toolControl);

  public abstract List<String> getAvailablePrefixes();

  public abstract XPathBasicNode getXPath();

  public abstract XPathBasicNode getXPath(boolean addIndicesOnlyWhenNeeded);

  public abstract XPathBasicNode getGenericXPath();

  public abstract String getXPathBranchingPoint();

  public abstract void serialize(XMLBuilderSerializationContext context, String indent, boolean encoded);

  public abstract List<SearchField> getSearchFields();

  /**
   * @return true if the node lies inside an element whose children are written as encoded text
   */
  public abstract boolean isEncoded();

  protected String getEncodedWarnTitle()
  {
    return XMLConstants.get("warning.encoded.xpath");
  }

  protected String getEncodedWarnMessage()
  {
    return XMLConstants.get("cannot.extract.encoded.xpath");
  }

  // ---- tree ----

  public Branch getParentBranch()
  {
    if (parentBranch != null) {
      return parentBranch;
    }
    TreeNode parent = getParent();
    return parent instanceof Branch ? (Branch)parent : null;
  }

  public void setParentBranch(Branch branch)
  {
    parentBranch = branch;
  }

  /**
   * @return the element node this node belongs to, or null for the root
   */
  public XMLElementNode getXMLElementParent()
  {
    TreeNode parent = getParent();
    return parent instanceof XMLElementNode ? (XMLElementNode)parent : null;
  }

  /**
   * @return true if the element this node belongs to is encoded
   */
  protected boolean parentIsEncoded()
  {
    XMLElementNode parent = getXMLElementParent();
    return parent != null && parent.isEncoded();
  }

  public XMLTreeModel getXMLTreeModel()
  {
    return treeModel;
  }

  public void setXMLTreeModel(XMLTreeModel treeModel)
  {
    this.treeModel = treeModel;
  }

  /**
   * Tells the tree model that this node changed, so that the tree shows it again.
   */
  public void updateGUI()
  {
    if (treeModel != null) {
      TreeNode parent = getParent();
      if (parent == null || parent.getIndex(this) >= 0) {
        treeModel.nodeChanged(this);
      } else {
        treeModel.nodeChanged(parent);
      }
    }
  }

  public boolean isEditable()
  {
    return editable;
  }

  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  // ---- name, value and exclusion ----

  public int getNameMode()
  {
    return nameMode;
  }

  public void setNameMode(int mode)
  {
    nameMode = mode;
  }

  public String getNameColumnName()
  {
    return nameColumnName;
  }

  /**
   * A column name makes the name parameterized; null makes it fixed again.
   */
  public void setNameColumnName(String name)
  {
    nameColumnName = name;
    nameMode = name != null ? MODE_PARAMETERIZED : MODE_FIXED;
  }

  public int getValueMode()
  {
    return valueMode;
  }

  public void setValueMode(int mode)
  {
    valueMode = mode;
  }

  public String getValueColumnName()
  {
    return valueColumnName;
  }

  /**
   * A column name makes the value parameterized; null makes it fixed again.
   */
  public void setValueColumnName(String name)
  {
    valueColumnName = name;
    valueMode = name != null ? MODE_PARAMETERIZED : MODE_FIXED;
  }

  public UserMethod getValueUserMethod()
  {
    return valueUserMethod;
  }

  public void setValueUserMethod(UserMethod method)
  {
    valueUserMethod = method;
  }

  public String getExcludeColumnName()
  {
    return excludeColumnName;
  }

  public void setExcludeColumnName(String name)
  {
    excludeColumnName = name;
  }

  public void setExcludeUsingDS(boolean exclude)
  {
    excludeUsingDS = exclude;
  }

  /**
   * @param inherited whether an element above this node that is excluded counts too
   * @return true if this node is excluded through a data source column
   */
  public boolean getExcludeUsingDS(boolean inherited)
  {
    if (excludeUsingDS) {
      return true;
    }
    if (inherited) {
      XMLElementNode parent = getXMLElementParent();
      return parent != null && parent.getExcludeUsingDS(true);
    }
    return false;
  }

  /**
   * @return true if any name, value or exclusion column of this node is among the given columns
   */
  public boolean isUsingDataSource(Set columns)
  {
    if (columns == null) {
      return false;
    }
    return (nameMode == MODE_PARAMETERIZED && columns.contains(nameColumnName))
      || (valueMode == MODE_PARAMETERIZED && columns.contains(valueColumnName))
      || (excludeUsingDS && columns.contains(excludeColumnName))
      || (valueMode == MODE_SCRIPTED && valueUserMethod != null && valueUserMethod.isUsingDataSource(columns));
  }

  /**
   * A node is excluded when it excludes through a data source and the current row of the exclusion
   * column holds true (or yes, or 1).
   */
  protected boolean isExcluded(XMLBuilderSerializationContext context)
  {
    if (!excludeUsingDS || excludeColumnName == null || context == null
        || context.getBatchContext() == null) {
      return false;
    }
    String value = getColumnValue(context, excludeColumnName);
    if (value == null) {
      return false;
    }
    value = value.trim();
    return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * @return the name to write: the column value of the current row when the name is
   * parameterized, otherwise the stored name
   */
  protected String getName(XMLBuilderSerializationContext context)
  {
    if (nameMode == MODE_PARAMETERIZED && nameColumnName != null && context != null) {
      if (context.isStubValues()) {
        return getName();
      }
      String value = getColumnValue(context, nameColumnName);
      if (value != null) {
        return value;
      }
    }
    return getName();
  }

  /**
   * @return the value to write: the column value of the current row when parameterized, the
   * result of the user method when scripted, otherwise the stored value with its variables
   * resolved
   */
  protected String getValue(XMLBuilderSerializationContext context)
  {
    if (context == null) {
      return getValue();
    }
    IErrorOutputBatchContext bc = context.getBatchContext();
    if (valueMode == MODE_PARAMETERIZED && valueColumnName != null) {
      if (context.isStubValues() || bc == null) {
        return webtool.util.WebtoolCommonUtil.makeStubMarker("Parameterized: " + valueColumnName); //$NON-NLS-1$
      }
      String value = getColumnValue(context, valueColumnName);
      return value != null ? value : getValue();
    }
    if (valueMode == MODE_SCRIPTED && valueUserMethod != null && bc != null) {
      try {
        Object result = com.ellelia.scripting.ScriptingUtil.evalMethod(
          valueUserMethod.getUserMethodIdentifier(), (Object)null,
          new webtool.app.AppContext(), valueUserMethod);
        return result == null ? "" : result.toString(); //$NON-NLS-1$
      } catch (Exception e) {
        bc.report(new MiscError(null, -1, e.getMessage(), null, null, null), false);
        return getValue();
      }
    }
    if (bc == null) {
      return getValue();
    }
    return ToolVariableResolverUtil.resolve(getValue(), bc);
  }

  /**
   * Takes a parameterized value from the current data source row into the node.
   * @return false if the column gave no value
   */
  public boolean attemptResolveValue(IErrorOutputBatchContext context) throws DataSourceException
  {
    if (valueMode == MODE_PARAMETERIZED && valueColumnName != null && context != null) {
      String value = context.getDataSourceValueAsString(valueColumnName);
      if (value == null) {
        return false;
      }
      setValue(value);
    }
    return true;
  }

  /**
   * Replaces the variables in a fixed value with their current values.
   */
  public void attemptSetVariableValues(IErrorOutputBatchContext context)
  {
    if (valueMode == MODE_FIXED && context != null) {
      String value = getValue();
      if (value != null) {
        setValue(ToolVariableResolverUtil.resolve(value, context));
      }
    }
  }

  private static String getColumnValue(XMLBuilderSerializationContext context, String column)
  {
    IErrorOutputBatchContext bc = context.getBatchContext();
    if (bc == null) {
      return null;
    }
    try {
      return bc.getDataSourceValueAsString(column);
    } catch (DataSourceException e) {
      bc.report(new MiscError(null, -1, e.getMessage(), null, e.getDetails(), null), e.isFatal());
      return null;
    }
  }

  // ---- XPaths ----

  /**
   * Adds the XPath of this node to the adder: the XPath of this occurrence, or the generic one
   * that covers all occurrences. Nodes inside an encoded element have no XPath, so a warning is
   * shown instead.
   */
  public void addXPath(XPathAdder adder, boolean coverAllOccurrences)
  {
    if (isEncoded()) {
      JOptionPane.showMessageDialog(null, getEncodedWarnMessage(), getEncodedWarnTitle(),
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    XPathBasicNode xpath = coverAllOccurrences ? getGenericXPath() : getXPath();
    if (xpath != null) {
      adder.addRows(xpath.toString(), getName(), getXPathIndex(), getXPathTarget());
    }
  }

  /**
   * @return the index passed with the XPath
   */
  protected int getXPathIndex()
  {
    return 0;
  }

  /**
   * @return what the XPath targets; by default the content of the node
   */
  protected int getXPathTarget()
  {
    return TARGET_CONTENT;
  }

  /**
   * @return the search fields of this node's name, value and exclusion column
   */
  protected List<SearchField> getSearchFields(String nameField, String valueField, String excludeField)
  {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.add(new SearchField(nameField) {
      public String getValue()
      {
        return getName();
      }

      public void setValue(String value)
      {
        try {
          setName(value);
        } catch (IllegalNameException e) {
          // the name stays as it is
        }
      }
    });
    fields.add(new SearchField(valueField) {
      public String getValue()
      {
        return XMLNode.this.getValue();
      }

      public void setValue(String value)
      {
        XMLNode.this.setValue(value);
      }
    });
    if (excludeColumnName != null) {
      fields.add(new SearchField(excludeField) {
        public String getValue()
        {
          return excludeColumnName;
        }

        public void setValue(String value)
        {
          excludeColumnName = value;
        }
      });
    }
    if (valueUserMethod != null) {
      fields.addAll(valueUserMethod.getSearchFields(valueField, valueField));
    }
    return fields;
  }

  // ---- comparison and serialization ----

  /**
   * Compares the settings kept by this base class; subclasses compare their JDOM objects.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof XMLNode)) {
      return false;
    }
    XMLNode other = (XMLNode)obj;
    return nameMode == other.nameMode && valueMode == other.valueMode
      && excludeUsingDS == other.excludeUsingDS
      && Util.equals(nameColumnName, other.nameColumnName)
      && Util.equals(valueColumnName, other.valueColumnName)
      && Util.equals(excludeColumnName, other.excludeColumnName);
  }

  public int hashCode()
  {
    return StringUtil.equals(getName(), null) ? 0 : getName().hashCode();
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public static XMLNode readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    in.startClass();
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    String className = in.readClassName();
    try {
      XMLNode node = (XMLNode)Class.forName(className).newInstance();
      node.parentBranch = parent;
      node.readExternal(in);
      in.endClass();
      return node;
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeBoolean(editable, "editable");
    out.writeInt(nameMode, "nameMode");
    FileUtil.writeUTF(out, nameColumnName, "nameColumnName");
    out.writeInt(valueMode, "valueMode");
    FileUtil.writeUTF(out, valueColumnName, "valueColumnName");
    out.writeBoolean(valueUserMethod != null, "hasValueUserMethod");
    if (valueUserMethod != null) {
      valueUserMethod.writeOn(out);
    }
    out.writeBoolean(excludeUsingDS, "excludeUsingDS");
    FileUtil.writeUTF(out, excludeColumnName, "excludeColumnName");
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    editable = in.readBoolean("editable");
    nameMode = in.readInt("nameMode");
    nameColumnName = FileUtil.readUTF(in, "nameColumnName");
    valueMode = in.readInt("valueMode");
    valueColumnName = FileUtil.readUTF(in, "valueColumnName");
    if (in.readBoolean("hasValueUserMethod")) {
      valueUserMethod = UserMethod.readFrom(in, this);
    }
    excludeUsingDS = in.readBoolean("excludeUsingDS");
    excludeColumnName = FileUtil.readUTF(in, "excludeColumnName");
  }
}
