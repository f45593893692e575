/*
 * Holds four named values for a message content descriptor (service domain, set, type and output
 * format) plus an enabled flag, and exposes them for use checks, search and versioned
 * serialization. Each value is a NameValuePair whose parent branch is set to this configuration,
 * both in the constructor and in every setter. isUsed and isUsingDataSource ask the four pairs in
 * turn, and getSearchFields gathers their search fields in the same order. writeExternal and
 * readExternal must keep one field order: version byte, superclass data, flag, then msd, set, type
 * and fmt.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.messaging.MessagingConstants;

public class ApplyableMcdFolderConfiguration extends AbstractApplyableConfiguration implements Searchable {
  /**
   * Written as the first byte of the stream; readExternal accepts only values from 1 up to this.
   */
  private static final int                       VERSION                          = 1;
  private static final String                    STR_LABEL                        = MessagingConstants.get("message.content.descriptor");
  private static final String                    STR_MSD                          = MessagingConstants
                                                                                      .get("message.service.domain");
  private static final String                    STR_SET                          = MessagingConstants
                                                                                      .get("message.set");
  private static final String                    STR_TYPE                         = MessagingConstants
                                                                                      .get("message.type");
  private static final String                    STR_FMT                          = MessagingConstants
                                                                                      .get("output.format");
  /**
   * These four stay null after the no-argument constructor until readExternal assigns them, so any
   * method that reads them fails before deserialization.
   */
  private NameValuePair                          _msd;
  private NameValuePair                          _set;
  private NameValuePair                          _type;
  private NameValuePair                          _fmt;
  /**
   * Stored and serialized, but isUsed does not consult it.
   */
  private boolean                                _isEnabled                       = false;

  /**
   * Creates an unitialized version of ApplyableMcdFolderConfiguration for deserialization purposes.
   * @deprecated To be used by de-serializer only.
   */
  @Deprecated
  public ApplyableMcdFolderConfiguration() {
    // Only the label is set here; the four pairs are created by readExternal.
    init(STR_LABEL);
  }

  public ApplyableMcdFolderConfiguration(Branch parentBranch) {
    super(parentBranch);
    init(STR_LABEL);

    // Every pair starts with its localized label as its name and an empty value, so a new instance
    // reports isUsed false.
    _msd = new NameValuePair(STR_MSD, "");
    _set = new NameValuePair(STR_SET, "");
    _type = new NameValuePair(STR_TYPE, "");
    _fmt = new NameValuePair(STR_FMT, "");

    // All four pairs get this configuration as parent branch; the setters repeat this step for any
    // replacement pair.
    _msd.setParentBranch(this);
    _set.setParentBranch(this);
    _type.setParentBranch(this);
    _fmt.setParentBranch(this);
  }

  /**
   * @return the message service domain.
   */
  public NameValuePair getMsd() {
    return _msd;
  }

  /**
   * Set the message service domain.
   * @param msd The message service domain to set.
   */
  public void setMsd(NameValuePair msd) {
    // Each setter re-parents the new pair, so passing null throws a NullPointerException here,
    // after the field has already been set to null.
    _msd = msd;
    _msd.setParentBranch(this);
  }

  public NameValuePair getSet() {
    return _set;
  }

  public void setSet(NameValuePair set) {
    _set = set;
    _set.setParentBranch(this);
  }

  public NameValuePair getType() {
    return _type;
  }

  public void setType(NameValuePair type) {
    _type = type;
    _type.setParentBranch(this);
  }

  public NameValuePair getFmt() {
    return _fmt;
  }

  public void setFmt(NameValuePair fmt) {
    _fmt = fmt;
    _fmt.setParentBranch(this);
  }

  public boolean getIsEnabled() {
    return _isEnabled;
  }

  public void setIsEnabled(boolean b) {
    _isEnabled = b;
  }

  /**
   * Resolves each value against the batch context and returns true as soon as one has content. For
   * example, msd "", set "", type "" and fmt "XML" gives true, and all four empty gives false.
   */
  public boolean isUsed(IBatchContext context) {
    if (StringUtil.hasContent(_msd.getValue(context)) || StringUtil.hasContent(_set.getValue(context))
        || StringUtil.hasContent(_type.getValue(context)) || StringUtil.hasContent(_fmt.getValue(context))) {
      return true;
    }

    return false;
  }

  /**
   * Short-circuits on the first pair that reports using one of the given column names.
   */
  public boolean isUsingDataSource(Set<String> columns) {

    if (_msd.isUsingDataSource(columns) || _set.isUsingDataSource(columns) || _type.isUsingDataSource(columns)
        || _fmt.isUsingDataSource(columns)) {
      return true;
    }

    return false;
  }

  /**
   * Serializes this ApplyableMcdFolderConfiguration's data to the output.
   * @param out The stream where the data is written.
   * @throws java.io.IOException Thrown by the stream that this method outputs to.
   */
  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    // The order of these writes is the stream format; readExternal reads the same fields in the
    // same sequence.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(_isEnabled, "isEnabled");
    _msd.writeOn(out);
    _set.writeOn(out);
    _type.writeOn(out);
    _fmt.writeOn(out);
  }

  /**
   * Extracts the serialized data into this ApplyableMcdFolderConfiguration.
   * @param in The stream where the data is read from.
   * @throws java.lang.ClassNotFoundException Thrown when the extraction process perform a search of a
   *         class.
   * @throws java.io.IOException Thrown by the stream that this method reads.
   */
  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();

    // Rejects a stream newer than this class can read, and a version below 1, before any further
    // bytes are consumed.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    // Superclass data sits between the version byte and this class's fields, matching
    // writeExternal.
    super.readExternal(in);

    switch (version) {
    case VERSION:
      _isEnabled = in.readBoolean("isEnabled");
      // readFrom receives this as parent, so the deserialized pairs are attached here the same way
      // the setters attach them.
      _msd = NameValuePair.readFrom(in, this);
      _set = NameValuePair.readFrom(in, this);
      _type = NameValuePair.readFrom(in, this);
      _fmt = NameValuePair.readFrom(in, this);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  public Component createControl(Branch parent) {
    return null;
  }

  /**
   * Static list of the four labels, in the same order that getSearchFields adds the pairs' fields.
   */
  public static List<String> getSearchFieldNames() {
    return Arrays.asList(new String[] { STR_MSD, STR_SET, STR_TYPE, STR_FMT });
  }

  @Override
  public List<SearchField> getSearchFields() {
    // Concatenates the search fields of msd, set, type and fmt in that order.
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(_msd.getSearchFields());
    fields.addAll(_set.getSearchFields());
    fields.addAll(_type.getSearchFields());
    fields.addAll(_fmt.getSearchFields());
    return fields;
  }

}
