/*
 * Evaluates configured XPaths against an XML document and writes the matching values into writable
 * data-source columns, pairing the XPath at index i of selectedXPaths with writable column i.
 * beginBatch clears the data sources those columns use. processXPaths then writes each value,
 * using loose path matching for mode 0 or direct XPath evaluation for mode 1, and endBatch fills
 * in empty positions if processing never ran. The columns live in virtualDSCreatorImpl, and
 * addSelectedExtract and removeExtractPath keep them aligned with the XPath list. Serialization
 * writes a version byte, then superclass state, then creator state, and readExternal can restore
 * versions 1 through 8.
 */
package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceCreatorProvider;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.xpath.XPathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.data.VirtualDataSourceCreatorImpl;
import webtool.data.WritableColumn;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.tool.DataBankUtil;
import webtool.tool.ErrorOutputBatchContext;

public class XMLtoDataSource extends XMLOutputTool
implements VirtualDataSourceCreatorProvider, DefaultMIMETypeProvider
{
  private static final String NL_XML_DATA_BANK = "XML Data Bank";
  private static final String NL_XMLDATABANK = "XMLDataBank";

  /**
   * Holds the writable columns in the same index order as selectedXPaths, so getWritableColumn(i)
   * belongs to selectedXPaths.get(i); readExternal may replace this instance entirely.
   */
  protected VirtualDataSourceCreatorImpl virtualDSCreatorImpl = new VirtualDataSourceCreatorImpl(
    this);
  /**
   * readExternal rejects any stream version outside 1..8.
   */
  private static final int VERSION = 8;
  public static final String DEFAULT_ICON = NL_XMLDATABANK;

  public XMLtoDataSource()
  {
    this(NL_XML_DATA_BANK, NL_XMLDATABANK);
  }

  public XMLtoDataSource(String name, String icon)
  {
    super(name, icon);
  }

  /**
   * Resets every writable data source named by the columns, so each batch starts from empty data
   * sources. A DataSourceException becomes an InterruptedException that carries only its message.
   */
  public BatchContext beginBatch(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent)
    throws InterruptedException
  {
    BatchContext bc = super.beginBatch(
      batch, isRecursive, setupFlags, context, test, parent);
    List<String> names = DataBankUtil.getUsedWritableDataSourceNames(
      virtualDSCreatorImpl);
    try
    {
      for (String name : names) {
        DataBankUtil.resetStandardModeWritableDataSources(
          bc, name);
      }

      return bc;
    }
    catch (DataSourceException dse)
    {
      throw new InterruptedException(dse.getMessage());
    }
  }

  /**
   * endBatch and processXPaths cast the context to TextToDataSourceContext, so they depend on this
   * factory returning that type.
   */
  protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent)
    throws InterruptedException
  {
    return new TextToDataSourceContext(
      isRecursive, context, test, parent, this);
  }

  /**
   * If processXPaths never ran in this batch, each column in mode 1 gets a null virtual position,
   * so its data source still has an entry for this batch.
   */
  public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException
  {
    TextToDataSourceContext bc = (TextToDataSourceContext)b;
    if (!bc.getApplied()) {
      for (int i = 0; i < selectedXPaths.size(); i++) {
        WritableColumn column = getWritableColumn(i);
        if (column.getMode() != 1)
          continue;
        bc.addVirtualPosition(
          column.getCustomName(), 
          null);
      }

    }

    // The non-short-circuit &= calls finish() even when success is already false.
    success &= bc.finish();
    if (!bc.endBatches(context, success)) {
      success = false;
    }
    return success;
  }

  /**
   * Returns true as soon as one non-skipped XPath uses mode 0, so processXPaths builds the full
   * path/value list only when some XPath needs it.
   */
  private boolean hasDeprecatedLooseXPaths()
  {
    boolean ret = false;

    for (int i = 0; i < selectedXPaths.size(); i++) {
      SelectedXPath selectedXPath = selectedXPaths.get(i);
      if (shouldSkip(selectedXPath)) continue;
      int mode = selectedXPath.getMode();
      if (mode == 0)
      {
        ret = true;
        break;
      }
    }

    return ret;
  }

  /**
   * Marks the context as applied so endBatch will not add placeholder positions, and applies
   * alterations before any XPath is read. The result is always true whatever the success argument.
   */
  protected boolean processXPaths(ErrorOutputBatchContext bc, Context context, Document doc, boolean success) throws InterruptedException, DataSourceException, IOException, ParserConfigurationException, SAXException, XPathExpressionException, TransformerException
  {
    TextToDataSourceContext dsc = (TextToDataSourceContext)bc;
    dsc.setApplied(true);
    boolean found = false;

    processAlterations(doc, bc);

    Element element = doc.getDocumentElement();
    List<String> paths = null;
    List<Node> values = null;

    // The document's path/value pairs are gathered once and then shared by every mode-0 XPath in
    // the loop below.
    if (hasDeprecatedLooseXPaths()) {
      paths = new ArrayList<>();
      values = new ArrayList<>();

      collectPathValues(element, paths, values);
    }

    for (int i = 0; i < selectedXPaths.size(); i++) {
      Node newValue = null;
      // found is reset for each XPath, so a miss on one XPath is reported against that XPath
      // alone.
      found = false;

      SelectedXPath selectedXPath = selectedXPaths.get(i);

      if (shouldSkip(selectedXPath)) continue;

      dsc.setCurrentSelectedXPath(selectedXPath);

      String path = resolveValue(selectedXPath
        .getXPath(), bc);
      int target = selectedXPath.getTarget();
      int mode = selectedXPath.getMode();

      // Target 0 takes the content option and any other target takes the element option; option 0
      // means the matched node values are concatenated in writeValue.
      boolean isUnspecified = target == 0 ? 
        selectedXPath.getContentOption() == 0 : 
        selectedXPath.getElementOption() == 0;

      WritableColumn column = getWritableColumn(i);

      // Mode 0 walks the paired lists and stops at the first path that matches once back slashes
      // are trimmed. A match whose value is null also stops the walk but leaves found false.
      // Either way a miss writes null into the column.
      if (mode == 0)
      {
        if ((paths == null) || (values == null)) {
          AppLogger.firewall("Should not be null");
        }
        else
        {
          Iterator<String> it = paths.iterator();
          Iterator<Node> valueIterator = values.iterator();

          while ((it.hasNext()) && (valueIterator.hasNext())) {
            String newPath = it.next();
            newValue = valueIterator.next();
            if (!XPathUtil.matchXPath(
              trimBackSlashes(newPath), 
              trimBackSlashes(path), 
              false)) {
              continue;
            }

            if (newValue != null) {
              writeValue(column, newValue, target, dsc);

              found = true;
            }
            break;
          }

          if (!found)
            writeValue(column, (Node)null, target, dsc);
        }
      }
      else if (mode == 1)
      {
        // Mode 1 returns found false when the node list is empty, even though handleNodeList has
        // already written null.
        found = handleStrictXPath(
          doc, path, element, 
          column, target, 
          isUnspecified, dsc);
      }
      else
      {
        AppLogger.firewall(STR_BAD_XPATH_MODE);
      }

      // Every miss records a null virtual position and reports the XPath as missing, on top of any
      // null value written above.
      if (!found) {
        dsc.addVirtualPosition(column
          .getCustomName(), 
          null);

        dsc.reportMissingXPath(path);
      }
    }

    return true;
  }

  /**
   * If node-list evaluation throws XPathExpressionException, the path is evaluated again as a
   * string. A non-null string is written, and an exception from that second evaluation propagates.
   */
  private boolean handleStrictXPath(Document doc, String path, Element element, WritableColumn column, int target, boolean isUnspecified, TextToDataSourceContext dsc)
    throws DataSourceException, XPathExpressionException
  {
    boolean found = false;
    try
    {
      NodeList list = evaluateXPathNodeList(
        doc, path);

      found = handleNodeList(
        list, column, target, 
        isUnspecified, dsc);
    } catch (XPathExpressionException e) {
      String evaluatedValue = 
        evaluateXPathString(doc, path);
      if (evaluatedValue != null) {
        writeValue(column, evaluatedValue, target, dsc);

        found = true;
      }
    }

    return found;
  }

  /**
   * A null list writes nothing. An empty list writes null and returns false. Otherwise column mode
   * 1 or 3 writes one combined value, mode 2 writes one value per node, and any other mode writes
   * nothing and returns false.
   */
  private boolean handleNodeList(NodeList list, WritableColumn column, int target, boolean isUnspecified, TextToDataSourceContext dsc)
    throws DataSourceException
  {
    boolean found = false;

    if (list != null) {
      int listLength = list.getLength();
      if (listLength == 0) {
        writeValue(column, (Node)null, target, dsc);
      }
      else if (listLength > 0) {
        int mode = column.getMode();

        if ((mode == 1) || 
          (mode == 3)) {
          writeValue(
            column, list, target, dsc, isUnspecified);

          found = true;
        }
        else if (mode == 2) {
          found = writeMultipleValues(
            column, list, target, dsc);
        }
      }
    }

    return found;
  }

  /**
   * Node j goes to the j-th column name. Once the names run out, later nodes reuse the last name
   * used, or the data source name if the column has no names. For example, 3 nodes and names [A,
   * B] write to A, B, B. A null node still uses up a name.
   */
  private boolean writeMultipleValues(WritableColumn column, NodeList list, int target, TextToDataSourceContext bc) throws DataSourceException
  {
    String writableColumnName;
    boolean found = false;

    writableColumnName = column.getDataSourceName();
    Iterator<String> it = column.getColumnNames().iterator();
    for (int j = 0; j < list.getLength(); j++) {
      if (it.hasNext()) {
        writableColumnName = it.next();
      }

      Node newValue = list.item(j);

      if (newValue != null) {
        String value = getValueFromNode(
          newValue, target, bc);

        DataBankUtil.writeToDataSource(
          writableColumnName, value, 
          bc, 
          virtualDSCreatorImpl);

        found = true;
      }

    }

    return found;
  }

  /**
   * target is unused here; the string is written as given.
   */
  private void writeValue(WritableColumn column, String value, int target, TextToDataSourceContext bc) throws DataSourceException
  {
    DataBankUtil.writeValue(
      column, value, bc, virtualDSCreatorImpl);
  }

  private void writeValue(WritableColumn column, Node newValue, int target, TextToDataSourceContext bc) throws DataSourceException
  {
    String value = getValueFromNode(newValue, target, bc);

    DataBankUtil.writeValue(
      column, value, bc, virtualDSCreatorImpl);
  }

  /**
   * A null node yields a null value, which the callers write as an empty entry.
   */
  private String getValueFromNode(Node newValue, int target, TextToDataSourceContext bc)
  {
    String value = null;
    if (newValue != null) {
      value = extractNodeValue(
        target, newValue, bc);
    }

    return value;
  }

  /**
   * A null list writes the empty string. When unspecified, each node's extracted value is appended
   * with no separator, so nodes "a" and "b" give "ab". Otherwise the list-level extractNodeValue
   * decides the value.
   */
  private void writeValue(WritableColumn column, NodeList nodeList, int target, TextToDataSourceContext bc, boolean isUnspecified)
    throws DataSourceException
  {
    int nodeIndex = 0;
    String value = "";
    if (nodeList != null) {
      if (isUnspecified) {
        while (nodeIndex < nodeList.getLength()) {
          value = 
            value + 
            extractNodeValue(
            target, nodeList
            .item(nodeIndex), bc);

          nodeIndex++;
        }
      }
      else {
        value = extractNodeValue(nodeList, 
          bc);
      }
    }

    DataBankUtil.writeValue(
      column, value, bc, virtualDSCreatorImpl);
  }

  /**
   * Equal only for the exact same class, with matching superclass state and an equal column
   * creator.
   */
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if ((obj == null) || 
      (obj.getClass() != getClass()))
    {
      return false;
    }

    XMLtoDataSource other = 
      (XMLtoDataSource)obj;

    return !(
      (!super.equals(obj)) || 
      (!this.virtualDSCreatorImpl
      .equals(other.virtualDSCreatorImpl)));
  }

  public WritableColumn getWritableColumn(int index)
  {
    return this.virtualDSCreatorImpl.getWritableColumn(index);
  }

  public int getWritableColumnSize() {
    return this.virtualDSCreatorImpl.getWritableColumnSize();
  }

  /**
   * Maps the XPath to its index in the extract list and returns the column at that index.
   */
  public WritableColumn findCorrespondingWritableColumn(SelectedXPath selected)
  {
    int index = indexOfExtractXPath(selected);
    return getWritableColumn(index);
  }

  public void addWritableColumn(WritableColumn writableColumn) {
    this.virtualDSCreatorImpl.addWritableColumn(writableColumn);
  }

  public void setWritableColumns(List<WritableColumn> writableColumns) {
    this.virtualDSCreatorImpl
      .setWritableColumns(writableColumns);
  }

  /**
   * Returns the text after the last slash when that slash is not the first character: "/a/b" gives
   * "b", "/a" stays "/a", and "a/" gives "".
   */
  private String getColumnName(String path) {
    int start = path.lastIndexOf("/");
    start = (start > 0) && (start < path.length()) ? 
      start + 1 : 
      0;
    return path.substring(start, path.length());
  }

  /**
   * The column is added only when the superclass accepts the XPath, so the two lists keep the same
   * length and order.
   */
  public boolean addSelectedExtract(SelectedXPath selected, WritableColumn column)
  {
    if (!super.addSelectedExtract(selected))
    {
      return false;
    }

    addWritableColumn(column);

    return true;
  }

  protected void addWritableColumn(SelectedXPath selected, String selectedName)
  {
    WritableColumn column = createWritableColumn(
      selected, selectedName);
    addWritableColumn(column);
  }

  public WritableColumn createWritableColumn(SelectedXPath selected, String selectedName)
  {
    String potentialName = getExtractionName(
      selected, selectedName);

    return new WritableColumn(potentialName);
  }

  public String getExtractionName(SelectedXPath selected, String selectedName)
  {
    return getExtractionName(selected, selectedName, true);
  }

  /**
   * With no name given, the tail of the XPath is used, and a null XPath gives the empty string.
   * The creator then makes the name unique, using " " and an optional prefix.
   */
  public String getExtractionName(SelectedXPath selected, String selectedName, boolean addPrefix)
  {
    if (selectedName == null) {
      String xpath = selected.getXPath();
      if (xpath == null) {
        xpath = "";
      }

      selectedName = getColumnName(
        xpath);
    }

    String potentialName = 
      this.virtualDSCreatorImpl.createUniqueColumnName(
      selectedName, null, " ", addPrefix);

    return potentialName;
  }

  /**
   * Removes the XPath and its column at the same index, keeping the pairing intact.
   */
  public void removeExtractPath(int index)
  {
    super.removeExtractPath(index);
    this.virtualDSCreatorImpl.removeWritableColumn(index);
  }

  public ToolControl getNewControl()
  {
    return new XMLtoDataSourceControl(this);
  }

  /**
   * The order of version, superclass state, then creator must match what the case 8 branch of
   * readExternal reads back.
   */
  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    out.writeByteVersion(8);

    super.writeExternal(out);

    this.virtualDSCreatorImpl.writeOn(out);
  }

  public VirtualDataSourceCreator getVirtualDataSourceCreator() {
    return this.virtualDSCreatorImpl;
  }

  /**
   * Versions 6 and up read the superclass in its current format, and older streams go through
   * oldReadExternal. The switch then reads only the fields stored by that version.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();

    if ((version < 1) || (version > 8)) {
      throw new UnsupportedVersion(version);
    }

    if (version < 6) {
      oldReadExternal(in);
    } else {
      super.readExternal(in);
    }

    int size;
    // Versions below 6 fall through to read the remaining legacy fields.
    switch (version)
    {
    // Version 8 replaces the whole creator with the one read from the stream, columns included.
    case 8:
      this.virtualDSCreatorImpl = 
        VirtualDataSourceCreatorImpl.readFrom(in, 
        this);

      break;
    // Version 7 stored full column records, which are appended to the current creator.
    case 7:
      size = in.readInt(
        "writableColumnsSize");

      for (int i = 0; i < size; i++) {
        this.virtualDSCreatorImpl
          .add(
          WritableColumn.readFrom(in));
      }

      break;
    // Version 6 stored each column only as a name, so each one becomes a new WritableColumn built
    // from that name.
    case 6:
      if (version < 7) {
        size = in.readInt(
          "writableColumnsSize");

        for (int i = 0; i < size; i++) {
          this.virtualDSCreatorImpl
            .add(new WritableColumn(
            in.readUTF("writableColumn")));
        }

        break;
      }
    // Version 5 adds attributeMode, then continues into the column names also stored by versions 3
    // and 4.
    case 5:
      this.attributeMode = in.readInt(
        "attributeMode");
    case 4:
    case 3:
      size = in.readInt(
        "writableColumnsSize");

      for (int i = 0; i < size; i++) {
        this.virtualDSCreatorImpl
          .add(new WritableColumn(
          in.readUTF("writableColumn")));
      }

    // The boolean stored by version 2 and earlier is read and then discarded.
    case 2:
      in.readBoolean(
        "");
    case 1:
      String content = in.readUTF("xmlMessage");
      if (content == null) {
        content = "";
      }
      this.xmlMessage
        .setContent(content);

      size = in.readInt(
        "extractPathsSize");

      // Every path must be read to move the stream forward, but only versions 1 and 2 turn them
      // into columns, because from version 3 the columns were stored separately.
      for (int i = 0; i < size; i++) {
        String path = in.readUTF(
          "path");
        if (version >= 3)
          continue;
        this.virtualDSCreatorImpl
          .add(path);
      }

      // Versions below 4 also store a tool list, which is read and then dropped.
      if (version < 4)
      {
        size = in.readInt(
          "toolsSize");

        for (int i = 0; i < size; i++)
          Tool.readFrom(
            in, this);
      }

      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Returns false, so every XPath is processed and counted; subclasses can override it to exclude
   * some.
   */
  protected boolean shouldSkip(SelectedXPath xPath)
  {
    return false;
  }

  public String getReplaceableName()
  {
    return "XML Data Bank";
  }

  /**
   * Only a SelectedXPath has a column whose custom name can be returned; any other configuration
   * gives "".
   */
  public String getCustomName(AbstractXPathConfiguration xpath) {
    if ((xpath instanceof SelectedXPath)) {
      return 
        findCorrespondingWritableColumn(
        (SelectedXPath)xpath)
        .getCustomName();
    }
    return "";
  }

  protected String getExternalToolName()
  {
    return "XMLDataBank";
  }

  public MIMEType getDefaultMIMEType()
  {
    return MIMEType.TEXT_XML;
  }

  /**
   * Adds the search fields of every writable column to the superclass fields, in column order.
   */
  public List<SearchField> getSearchFields()
  {
    List<SearchField> searchFields = super.getSearchFields();

    Iterator<WritableColumn> it = this.virtualDSCreatorImpl
      .getWritableColumns();
    while (it.hasNext()) {
      searchFields
        .addAll(it
        .next().getSearchFields());
    }

    return searchFields;
  }

  /**
   * The column-level field names come first, followed by the superclass names.
   */
  public List<String> getSearchFieldNames()
  {
    List<String> names = WritableColumn.getSearchFieldNames();
    names.addAll(super.getSearchFieldNames());
    return names;
  }
}
