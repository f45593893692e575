/*
 * Represents one attachment or inline part of a mail message: a MailMessage with content and type,
 * plus the part's file name. Its serialized form is its own version byte, then all the MailMessage
 * fields, then the file name, and readExternal reads them back in that same order.
 */
package webtool.mail;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class MailAttachment extends MailMessage {

  private static final int VERSION = 1;

  private String file;

  public MailAttachment() {
  }

  public MailAttachment(String file, String content, String type) {
    super(content, type);

    this.file = file;
  }

  public String getFile() {
    return file;
  }

  // file i/o

  protected void readExternal(SerializationInput data) throws IOException, ClassNotFoundException {
    int version = data.readByteVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(data);

    switch (version) {
      case 1:
        file = FileUtil.readUTF(data, "file");  //L10N
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput data) throws IOException {
    data.writeByteVersion(VERSION);
    super.writeExternal(data);

    FileUtil.writeUTF(data, file, "file");  //L10N
  }

  /**
   * Lists show the attachment by its file name, which is null when the part supplied none.
   */
  public String toString() {
    return file;
  }

}
