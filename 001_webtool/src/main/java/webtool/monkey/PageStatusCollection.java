/*
 * Holds a fixed-length array of PageStatus slots, any of which may be empty, plus an isTop flag,
 * as transient auxiliary data. Serialization writes the flag, the length and, for each slot, a
 * presence boolean followed by the status when present. The cache flag is passed down to
 * PageStatus so both sides agree on whether version bytes are present.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.site.AuxData;

public class PageStatusCollection implements AuxData {
  public PageStatusCollection() {
  }

  public void writeExternal(SerializationOutput out, boolean cache) throws IOException {
    out.writeBoolean(isTop, "isTop");
    out.writeInt(data.length, "pageStatusSize");
    for (int i = 0; i < data.length; i++) {
      if (data[i] == null) {
        out.writeBoolean(false, "pageStatus");
      } else {
        out.writeBoolean(true, "pageStatus");
        data[i].writeOn(out, cache);
      }
    }
  }

  public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
    isTop = in.readBoolean("isTop");
    int len = in.readInt("pageStatusSize");
    // A negative length is rejected before the array is allocated.
    if (len < 0) {
      throw new IOException();
    }
    data = new PageStatus[len];
    for (int i = 0; i < len; i++) {
      if (in.readBoolean("pageStatus")) {
        data[i] = PageStatus.readFrom(in, cache);
      } else {
        data[i] = null;
      }
    }
    // Always returns 0; this format has no version of its own.
    return 0;
  }

  public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
    return null;
  }

  public boolean isTransient() {
    return true;
  }

  /**
   * All slots start empty.
   */
  public PageStatusCollection(int size) {
    super();
    data = new PageStatus[size];
    for (int i = 0; i < size; i++) {
      data[i] = null;
    }
  }

  /**
   * Counts every slot, including empty ones.
   */
  public int size() {
    return data.length;
  }

  boolean isTop = false;
  PageStatus[] data;
}
