/*
 * Holds the settings for sending mail over SMTP: sender, recipient, subject, host, port, user and
 * password, each as a NameValuePair, plus extra mail headers in a NameValueProperties. Readiness
 * and data-source checks combine the answers of the individual pairs. writeExternal and
 * readExternal must keep the same field order: the writer always stores the current version with
 * port first, and the reader falls through from the stored version so older streams skip the
 * connection fields they lack. writeXML emits only sender, recipient, subject and headers, while
 * the search methods list the values that can be searched.
 */
package webtool.messaging;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.security.Authentication;

public class SMTPConnectionProperties extends ProtocolProperties implements ReadyProvider
{
  /**
   * Highest stream version readExternal accepts and the only one writeExternal writes; raising it
   * needs a matching new case at the top of the readExternal switch.
   */
  private static final int VERSION = 3;

  private static final String NL_FROM_EMAIL
    = WebtoolConstants.get("from.email"); //$NON-NLS-1$
  private static final String NL_TO_EMAIL
    = WebtoolConstants.get("to.email"); //$NON-NLS-1$
  private static final String NL_SUBJECT
    = WebtoolConstants.get("subject2"); //$NON-NLS-1$
  /**
   * Attribute names for writeXML; unlike the display labels above they are fixed strings rather
   * than lookups.
   */
  private static final String NL_FROM_ATTR = "from"; //$NON-NLS-1$
  private static final String NL_TO_ATTR = "to"; //$NON-NLS-1$
  private static final String NL_SUBJECT_ATTR = "subject"; //$NON-NLS-1$

  private static final String NL_SMTP_HOST
    = WebtoolConstants.get("smtp.host"); //$NON-NLS-1$

  private static final String NL_SMTP_PORT
    = WebtoolConstants.get("port"); //$NON-NLS-1$

  private static final String NL_SMTP_USER
    = WebtoolConstants.get("username"); //$NON-NLS-1$

  private static final String NL_SMTP_PASS
    = WebtoolConstants.get("password"); //$NON-NLS-1$

  /**
   * Name and initial value are both the looked-up label, so an unedited pair holds the label text
   * as its value.
   */
  private NameValuePair fromEmail = new NameValuePair(NL_FROM_EMAIL,NL_FROM_EMAIL);
  private NameValuePair toEmail = new NameValuePair(NL_TO_EMAIL,NL_TO_EMAIL);
  private NameValuePair subject = new NameValuePair(NL_SUBJECT,NL_SUBJECT);

  /**
   * Host starts from the application preference and port from 25; the password value is built
   * through MultiValue with this object passed in.
   */
  private NameValuePair _host = new NameValuePair(NL_SMTP_HOST,AppPreferenceProvider.getSMTPHost());
  private NameValuePair _port = new NameValuePair(NL_SMTP_PORT,"25");//$NON-NLS-1$
  private NameValuePair _user = new NameValuePair(NL_SMTP_USER,"");//$NON-NLS-1$
  private NameValuePair _pass = new NameValuePair(NL_SMTP_PASS,MultiValue.createPasswordValue(this));

  /**
   * Extra mail headers, written as Header elements by writeXML and serialized after the connection
   * fields.
   */
  private NameValueProperties nvp = new NameValueProperties();

  public SMTPConnectionProperties() {
    super();
  }

  public SMTPConnectionProperties(Branch parentBranch) {
    // Port is passed as 25 and every other value as null.
    this(parentBranch,null,null,null,null,"25",null,null,null);//$NON-NLS-1$
  }

  /**
   * The auth argument is accepted but neither stored nor used here.
   */
  public SMTPConnectionProperties(Branch parentBranch,
                                  Authentication auth,
                                  String fromEmail,
                                  String toEmail,
                                  String host,
                                  String port,
                                  String user,
                                  String pass,
                                  String subject) {
    super(parentBranch);
    this.fromEmail.setValue(fromEmail);
    this.toEmail.setValue(toEmail);
    this.subject.setValue(subject);
    _host.setValue(host);
    _port.setValue(port);
    _user.setValue(user);
    _pass.setValue(pass);
  }

  public NameValuePair getFromEmail() {
    return fromEmail;
  }

  public void setFromEmail(NameValuePair pair) {
    // A null argument is ignored and the current pair is kept; the other setters follow the same
    // rule.
    if (pair != null) {
      fromEmail = pair;
    }
  }

  public NameValuePair getToEmail() {
    return toEmail;
  }

  public void setToEmail(NameValuePair pair) {
    if (pair != null) {
      toEmail = pair;
    }
  }

  public NameValuePair getSubject() {
    return subject;
  }

  public void setSubject(NameValuePair pair) {
    if (pair != null) {
      subject = pair;
    }
  }

  public NameValuePair getHost() {
    return _host;
  }

  public void setHost(NameValuePair host) {
    if (host!= null) {
      _host = host;
    }
  }

  public NameValuePair getPort() {
    return _port;
  }

  public void setPort(NameValuePair port) {
    if (port != null) {
      _port = port;
    }
  }

  public NameValuePair getUser() {
    return _user;
  }

  public void setUser(NameValuePair user) {
    if (user != null) {
      _user = user;
    }
  }

  public NameValuePair getPass() {
    return _pass;
  }

  public void setPass(NameValuePair pass) {
    if (pass != null) {
      _pass = pass;
    }
  }

  public NameValueProperties getNVP() {
    return nvp;
  }

  public void setNVP(NameValueProperties nvp) {
    if (nvp != null) {
      this.nvp = nvp;
    }
  }

  public boolean isUsingDataSource(Set<String> columns) {
    // True as soon as any pair, including the header set, uses one of the given columns; later
    // pairs are not checked after a match.
    if (fromEmail.isUsingDataSource(columns)
      || toEmail.isUsingDataSource(columns)
      || subject.isUsingDataSource(columns)
      || _host.isUsingDataSource(columns)
      || _port.isUsingDataSource(columns)
      || _user.isUsingDataSource(columns)
      || _pass.isUsingDataSource(columns)
      || nvp.isUsingDataSource(columns)) {
        return true;
    }
    return false;
  }

  public boolean isReady() {
    // All seven single pairs must be ready; the headers in nvp are not checked, so they never
    // affect readiness.
    if (fromEmail.isReady()
      && toEmail.isReady()
      && subject.isReady()
      && _host.isReady()
      && _port.isReady()
      && _user.isReady()
      && _pass.isReady()) {
        return true;
    }
    return false;
  }

  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Versions below 1 or above 3 are rejected before any field is read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // Cases fall through with no break: version 3 reads port, then host, user and password;
    // version 2 starts at host and keeps the current port; version 1 reads none of them and keeps
    // all four as they were.
    switch(version) {
      case 3:
        _port = NameValuePair.readFrom(in,null);
      case 2:
        _host = NameValuePair.readFrom(in,null);
        _user = NameValuePair.readFrom(in,null);
        _pass = NameValuePair.readFrom(in,null);
      case 1:
        break;
    }
    // Fields shared by every version follow, in the same order writeExternal writes them.
    nvp = NameValueProperties.readFrom(in,null);
    fromEmail = NameValuePair.readFrom(in,null);
    toEmail = NameValuePair.readFrom(in,null);
    subject = NameValuePair.readFrom(in,null);

    // Runs for every version, so even a version 1 stream, which stores no password, leaves the
    // password value converted.
    MultiValue.convertToPasswordFixedValue(_pass.getMultiValue());
  }

  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    // Always the current version, so port through password are always present and readExternal
    // takes the version 3 path on this output.
    out.writeByteVersion(VERSION);
    _port.writeOn(out);
    _host.writeOn(out);
    _user.writeOn(out);
    _pass.writeOn(out);
    nvp.writeOn(out);
    fromEmail.writeOn(out);
    toEmail.writeOn(out);
    subject.writeOn(out);
  }

  public void writeXML(Writer out) throws IOException
  {
    // Only from, to and subject become attributes, using their stubbed values; host, port, user
    // and password are not written to XML.
    out.write("<Configuration"); //$NON-NLS-1$

    out.write(XMLUtil.getAttribute(NL_FROM_ATTR,fromEmail.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_TO_ATTR,toEmail.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_SUBJECT_ATTR,subject.getStubbedValue()));

    Iterator<NameValuePair> it = nvp.iterator();
    // With no headers the element self-closes; otherwise a Headers child holds one Header per
    // pair, with the pair name as attribute and its stubbed value as element text.
    if (it.hasNext()) {
      out.write(">"); //$NON-NLS-1$
      out.write("<Headers>"); //$NON-NLS-1$
      while (it.hasNext()) {
        NameValuePair pair = it.next();
        out.write("<Header"); //$NON-NLS-1$
        out.write(XMLUtil.getAttribute("name",pair.getName())); //$NON-NLS-1$
        out.write(">");//$NON-NLS-1$
        out.write(XMLUtil.toXML(pair.getStubbedValue(),true));
        out.write("</Header>");//$NON-NLS-1$
      }
      out.write("</Headers>"); //$NON-NLS-1$
      out.write("</Configuration>"); //$NON-NLS-1$
    } else {
      out.write("/>"); //$NON-NLS-1$
    }
  }

  public Protocol getProtocol()
  {
    return Protocol.SMTP;
  }

  public List<String> getSearchFieldNames() {
    // Same labels that getSearchFields uses as field names; the password appears in neither list.
    return Arrays.asList(new String[] { NL_FROM_EMAIL, NL_TO_EMAIL, NL_SUBJECT, IReplaceableConstants.HOST, IReplaceableConstants.PORT, IReplaceableConstants.USERNAME, IReplaceableConstants.SMTP_ADDITIONAL_HEADERS });
  }
  public List<SearchField> getSearchFields() {
    // Each single pair adds value fields under its own label; the headers add both name fields and
    // value fields under the additional-headers group, and the password is not added.
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(NameValuePair.getValueSearchFields(_host,IReplaceableConstants.HOST,IReplaceableConstants.HOST));
    fields.addAll(NameValuePair.getValueSearchFields(_port,IReplaceableConstants.PORT,IReplaceableConstants.PORT));
    fields.addAll(NameValuePair.getValueSearchFields(_user,IReplaceableConstants.USERNAME,IReplaceableConstants.USERNAME));
    fields.addAll(NameValuePair.getValueSearchFields(fromEmail,NL_FROM_EMAIL,NL_FROM_EMAIL));
    fields.addAll(NameValuePair.getValueSearchFields(toEmail,NL_TO_EMAIL,NL_TO_EMAIL));
    fields.addAll(NameValuePair.getValueSearchFields(subject,NL_SUBJECT,NL_SUBJECT));
    fields.addAll(nvp.getNameSearchFields(IReplaceableConstants.SMTP_ADDITIONAL_HEADERS,IReplaceableConstants.SMTP_ADDITIONAL_HEADER_NAME));
    fields.addAll(nvp.getValueSearchFields(IReplaceableConstants.SMTP_ADDITIONAL_HEADERS,IReplaceableConstants.SMTP_ADDITIONAL_HEADER_VALUE));
    return fields;
  }
}
