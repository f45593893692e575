/*
 * Holds a path into a JSON value as an ordered list of nodes (property names, array indexes or an
 * object-root marker) and converts between that list and statement text. setJsonStatement splits
 * text into nodes. getJsonStatement rebuilds an expression rooted at "this", and
 * getJsonStatementToDisplay builds a dotted readable form. Serialization writes the version 3 node
 * list, while readExternal also accepts versions 1 and 2, which stored text and are re-split
 * through setJsonStatement.
 */
package webtool.ecmascript.json;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.JSONExtractionIdentifier.JSONNodeType;
import webtool.ecmascript.json.gui.JSONExtractionControl;

public class JSONExtraction implements ApplyableConfiguration, ParasoftExternalizable, Searchable
{
  private static final int VERSION = 3;
  /**
   * Passed as the default to the enum writer and reader in serialization.
   */
  private static final JSONNodeType DEFAULT_NODE_TYPE = JSONNodeType.PROPERTY_NAME;
  
  private static final String STR_EXTRACTION = WebtoolConstants.get("extraction");

  private List<JSONExtractionIdentifier> _jsonNodes = new ArrayList<JSONExtractionIdentifier>();
  
  public JSONExtraction(){}
  
  public JSONExtraction(List<JSONExtractionIdentifier> jsonNodes){
    // Keeps the given list itself, so nodes added later also appear in the caller's list.
    this._jsonNodes = jsonNodes;
  }
  
  /**
   * Splits a statement such as "a.b[0]" into property and array index nodes.
   */
  void setJsonStatement(String jsonStatement){
    // Nodes are appended to whatever the list already holds; the list is not cleared first.
    if("this".equals(jsonStatement) || "{}".equals(jsonStatement)){
      _jsonNodes.add(new JSONExtractionIdentifier(JSONNodeType.OBJECT_ROOT, "{}"));
    }else{
      // Tracing "a.b[0]": "." flushes property "a", "[" flushes property "b", "]" emits array
      // index "0", and the buffer is then empty. Every "." splits, even one meant as part of a
      // key.
      char[] jsonArray = jsonStatement.toCharArray();
      StringBuffer sb = new StringBuffer(jsonArray.length);
      for(int i = 0; i < jsonArray.length; i++){
        String val = Character.toString(jsonArray[i]);
        if("[".equals(val)){
          if(sb.length() != 0){
            _jsonNodes.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, sb.toString()));
            sb = new StringBuffer(jsonArray.length);
          } 
        }else if("]".equals(val)){
          // Emitted even when the buffer is empty, so "a[]" gives an index node with an empty
          // value.
          _jsonNodes.add(new JSONExtractionIdentifier(JSONNodeType.ARRAY_INDEX, sb.toString()));
          sb = new StringBuffer(jsonArray.length);
        }else if(".".equals(val)){
          if(sb.length() != 0){
            _jsonNodes.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, sb.toString()));
            sb = new StringBuffer(jsonArray.length);
          }
        }else{
          sb.append(val);
        }
      }
      // Trailing text after the last separator becomes the final property name.
      if(sb.length() != 0){
        _jsonNodes.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, sb.toString()));
      }
    }
  }
  
  public String getName() {
    return STR_EXTRACTION;
  }

  public Object getKey() {
    return getName();
  }

  public Vector getApplyableConfigurations()
  {
    return null;
  }

  public Component createControl(final Branch parentBranch)
  {
    return new JSONExtractionControl(this, parentBranch);
  }

  public boolean equals(final Object obj) {
    if(!(obj instanceof JSONExtraction)){
      return false;
    }
    final JSONExtraction other = (JSONExtraction) obj;
    // Node order matters here, while hashCode below sums the node hashes without regard to order;
    // equal lists still give equal hashes.
    return Util.equals(_jsonNodes, other._jsonNodes);
  }
  
  @Override
  public int hashCode() {
    int ret = 0;
    for(JSONExtractionIdentifier jsonNode : _jsonNodes){
      if(jsonNode != null){
        ret += jsonNode.hashCode();
      }
    }
    return ret;
  }
  
  public String getJsonStatementToDisplay(){
    StringBuffer sb = new StringBuffer();
    // The first node's display value is written as is, then "." goes before every later node that
    // is not an array index.
    Iterator<JSONExtractionIdentifier> itr = _jsonNodes.iterator();
    if(itr.hasNext()){
      sb.append(itr.next().getDisplayJSONNodeValue());
    }
    while(itr.hasNext()){
      JSONExtractionIdentifier jsonExtractionNode = itr.next();
      if(jsonExtractionNode.getJSONNodeType() != JSONNodeType.ARRAY_INDEX){
        sb.append(".");
      }
      sb.append(jsonExtractionNode.getDisplayJSONNodeValue());
    }
    return sb.toString();
  }

  public String getJsonStatement() {  
    StringBuffer sb = new StringBuffer();
    Iterator<JSONExtractionIdentifier> itr = _jsonNodes.iterator();
    // "this" is prefixed only when the first node is a property name. Node values are then
    // concatenated with no separator added here.
    if(itr.hasNext()){
      JSONExtractionIdentifier jsonExtractionNode = itr.next();
      if(jsonExtractionNode.getJSONNodeType() == JSONNodeType.PROPERTY_NAME){
        sb.append("this");
      }
      sb.append(jsonExtractionNode.getJSONNodeIdentifierValue());
    }
    while(itr.hasNext()){
      sb.append(itr.next().getJSONNodeIdentifierValue());
    }
    return sb.toString();
  }
  
  public String toString() {
    return getJsonStatementToDisplay();
  }

  public void writeOn(final SerializationOutput out) throws IOException {
    // Wraps writeExternal in a class header (int version 1 and the class name), which readFrom
    // reads back in the same order.
    out.startClass(this);
    int version = 1;
    out.writeIntVersion(version);
    out.writeClassName();
    this.writeExternal(out);
    out.endClass();
  }

  public void writeExternal(final SerializationOutput out) throws IOException {
    // Always writes version 3, storing each node as its enum type plus its raw identifier value.
    int version = 3;
    out.writeByteVersion(version);
    out.startList("jsonNodes", _jsonNodes.size());
    for (final JSONExtractionIdentifier node : _jsonNodes) {
      out.prepareForListItem();
      SerializationUtil.writeEnumValue(out, node.getJSONNodeType(), "jsonNodeType", DEFAULT_NODE_TYPE);
      out.writeString(node.getIdentifierValue(), "jsonNodeValue");
    }
    out.endList();
  }
  
  @SuppressWarnings("unchecked")
  public static JSONExtraction readFrom(final SerializationInput in) throws IOException, ClassNotFoundException
  {
    in.startClass();
    int classVersion = in.readIntVersion();
    if (classVersion != 1) {
      throw new UnsupportedVersion(classVersion);
    }
    String name = in.readClassName();
    JSONExtraction value = null;
    try {
      // Builds the instance from the stored class name, so that class needs an accessible
      // no-argument constructor. ClassNotFoundException propagates, and the other two failures
      // become an IOException carrying only the message.
      Class valueClass = Class.forName(name);
      value = (JSONExtraction) valueClass.newInstance();
    }
    catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    value.readExternal(in);
    in.endClass();
    return value;
  }
  
  public void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Versions 1 to 3 are accepted; each older format is rebuilt into the same node list.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    switch (version) {
    case 1:
      // Version 1 stored the whole statement as a single string, which is split again here.
      String jsonStatement = FileUtil.readUTF(in, "jsonStatement");
      setJsonStatement(jsonStatement);
      break;
    case 2:
      // Version 2 stored a list of strings, joined here with "." and re-split. ["a","c[1]"]
      // becomes "a.c[1]", giving nodes a, c and index 1.
      List<String> jsonNodes = new ArrayList<String>();
      in.readUTF("jsonNodes", jsonNodes);
      StringBuffer sb = new StringBuffer();
      // combine all the identifiers to a single statement
      for(int i = 0; i < jsonNodes.size(); i++){
        if(jsonNodes.size() == 1 || i == jsonNodes.size() - 1){
          sb.append(jsonNodes.get(i));
        }else{
          sb.append(jsonNodes.get(i));
          sb.append(".");
        }
      }
      setJsonStatement(sb.toString());
      break;
    case 3:
      // Version 3 rebuilds the nodes directly from the count and the type/value pairs written by
      // writeExternal.
      int jsonNodeCount = in.startList("jsonNodes");
      for (int i = 0; i < jsonNodeCount; i++) {
        in.prepareForListItem();
        JSONNodeType jsonNodeType = (JSONNodeType) SerializationUtil.readEnumValue(in, JSONNodeType.class, "jsonNodeType", DEFAULT_NODE_TYPE);
        String jsonNodeValue = in.readString("jsonNodeValue");
        _jsonNodes.add(new JSONExtractionIdentifier(jsonNodeType, jsonNodeValue));
      }
      in.endList();
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }
  
  public List<ParasoftExternalizable> getExternalizables()
  {
    final List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }

  /**
   * The search fields are the union of each node's own fields, in node order.
   */
  public List<SearchField> getSearchFields() {
    final List<SearchField> searchFields = new ArrayList<SearchField>();
    for(JSONExtractionIdentifier jsonNode : this._jsonNodes){
      searchFields.addAll(jsonNode.getSearchFields());
    }
    return searchFields;
  }
}
