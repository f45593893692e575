/*
 * Holds application-defined message properties as a list of NameValuePair entries, plus a separate
 * list of type names and an enabled flag. TYPES offers eight type names. The stream is written as
 * version 2, with the type list before the enabled flag. readExternal also reads version 1, where
 * the types come after the properties as an indexed series. isUsed and isUsingDataSource both look
 * only at the property list, while getSearchFields adds a name field and a value field per
 * property, and does so only when enabled.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.data.NameValuePair;
import webtool.messaging.MessagingConstants;

public class ApplyableUsrFolderConfiguration extends AbstractApplyableConfiguration implements Searchable
{
  private static final int VERSION = 2;
  private static final String STR_LABEL = MessagingConstants.get("application.defined.props");
  
  public static final String STRING_TYPE = "String";
  public static final String INTEGER_TYPE = "Integer";
  public static final String LONG_TYPE = "Long";
  public static final String SHORT_TYPE = "Short";
  public static final String BYTE_TYPE = "Byte";
  public static final String FLOAT_TYPE = "Float";
  public static final String DOUBLE_TYPE = "Double";
  public static final String BOOLEAN_TYPE = "Boolean";
  
  /**
   * The eight type name constants above, in declaration order.
   */
  public static final String[] TYPES = { STRING_TYPE,
                                         INTEGER_TYPE,
                                         LONG_TYPE,
                                         SHORT_TYPE,
                                         BYTE_TYPE,
                                         FLOAT_TYPE,
                                         DOUBLE_TYPE,
                                         BOOLEAN_TYPE };
  
  /**
   * readExternal replaces this vector with a new one sized to the stored count, while _types is
   * filled in place.
   */
  private Vector<NameValuePair> _usrProperties = new Vector<>();
  private Vector<String> _types = new Vector<>();
  private boolean _isEnabled = false;
  
  //----------------------------------------------------------------------------------------
  
  @Deprecated
  public ApplyableUsrFolderConfiguration()
  {
    init(STR_LABEL);
  }
  
  public ApplyableUsrFolderConfiguration(Branch parentBranch)
  {
    super(parentBranch);
    
    init(STR_LABEL);
  }
  
  //----------------------------------------------------------------------------------------
  
  public Vector<NameValuePair> getUsrProperties()
  {
    return _usrProperties;
  }
  
  public void setUsrProperties(Vector<NameValuePair> usrProperties)
  {
    _usrProperties = usrProperties;
  }
  
  //----------------------------------------------------------------------------------------
  
  public Vector<String> getTypes()
  {
    return _types;
  }
  
  public void setTypes(Vector<String> types)
  {
    _types = types;
  }
  
  //----------------------------------------------------------------------------------------
  
  public boolean getIsEnabled() {
    return _isEnabled;
  }
  
  public void setIsEnabled(boolean enabled) {
    this._isEnabled = enabled;
  }
  
  //----------------------------------------------------------------------------------------
  
  public boolean isUsed(IBatchContext context)
  {
    // The context is not consulted and neither is the enabled flag: the result is true when at
    // least one property exists.
    return !_usrProperties.isEmpty();
  }

  //----------------------------------------------------------------------------------------

  public boolean isUsingDataSource(Set<String> columns) {
    boolean ret = false;
    // The !ret in the loop condition stops iteration at the first property that uses a column, so
    // the |= only ever changes ret once. An empty list gives false.
    for (Iterator<NameValuePair> itr = _usrProperties.iterator(); itr.hasNext() && !ret;) {
      NameValuePair nvp = itr.next();
      ret |= nvp.isUsingDataSource(columns);
    }
    return ret;
  }

  //----------------------------------------------------------------------------------------
  // ----------------  GUI methods
  
  public Component createControl(Branch parent)
  {
    return null;
  }
  
  //----------------------------------------------------------------------------------------
  
  @Override
  public void writeExternal(SerializationOutput out)
    throws IOException
  {
    // Stream order is version, superclass, types list, enabled flag, property count, then each
    // property.
    out.writeByteVersion(VERSION);
    
    super.writeExternal(out);
    
    out.writeUTF(_types, "type");
    out.writeBoolean(_isEnabled, "isEnabled");
    
    Iterator<NameValuePair> itr = _usrProperties.iterator();
    
    // The count is written before the entries so the reader knows how many readFrom calls to make.
    int usrPropsSize = _usrProperties.size();
    out.writeInt(usrPropsSize, "usrPropsSize");
    
    while(itr.hasNext())
    {
      NameValuePair nvp = itr.next();
      
      nvp.writeOn(out);
    }
  }
  
  //----------------------------------------------------------------------------------------
  
  @Override
  public void readExternal(SerializationInput in)
    throws IOException,
           ClassNotFoundException
  {
    int version = in.readByteVersion();
    
    if(version > VERSION || version < 1)
      throw new UnsupportedVersion(version);
    
    super.readExternal(in);

    switch(version)
    {
    case 1:    
      break;
        
    case 2:
      in.readUTF("type", _types);
      break;
      
    default:
      throw new UnsupportedVersion(version);      
    }
  
    _isEnabled = in.readBoolean("isEnabled");
    
    int usrPropsSize = in.readInt("usrPropsSize");
    
    // Sized to the stored count. A negative count would make the Vector constructor throw
    // IllegalArgumentException.
    _usrProperties = new Vector<>(usrPropsSize);
    for(int i = 0; i < usrPropsSize; i++)
    {
      NameValuePair nvp = NameValuePair.readFrom(in, this);
      
      _usrProperties.add(nvp);
    }
    
    // Version 1 stored types individually after the properties
    if(version < 2) {
      // Version 1 types follow the properties: a count, then each type under an indexed key. For
      // example, typesSize 3 reads "type0", "type1" and "type2".
      int typesSize = in.readInt("typesSize");
      
      for(int i = 0; i < typesSize; i++) {
        String type = in.readUTF("type" + i);
        _types.add(type);
      }
    }
  }

  /**
   * Only one search field name covers all properties, however many there are.
   */
  public static List<String> getSearchFieldNames() {
    return Arrays.asList(new String[] {IReplaceableConstants.APLICATION_DEFINED_PROPERTIES});
  }

  /* (non-Javadoc)
   * @see com.ellelia.util.Searchable#getSearchFields()
   */

  @Override
  public List<SearchField> getSearchFields() {
    List<SearchField> fields = new ArrayList<>();
    if (_isEnabled) {
      for (NameValuePair usrProp :_usrProperties) {
        // For each property, its name fields are added and then its value fields, both under the
        // application-defined properties group, using the key and value constants respectively.
        fields.addAll(NameValuePair.getNameSearchFields(usrProp,
            IReplaceableConstants.APLICATION_DEFINED_PROPERTIES, 
            IReplaceableConstants.APLICATION_DEFINED_PROPERTIES_KEY));
        fields.addAll(NameValuePair.getValueSearchFields(usrProp, IReplaceableConstants.APLICATION_DEFINED_PROPERTIES, 
            IReplaceableConstants.APLICATION_DEFINED_PROPERTIES_VALUE));
      }
      // Both returns hand back the same list, which stays empty when the configuration is
      // disabled.
      return fields;
    }
    return fields;
  }

}
