/*
 * Holds the settings of a publish/subscribe command: a topic list, command and join-mode integers,
 * seven named text fields held as NameValuePair objects, a set of boolean option flags and an
 * enabled flag. Each NameValuePair is re-parented to this object whenever it is created, set or
 * read back, so every pair stays linked to its owner. writeExternal and readExternal must walk the
 * fields in the same order, and readExternal accepts versions 1 and 2, which differ only in where
 * the topic list sits in the stream. isUsingDataSource and getSearchFields both walk the seven
 * pairs, and getSearchFields returns nothing unless the enabled flag is set.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.data.NameValuePair;
import webtool.messaging.MessagingConstants;

public class ApplyablePscFolderConfiguration extends AbstractApplyableConfiguration implements Searchable
{
  /**
   * Written as a byte header by writeExternal. readExternal accepts only 1 through this value, so
   * raising it also needs a new case in the version switch.
   */
  private static final int VERSION = 2;
  private static final String STR_LABEL = MessagingConstants.get("publish.subscribe.command");
  
  /**
   * Each NL_ constant is both the name given to its NameValuePair and the field name returned by
   * getSearchFieldNames, so renaming one changes both.
   */
  private static final String NL_SUB_IDENTITY = "SubIdentity";
  private static final String NL_Q_NAME = "QName";
  private static final String NL_Q_MGR_NAME = "QMgrName";
  private static final String NL_SUB_POINT = "SubPoint";
  private static final String NL_FILTER = "Filter";
  private static final String NL_SUB_NAME = "SubName";
  private static final String NL_SUB_USER_DATA = "SubUserData";
  
  public static final int DONT_INCLUDE = 0;
  
  /**
   * Starts empty. readExternal clears and refills this same vector in place, so a vector handed to
   * setTopics is the one that gets overwritten on a later read.
   */
  private Vector<String> _topics = new Vector<>();
  private int _command;
  private NameValuePair _subIdentity;
  private NameValuePair _qName;
  private NameValuePair _qMgrName;
  private NameValuePair _subPoint;
  private NameValuePair _filter;
  private NameValuePair _subName;
  private NameValuePair _subUserData;
  private int _joinMode;
  private boolean _addName;
  private boolean _correlAsId;
  private boolean _fullResponse;
  private boolean _informIfRetained;
  private boolean _local;
  private boolean _newPubsOnly;
  private boolean _noAlteration;
  private boolean _pubOnReqOnly;
  private boolean _variableUserId;
  /**
   * Defaults to false. Of the methods here, only getSearchFields reads it; serialization and
   * isUsingDataSource ignore it.
   */
  private boolean _isEnabled = false;
  
  //--------------------------------------------------------------------------------------
  
  @Deprecated
  public ApplyablePscFolderConfiguration()
  {
   init(STR_LABEL);
  }
    
  /**
   * Creates all seven pairs with an empty value and a fixed name, then parents each to this
   * object.
   */
  public ApplyablePscFolderConfiguration(Branch parentBranch)
  {
    super(parentBranch);
    
    init(STR_LABEL);
        
    _subIdentity = new NameValuePair(NL_SUB_IDENTITY, "");
    _qName = new NameValuePair(NL_Q_NAME, "");
    _qMgrName = new NameValuePair(NL_Q_MGR_NAME, "");
    _subPoint = new NameValuePair(NL_SUB_POINT, "");
    _filter = new NameValuePair(NL_FILTER, "");
    _subName = new NameValuePair(NL_SUB_NAME, "");
    _subUserData = new NameValuePair(NL_SUB_USER_DATA, "");
    
    // Links each pair back to this configuration as its parent branch.
    _subIdentity.setParentBranch(this);
    _qName.setParentBranch(this);
    _qMgrName.setParentBranch(this);
    _subPoint.setParentBranch(this);
    _filter.setParentBranch(this);
    _subName.setParentBranch(this);
    _subUserData.setParentBranch(this);
  }
  
  //--------------------------------------------------------------------------------------
    
  public Vector<String> getTopics()
  {
    return _topics;
  }
  
  public void setTopics(Vector<String> topics)
  {
    _topics = topics;
  }
  
  //--------------------------------------------------------------------------------------
  
  public int getCommand()
  {
    return _command;
  }
  
  public void setCommand(int command)
  {
    _command = command;
  }
  
  //--------------------------------------------------------------------------------------
  
  public int getJoinMode()
  {
    return _joinMode;
  }
  
  public void setJoinMode(int joinMode)
  {
    _joinMode = joinMode;
  }
  
  //--------------------------------------------------------------------------------------
  
  public NameValuePair getSubIdentity()
  {
    return _subIdentity;
  }
  
  /**
   * Each pair setter re-parents the passed pair to this object. A null argument fails with a
   * NullPointerException at the setParentBranch call.
   */
  public void setSubIdentity(NameValuePair subIdentity)
  {
    _subIdentity = subIdentity;
    _subIdentity.setParentBranch(this);
  }
  
  //--------------------------------------------------------------------------------------
  
  public NameValuePair getQName()
  {
    return _qName;
  }
  
  public void setQName(NameValuePair qName)
  {
    _qName = qName;
    _qName.setParentBranch(this);
  }
  
  //--------------------------------------------------------------------------------------
  
  public NameValuePair getQMgrName()
  {
    return _qMgrName;
  }
  
  public void setQMgrName(NameValuePair qMgrName)
  {
    _qMgrName = qMgrName;
    _qMgrName.setParentBranch(this);
  }
  
//--------------------------------------------------------------------------------------
  
  public NameValuePair getSubPoint()
  {
    return _subPoint;
  }
  
  public void setSubPoint(NameValuePair subPoint)
  {
    _subPoint = subPoint;
    _subPoint.setParentBranch(this);
  }
  
//--------------------------------------------------------------------------------------
  
  public NameValuePair getFilter()
  {
    return _filter;
  }
  
  public void setFilter(NameValuePair filter)
  {
    _filter = filter;
    _filter.setParentBranch(this);
  }
  
//--------------------------------------------------------------------------------------
  
  public NameValuePair getSubName()
  {
    return _subName;
  }
  
  public void setSubName(NameValuePair subName)
  {
    _subName = subName;
    _subName.setParentBranch(this);
  }
  
//--------------------------------------------------------------------------------------
  
  public NameValuePair getSubUserData()
  {
    return _subUserData;
  }
  
  public void setSubUserData(NameValuePair subUserData)
  {
    _subUserData = subUserData;
    _subUserData.setParentBranch(this);
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getAddName()
  {
    return _addName;
  }
  
  public void setAddName(boolean addName)
  {
    _addName = addName;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getCorrelAsId()
  {
    return _correlAsId;
  }
  
  public void setCorrelAsId(boolean correlAsId)
  {
    _correlAsId = correlAsId;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getFullResponse()
  {
    return _fullResponse;
  }
  
  public void setFullResponse(boolean fullResponse)
  {
    _fullResponse = fullResponse;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getLocal()
  {
    return _local;
  }
  
  public void setLocal(boolean local)
  {
    _local = local;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getInformIfRetained()
  {
    return _informIfRetained;
  }
  
  public void setInformIfRetained(boolean informIfRetained)
  {
    _informIfRetained = informIfRetained;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getNewPubsOnly()
  {
    return _newPubsOnly;
  }
  
  public void setNewPubsOnly(boolean newPubsOnly)
  {
    _newPubsOnly = newPubsOnly;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getNoAlteration()
  {
    return _noAlteration;
  }
  
  public void setNoAlteration(boolean noAlteration)
  {
    _noAlteration = noAlteration;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getPubOnReqOnly()
  {
    return _pubOnReqOnly;
  }
  
  public void setPubOnReqOnly(boolean pubOnReqOnly)
  {
    _pubOnReqOnly = pubOnReqOnly;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getVariableUserId()
  {
    return _variableUserId;
  }
  
  public void setVariableUserId(boolean variableUserId)
  {
    _variableUserId = variableUserId;
  }
  
  //--------------------------------------------------------------------------------------
  
  public boolean getIsEnabled() {
    return _isEnabled;
  }
  
  public void setIsEnabled(boolean enabled) {
    this._isEnabled = enabled;
  }
  
  //--------------------------------------------------------------------------------------
  public boolean isUsingDataSource(Set<String> columns) {
    // True as soon as any of the seven pairs reports that it uses one of the given columns. The ||
    // chain short-circuits, so later pairs are not asked once one matches.
    boolean ret = false;
    if(_subIdentity.isUsingDataSource(columns)||_qName.isUsingDataSource(columns)||_qMgrName.isUsingDataSource(columns)||
       _subPoint.isUsingDataSource(columns)||_filter.isUsingDataSource(columns)||_subName.isUsingDataSource(columns)||
       _subUserData.isUsingDataSource(columns))
       ret = true;
    return ret;
  }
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
    // Stream order is version byte, superclass state, then the fields below in a fixed order.
    // readExternal must consume them in exactly this order.
    out.writeByteVersion(VERSION);
    
    super.writeExternal(out);
    
    // Topics go out as one list under the key "topic", which is the version 2 layout.
    out.writeUTF(_topics, "topic");
    out.writeBoolean(_isEnabled, "isEnabled");
    out.writeInt(_command, "command");
    // Each pair writes itself. The order here must match the order of the NameValuePair.readFrom
    // calls in readExternal.
    _subIdentity.writeOn(out);
    _qName.writeOn(out);
    _qMgrName.writeOn(out);
    _subPoint.writeOn(out);
    _filter.writeOn(out);
    _subName.writeOn(out);
    _subUserData.writeOn(out);
    out.writeInt(_joinMode, "joinMode");
    out.writeBoolean(_addName, "addName");
    out.writeBoolean(_correlAsId, "correlAsId");
    out.writeBoolean(_fullResponse, "fullResponse");
    out.writeBoolean(_informIfRetained, "informIfRetained");
    out.writeBoolean(_local, "local");
    out.writeBoolean(_newPubsOnly, "newPubsOnly");
    out.writeBoolean(_noAlteration, "noAlteration");
    out.writeBoolean(_pubOnReqOnly, "pubOnReqOnly");
    out.writeBoolean(_variableUserId, "variableUserId");
  }
  
  //----------------------------------------------------------------------------------------
  
  @Override
  public void readExternal(SerializationInput in)
    throws IOException,
           ClassNotFoundException
  {
    // The range check runs before super.readExternal, so an unknown version is rejected before any
    // more of the stream is read.
    int version = in.readByteVersion();
    
    if(version > VERSION || version < 1)
      throw new UnsupportedVersion(version);
    
    super.readExternal(in);
    
    // Cleared first so that topics from earlier state are not merged with the ones being read.
    _topics.removeAllElements();
    
    // Version 1 has no topic list at this point, so it reads nothing here. The default branch
    // cannot be reached after the range check, but it still throws.
    switch(version)
    {
    case 1:    
      break;
        
    case 2:
      in.readUTF("topic", _topics);
      break;

    default:
      throw new UnsupportedVersion(version);      
    }

    _isEnabled = in.readBoolean("isEnabled");
    _command = in.readInt("command");
    
    // Version 1 stored topics individually after the command
    if(version < 2) {
      // A count is read first, then each topic under an indexed key. For example, topicsSize 2
      // reads "topic0" then "topic1". A count of zero adds nothing.
      int topicsSize = in.readInt("topicsSize");
      
      for(int i = 0; i < topicsSize; i++) {
        String s = in.readUTF("topic" + i);
        _topics.add(s);
      }
    }
    // readFrom builds fresh pairs with this object as parent, replacing the ones made by the
    // constructor.
    _subIdentity = NameValuePair.readFrom(in, this);
    _qName = NameValuePair.readFrom(in, this);
    _qMgrName = NameValuePair.readFrom(in, this);
    _subPoint = NameValuePair.readFrom(in, this);
    _filter = NameValuePair.readFrom(in, this);
    _subName = NameValuePair.readFrom(in, this);
    _subUserData = NameValuePair.readFrom(in, this);
    _joinMode = in.readInt("joinMode");
    _addName = in.readBoolean("addName");
    _correlAsId = in.readBoolean("correlAsId");
    _fullResponse = in.readBoolean("fullResponse");
    _informIfRetained = in.readBoolean("informIfRetained");
    _local = in.readBoolean("local");
    _newPubsOnly = in.readBoolean("newPubsOnly");
    _noAlteration = in.readBoolean("noAlteration");
    _pubOnReqOnly = in.readBoolean("pubOnReqOnly");
    _variableUserId = in.readBoolean("variableUserId");
  }

  /**
   * The seven pair names, in the same order as the fields. Arrays.asList gives a fixed-size list,
   * so callers cannot add or remove entries.
   */
  public static List<String> getSearchFieldNames() {
    return Arrays.asList(new String[] { ApplyablePscFolderConfiguration.NL_SUB_IDENTITY,
                                        ApplyablePscFolderConfiguration.NL_Q_NAME,
                                        ApplyablePscFolderConfiguration.NL_Q_MGR_NAME,
                                        ApplyablePscFolderConfiguration.NL_SUB_POINT,
                                        ApplyablePscFolderConfiguration.NL_FILTER,
                                        ApplyablePscFolderConfiguration.NL_SUB_NAME,
                                        ApplyablePscFolderConfiguration.NL_SUB_USER_DATA });
  }

  /* (non-Javadoc)
   * @see com.ellelia.util.Searchable#getSearchFields()
   */

  @Override
  public List<SearchField> getSearchFields() {
    // A new list is built on each call. When the configuration is disabled, the caller gets this
    // empty list.
    List<SearchField> fields = new ArrayList<>();
    
    if (_isEnabled)
    {
      // Fields are gathered pair by pair in field order, from identity through user data.
      fields.addAll(_subIdentity.getSearchFields());
      fields.addAll(_qName.getSearchFields());
      fields.addAll(_qMgrName.getSearchFields());
      fields.addAll(_subPoint.getSearchFields());
      fields.addAll(_filter.getSearchFields());
      fields.addAll(_subName.getSearchFields());
      fields.addAll(_subUserData.getSearchFields());
    }
    return fields;
  }
  
}
