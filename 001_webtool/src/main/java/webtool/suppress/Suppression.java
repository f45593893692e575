package webtool.suppress;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.errview.ErrorContext;
import webtool.site.WebSite;

/**
 * A rule that hides reported errors. Subclasses say which errors they match
 * ({@link #_suppress(ErrorContext)}) and how they are described; this class counts the
 * errors hidden so far (the hits). A suppression kept in a {@link SuppressionList} is saved
 * through {@link #writeExternal(SerializationOutput)}, and read back through a public
 * constructor without arguments and {@link #readExternal(SerializationInput)}.
 */
public abstract class Suppression {

  private static final int VERSION = 1;

  /** number of errors hidden by this suppression */
  private int hits = 0;

  /**
   * Checks an error, counting a hit when the error is hidden.
   *
   * @return true if the error is to be hidden
   */
  public final boolean suppress(ErrorContext e) {
    if (_suppress(e)) {
      hits++;
      return true;
    }
    return false;
  }

  /**
   * @return true if this suppression matches the error
   */
  protected abstract boolean _suppress(ErrorContext e);

  /**
   * @return the text shown for this suppression
   */
  public abstract String getDescription();

  public int getHits() {
    return hits;
  }

  public void resetHits() {
    hits = 0;
  }

  /**
   * @return true if this suppression refers to the site, so that it must go when the site is
   * removed from its project. A suppression that names no site returns false.
   */
  public boolean dependsOn(WebSite site) {
    return false;
  }

  /**
   * Two suppressions are equal when they are of the same class; subclasses add their own fields.
   */
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass();
  }

  public int hashCode() {
    return getClass().hashCode();
  }

  public String toString() {
    return getDescription();
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        hits = in.readInt("hits"); //$NON-NLS-1$
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeInt(hits, "hits"); //$NON-NLS-1$
  }

  /**
   * Writes the class name and the data of the suppression.
   */
  void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Reads a suppression written by {@link #writeOn(SerializationOutput)}.
   */
  static Suppression readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    String className = in.readClassName();
    Suppression suppression;
    try {
      suppression = (Suppression) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ClassNotFoundException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    suppression.readExternal(in);
    in.endClass();
    return suppression;
  }

  /**
   * @return true if the suppression can be read back: its class has a public constructor
   * without arguments
   */
  boolean isStorable() {
    try {
      return java.lang.reflect.Modifier.isPublic(getClass().getModifiers())
        && getClass().getConstructor() != null;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }
}
