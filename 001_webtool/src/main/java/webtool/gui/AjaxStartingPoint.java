/*
 * Holds where an AJAX test starts: a start type, a most-recent-first history of start URLs, a
 * reference test path, a runtime Test and an insertInto flag. writeOn and readFrom wrap the field
 * data in a class envelope with a byte version and the class name. readExternal accepts field
 * layouts 1 to 3, while writeExternal always writes the current layout. startingTest is transient
 * and is not written, so it is null after reading.
 */
package webtool.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.test.Test;

/**
 * This class represents the AJAX testing start point.
 */
public final class AjaxStartingPoint {
  public enum Type {
    START_URL, REFERENCE_TEST, ADD_TO_EXISTING
  }

  /**
   * Current field-layout version; readExternal rejects anything above it.
   */
  private static int VERSION = 3;
  private static boolean DEFAULT_INSERT_INTO = true;
  private Type type = Type.START_URL;
  private Vector<String> startingUrls;
  private String startingReferenceTest = null;
  /**
   * Not serialized; only set at runtime through setStartingTest.
   */
  private transient Test startingTest = null;
  private boolean insertInto = DEFAULT_INSERT_INTO;

  public AjaxStartingPoint() {
    startingUrls = new Vector<String>();
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  /**
   * True only for START_URL; REFERENCE_TEST and ADD_TO_EXISTING both give false.
   */
  public boolean isURLStart() {
    if (type == Type.START_URL) {
      return true;
    } else {
      return false;
    }
  }

  public void setStartingTest(Test test) {
    startingTest = test;
  }

  public Test getStartingTest() {
    return startingTest;
  }

  public void setStartingReferenceTest(String path) {
    startingReferenceTest = path;
  }

  public String getStartingReferenceTest() {
    return startingReferenceTest;
  }

  /**
   * Returns the live vector, so changes made by the caller alter the stored history.
   */
  public Vector<String> getStartingUrls() {
    return startingUrls;
  }

  public void setStartingUrls(Vector<String> startingURLs) {
    startingUrls = startingURLs;
  }

  public void setStartURL(String url) {
    // Null or empty URLs are ignored, as is any call after setStartingUrls(null).
    if (url == null || url.length() <= 0 || startingUrls == null) {
      return;
    }
    int len = startingUrls.size();
    // A URL already present is moved to the front and the size stays the same. A new URL drops the
    // last entry only when the list holds exactly 10. For example, with [a..j] adding k drops j
    // and gives [k, a..i], while adding c gives [c, a, b, d..j].
    if (!startingUrls.remove(url) && len == 10) {
      startingUrls.removeElementAt(len - 1);
    }
    startingUrls.insertElementAt(url, 0);
  }

  public String getStartURL() {
    // Returns null when there is no history; otherwise the most recently set URL.
    if (startingUrls == null || startingUrls.isEmpty()) {
      return null;
    } else {
      return startingUrls.firstElement();
    }
  }

  public boolean isInsertInto() {
    return insertInto;
  }

  public void setInsertInto(boolean insertInto) {
    this.insertInto = insertInto;
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // The envelope has already been consumed by readFrom; this reads the field-layout version,
    // which must lie in 1..VERSION.
    int version = in.readIntVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }
    // The list is reset so that reading never merges with URLs already held.
    startingUrls = new Vector<String>();

    // version 3 reads the URL list and then falls through to read insertInto as in version 2
    switch (version) {
      // Layout 1 stores no insertInto, so the current field value is kept.
      case 1: break;
      case 3: FileUtil.readUTF(in, "startingUrl", startingUrls);
      case 2:
        insertInto = in.readBoolean("insertInto", DEFAULT_INSERT_INTO);
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    // Enum.valueOf throws IllegalArgumentException if the stored name matches no Type constant.
    type = Enum.valueOf(Type.class, FileUtil.readUTF(in, "startingPointType"));
    startingReferenceTest = FileUtil.readUTF(in, "startingReferenceTest");

    // Layouts 1 and 2 store the URL list after the type and reference test, as a count followed by
    // that many strings.
    if (version < 3) {
      int size = in.readInt("startingUrlsSize");
      for (int i = 0; i < size; i++) {
        startingUrls.add(FileUtil.readUTF(in, "startingUrl"));
      }
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    // Write order (list, insertInto, type, reference test) must match the version 3 read path in
    // readExternal.
    out.writeIntVersion(VERSION);
    FileUtil.writeUTF(out, startingUrls, "startingUrl");
    out.writeBoolean(insertInto, "insertInto", DEFAULT_INSERT_INTO);
    FileUtil.writeUTF(out, type.name(), "startingPointType");
    FileUtil.writeUTF(out, startingReferenceTest, "startingReferenceTest");
  }

  /**
   * The envelope is startClass, byte version 1, class name, field data, endClass; readFrom expects
   * exactly this sequence.
   */
  public final void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeByteVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public static AjaxStartingPoint readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    int v = in.readByteVersion();
    if (v != 1) {
      throw new UnsupportedVersion(v);
    }
    String className = in.readClassName();
    AjaxStartingPoint startingPoint;
    try {
      // The object is created through the no-arg constructor of the stored class name. An unknown
      // name propagates ClassNotFoundException, and a class that is not AjaxStartingPoint fails
      // the cast.
      startingPoint = (AjaxStartingPoint) Class.forName(className).newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e);
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    }
    startingPoint.readExternal(in);
    in.endClass();
    return startingPoint;
  }

}
