/*
 * Holds one received mail message: its senders, subject, sent time, content type, body and
 * attachments. It is built from a javax.mail Message and saved and restored through the app's
 * versioned serialization. When the account has no cache directory, text bodies stay in memory and
 * binary ones become a placeholder. With a cache directory, the body and attachments are streamed
 * to temporary files, content then holds the file name and isFile is set. getFile, refresh and
 * deleteMessage resolve that name against the account's cache directory, so they need the account
 * the message was captured with.
 */
package webtool.mail;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEProvider;
import webtool.mime.MIMEType;

public class MailMessage implements ToolUsable, MIMEProvider {

  private static final String STR_NO_SUBJECT = webtool.app.WebtoolConstants.get("no.subject");

  private static final String NL_BINARY = "<Binary>";  //L10N
  private static final String NL_CONTENT_UNKNOWN = "content/unknown";  //L10N
  private static final String NL_MSG = "msg";  //L10N
  private static final String NL_TMP = ".tmp";  //L10N

  /**
   * Layout version written by writeExternal; readExternal accepts 1 up to this value.
   */
  private static final int VERSION = 3;

  private String from[];
  private String subject;
  private long sent;
  private String type;
  /**
   * Stays null rather than empty when there are no attachments; hasAttachments depends on this,
   * and remove and refresh restore null when the last one goes.
   */
  private Vector<MailAttachment> attachments = null;
  /**
   * Holds the message text, the binary placeholder, or, when isFile is true, the bare name of the
   * body file in the cache directory.
   */
  private String content;
  private boolean isFile = false; // are we mirrored to a file?

  public MailMessage() {
  }

  public MailMessage(MailAccount a, Message message) throws MessagingException, IOException {

    // get headers

    Address fa[] = message.getFrom();
    // A missing or empty From header leaves from null, so getFrom returns an empty string.
    if (fa == null || fa.length == 0) {
      from = null;
    }
    else {
      from = new String[fa.length];
      for (int i = 0; i < fa.length; i++) {
        from[i] = fa[i].toString();
      }
    }

    subject = message.getSubject();
    // A message without a sent date is stored with sent = 0.
    sent = message.getSentDate() == null ? 0 : message.getSentDate().getTime();
    type = message.getContentType();

    // get content

    File cache = a.getCacheDirectory();
    if (cache == null) {
      // local copy only

      Object objContent = message.getContent();

      if (objContent instanceof String) {
        content = (String)objContent;
      }
      else if (objContent instanceof Multipart) {
        // store attachment(s)

        Multipart mp = (Multipart)objContent;
        // Only the first part without a disposition becomes the body; later ones are dropped.
        boolean first = true;
        for (int i = 0; i < mp.getCount(); i++) {
          Object o2 = mp.getBodyPart(i);

          if (!(o2 instanceof MimeBodyPart)) {
            // not a MIME body part - content ignored

            AppLogger.firewall("");
            continue;
          }
          MimeBodyPart bodyPart = (MimeBodyPart)o2;
          String disp = bodyPart.getDisposition();
          if (disp == null) {
            // only first one is content

            if (first) {
              first = false;
              Object o3 = bodyPart.getContent();
              if (o3 instanceof String) {
                content = (String)o3;
                // The part's type replaces the message-level multipart type only for text bodies;
                // a binary first part keeps the outer type with the placeholder body.
                type = bodyPart.getContentType();
              }
              else {
                // non-text content is replaced by a placeholder

                AppLogger.firewall("");
                content = NL_BINARY;
              }
            }
            else {
              Object o3 = bodyPart.getContent();
              // Extra parts without a disposition are dropped; only non-empty ones are logged.
              if (o3 instanceof String && ((String)o3).length() == 0) {
                // empty text parts are expected in multiparts

              }
              else {
                AppLogger.firewall("");
              }
            }
          }
          else {
            // attachment and inline parts are both kept

            if (disp.equals("attachment") || disp.equals("inline")) {
              String fname = bodyPart.getFileName();
              Object o3 = bodyPart.getContent();
              String t = bodyPart.getContentType();
              MailAttachment msg = null;
              // In memory only text attachments keep their data; binary ones keep name and type
              // but their bytes are replaced by the placeholder.
              if (o3 instanceof String) {
                msg = new MailAttachment(fname, (String)o3, t);
              }
              else {
                msg = new MailAttachment(fname, NL_BINARY, t);
              }
              // Created on first use so that a message without attachments keeps the null list.
              if (attachments == null) {
                attachments = new Vector<MailAttachment>();
              }
              attachments.add(msg);
            }
            else {
              // unknown disposition

              AppLogger.firewall("");
            }
          }
        }
      }
      else {
        // other content - use a placeholder

        content = NL_BINARY;
      }
    }
    else {
      // file/mirror

      Object objContent = message.getContent();

      // Cache path: bodies and attachments go to files instead of strings.
      if (objContent instanceof Multipart) {
        // store attachment(s)

        Multipart mp = (Multipart)objContent;
        boolean first = true;
        for (int i = 0; i < mp.getCount(); i++) {
          BodyPart bodyPart = mp.getBodyPart(i);

          if (!(bodyPart instanceof MimeBodyPart)) {

            // not a MIME body part - content ignored

            AppLogger.firewall("");
            continue;
          }

          String disp = ((Part)bodyPart).getDisposition();
          if (disp == null) {
            // only first one is content (the rest are ignored)

            if (first) {
              first = false;
              // The type is set before capture; captureMessage sets content and isFile only when
              // the copy completes.
              type = ((Part)bodyPart).getContentType();
              captureMessage(cache, (Part)bodyPart, type);
            }
            else {
              Object o3 = ((Part)bodyPart).getContent();
              if (o3 instanceof String && ((String)o3).length() == 0) {
                // empty text parts are expected in multiparts

              }
              else {
                AppLogger.firewall("");
              }
            }
          }
          else {
            // attachment and inline parts are both kept

            if (disp.equals("attachment") || disp.equals("inline")) {
              String fname = ((Part)bodyPart).getFileName();
              String t = ((Part)bodyPart).getContentType();
              // Content starts as null and is filled by the attachment's own capture into the same
              // cache directory.
              MailAttachment msg = new MailAttachment(fname, null, t);

              msg.captureMessage(cache, (Part)bodyPart, t);

              if (attachments == null) {
                attachments = new Vector<MailAttachment>();
              }
              attachments.add(msg);
            }
            else {
              // unknown disposition

              AppLogger.firewall("");
            }
          }
        }
      }
      else {
        // A non-multipart message, text included, is written whole to one file under the message's
        // own content type.
        captureMessage(cache, message, type);
      }
    }
  }

  /**
   * Sets body and type directly, leaving senders, subject, sent time and attachments at their
   * defaults.
   */
  protected MailMessage(String content, String type) {
    this.content = content;
    this.type = type;
  }

  // file i/o

  public static MailMessage readFrom(SerializationInput data) throws IOException, ClassNotFoundException {
    // The outer header version must be 1, matching writeOn; the stored class name is then
    // instantiated through its no-argument constructor, so the runtime subclass is re-created
    // before its fields are read.
    data.startClass();
    int v = data.readByteVersion();
    if (v != 1) {
      throw new UnsupportedVersion(v);
    }
    String name = data.readClassName();
    try {
      MailMessage msg = (MailMessage)Class.forName(name).newInstance();
      msg.readExternal(data);
      data.endClass();
      return msg;
    }
    catch (InstantiationException e) { throw new IOException(e); }
    catch (IllegalAccessException e) { throw new IOException(e); }
  }

  protected void readExternal(SerializationInput data) throws IOException, ClassNotFoundException {
    int version = data.readByteVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    // The cases fall through: version 3 reads the sender array and then isFile, version 2 reads
    // only isFile, and version 1 reads neither before the shared fields.
    switch (version) {
      case 3: {
        String [] readFrom = FileUtil.readUTFArray(data, "from"); //L10N
        // An empty stored array leaves from untouched, null for a new instance.
        if (readFrom.length > 0) {
          this.from = readFrom;
        }
      }
      case 2:
        isFile = data.readBoolean("isFile");  //L10N
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    if (version < 2) {
      isFile = false;
    }

    // The attachment count is one byte, followed by that many serialized attachments.
    int ct = data.readByte("attachmentsSize");  //L10N
    if (ct > 0) {
      attachments = new Vector<MailAttachment>();
      while (ct > 0) {
        attachments.add((MailAttachment)MailAttachment.readFrom(data));
        ct--;
      }
    }

    // Versions 1 and 2 stored senders after the attachments as a byte count plus strings; version
    // 3 moved them to the front as an array.
    if (version < 3) {
      ct = data.readByte("fromSize");  //L10N
      if (ct > 0) {
        from = new String[ct];
      }
      for (int i = 0; i < ct; i++) {
        from[i] = FileUtil.readUTF(data, "from");  //L10N
      }
    }
    // The remaining fields are read in exactly the order writeExternal writes them.
    subject = FileUtil.readUTF(data, "subject");  //L10N
    content = FileUtil.readUTF(data, "content");  //L10N
    type = FileUtil.readUTF(data, "type");  //L10N
    sent = data.readLong("sent");  //L10N
  }

  /**
   * Writes the header version 1 and the class name that readFrom uses to re-create this object's
   * class.
   */
  public void writeOn(SerializationOutput data) throws IOException {
    data.startClass(this);
    data.writeByteVersion(1);
    data.writeClassName();
    writeExternal(data);
    data.endClass();
  }

  /**
   * Always writes the newest layout: senders, isFile, attachment count with each attachment, then
   * subject, content, type and sent time.
   */
  protected void writeExternal(SerializationOutput data) throws IOException {
    data.writeByteVersion(VERSION);

    FileUtil.writeUTFArray(data, this.from, "from"); //L10N

    data.writeBoolean(isFile, "isFile");  //L10N

    if (attachments != null) {
      data.writeByte(attachments.size(), "attachmentsSize");  //L10N
      for (int i = 0; i < attachments.size(); i++) {
        MailAttachment a = (MailAttachment)attachments.elementAt(i);
        a.writeOn(data);
      }
    }
    else {
      data.writeByte(0, "attachmentsSize");  //L10N
    }
    FileUtil.writeUTF(data, subject, "subject");  //L10N
    FileUtil.writeUTF(data, content, "content");  //L10N
    FileUtil.writeUTF(data, type, "type");  //L10N
    data.writeLong(sent, "sent");  //L10N
  }

  /**
   * Returns this message.
   */
  public Object getSpecific() {
    return this;
  }

  /**
   * Return the value for a change key, if the class supports key values.
   */
  public String getKeyValue(char key) {
    return null;
  }

  /**
   * File aliasing is not supported.
   */
  public boolean setFileAliasing(boolean aliasing) {
    return false;
  }

  // toString and trivial accessors

  /**
   * @return The subject of the message
   */
  public String toString() {
    // A null or blank subject, such as "  ", yields the localized no-subject text; otherwise the
    // trimmed subject.
    String name = "";
    if (subject != null && subject.trim().length() > 0) {
      name = subject.trim();
    }
    else {
      name = STR_NO_SUBJECT;
    }
    return name;
  }

  public String getSubject() {
    return subject == null ? "" : subject;
  }

  public String getType() {
    return type;
  }

  public void setType(String s) {
    // A null or blank type becomes content/unknown; any other value is stored trimmed.
    if (s == null || s.trim().length() == 0) {
      s = NL_CONTENT_UNKNOWN;
    }
    type = s.trim();
  }

  public String getContent() {
    return content;
  }

  public long getSent() {
    return sent;
  }

  public boolean hasAttachments() {
    if (attachments != null) {
      return true;
    }
    return false;
  }

  public Vector<MailAttachment> attachments() {
    return attachments;
  }

  /**
   * Drops the list back to null once it is empty, keeping hasAttachments accurate.
   */
  public void remove(MailAttachment a) {
    if (attachments != null) {
      attachments.remove(a);
      if (attachments.size() == 0) {
        attachments = null;
      }
    }
  }

  /**
   * Picks the file extension from the first extension the MIME manager lists for the type, or .tmp
   * when it lists none; createTempFile then produces a unique name such as msg plus random digits
   * plus that extension in the cache directory.
   */
  boolean captureMessage(File cache, Part message, String type) {
    File f;
    {
      MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
      try {
        MIMEType mtype = manager.getType(type);
        String ext[] = mtype.getExtensions();
        if (ext == null || ext.length <= 0) {
          f = File.createTempFile(NL_MSG, NL_TMP, cache);
        }
        else {
          f = File.createTempFile(NL_MSG, "." + ext[0], cache);
        }
      }
      catch (IOException e) {
        AppLogger.logException(e);
        return false;
      }
    }

    FileOutputStream fos = null;
    InputStream in = null;
    boolean done = false;
    try {
      fos = new FileOutputStream(f);
      in = message.getInputStream();
      // Copies the part's decoded stream in 1024-byte chunks until read returns -1.
      byte buff[] = new byte[1024];
      int len;
      while ((len = in.read(buff)) != -1) {
        if (len > 0) {
          fos.write(buff, 0, len);
        }
      }
      // Set only after the whole stream is copied; otherwise the finally block deletes the partial
      // file.
      done = true;
    }
    catch (MessagingException e) {
      AppLogger.logException(e);
      return false;
    }
    catch (IOException e) {
      AppLogger.logException(e);
      return false;
    }
    finally {
      if (fos != null) {
        try {fos.close();} catch (IOException e) { AppLogger.logException(e); }
      }
      if (in != null) {
        try {in.close();} catch (IOException e) { AppLogger.logException(e); }
      }
      if (!done) {
        f.delete();
      }
    }

    // Reached only on a complete copy; content keeps just the file name, which getFile resolves
    // against the cache directory.
    isFile = true;
    content = f.getName();

    return true;
  }

  /**
   * Deletes the body file and has each attachment delete its own; the fields themselves are left
   * as they are.
   */
  public void deleteMessage(MailAccount account) {
    if (isFile) {
      File f = getFile(account);
      if (f != null) {
        f.delete();
      }
    }
    if (attachments != null) {
      Iterator i = attachments.iterator();
      while (i.hasNext()) {
        MailAttachment a = (MailAttachment)i.next();
        a.deleteMessage(account);
      }
    }
  }

  public boolean isFile() {
    return isFile;
  }

  /**
   * Returns null when the body is held in memory or the account has no cache directory.
   */
  public File getFile(MailAccount a) {
    if (isFile) {
      File cache = a.getCacheDirectory();
      if (cache == null) {
        return null;
      }
      return new File(cache, content);
    }
    return null;
  }

  /**
   * Walks attachments from the end so removeElementAt does not shift entries not yet visited;
   * returns false when the body file is gone, after deleting any remaining files.
   */
  public boolean refresh(MailAccount account) {
    if (attachments != null) {
      for (int i = attachments.size() - 1; i >= 0; i--) {
        MailAttachment msg = (MailAttachment)attachments.elementAt(i);
        if (!msg.refresh(account)) {
          attachments.removeElementAt(i);
        }
      }
      if (attachments.size() == 0) {
        attachments = null;
      }
    }
    if (isFile) {
      File f = getFile(account);
      if (f == null || !f.exists()) {
        deleteMessage(account);
        return false;
      }
    }
    return true;
  }

  /**
   * Joins the senders with ", ", so two senders a and b give "a, b"; no senders give "".
   */
  public String getFrom() {
    StringBuffer b = new StringBuffer();
    if (from != null) {
      for (int i = 0; i < from.length; i++) {
        if (i > 0) {
          b.append(", ");
        }
        b.append(from[i]);
      }
    }
    return b.toString();
  }

  // not versioned
  public MIMEType getMIMEType() {
    // The MIME type is looked up from the stored type string on each call and is not serialized.
    MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
    return manager.getType(type);
  }

  // not versioned
  public void setMIMEType(MIMEType type) {
    // Goes through setType, so a blank name becomes content/unknown.
    setType(type.toString());
  }

  /**
   * Wraps this message as a tool input.
   */
  public IToolInput getToolInput() {
    return new ToolInputWrapper(this);
  }

}
