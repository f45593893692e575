package webtool.suppress;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * An ordered list of suppressions, as kept by the preferences (the user's suppressions) and by a
 * project. A suppression equal to one already listed is not added twice.
 */
public class SuppressionList {

  private static final int VERSION = 1;

  private final Vector<Suppression> list = new Vector<Suppression>();

  public SuppressionList() {
  }

  /**
   * Adds the suppression unless an equal one is listed already.
   */
  public synchronized void add(Suppression s) {
    if (s != null && !list.contains(s)) {
      list.add(s);
    }
  }

  public synchronized boolean remove(Suppression s) {
    return list.remove(s);
  }

  public int size() {
    return list.size();
  }

  /**
   * The iterator supports remove.
   */
  public Iterator<Suppression> iterator() {
    return list.iterator();
  }

  /**
   * @return true if any suppression of the list hides the error (the first match counts the hit)
   */
  public synchronized boolean suppress(webtool.errview.ErrorContext e) {
    for (Suppression s : list) {
      if (s.suppress(e)) {
        return true;
      }
    }
    return false;
  }

  public synchronized void resetHits() {
    for (Suppression s : list) {
      s.resetHits();
    }
  }

  /**
   * Writes the suppressions that can be read back; the others last for the session only.
   */
  public synchronized void writeOn(SerializationOutput out) throws IOException {
    Vector<Suppression> storable = new Vector<Suppression>();
    for (Suppression s : list) {
      if (s.isStorable()) {
        storable.add(s);
      }
    }
    out.writeIntVersion(VERSION);
    out.writeInt(storable.size(), "size"); //$NON-NLS-1$
    for (Suppression s : storable) {
      s.writeOn(out);
    }
  }

  public static SuppressionList readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    SuppressionList ret = new SuppressionList();
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        int size = in.readInt("size"); //$NON-NLS-1$
        for (int i = 0; i < size; i++) {
          ret.add(Suppression.readFrom(in));
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
    return ret;
  }
}
