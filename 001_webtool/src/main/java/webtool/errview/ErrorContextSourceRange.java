/*
 * Holds where an error sits in the source text (a line, a start and end file offset, an offset
 * within the line and a length) and reads and writes it in a versioned serialized form. The
 * shorter constructors chain down to the four-argument one, and any position not given is zero.
 * writeOn and readFrom form a pair: a version byte and the class name wrap the fields, which
 * writeExternal writes and readExternal reads back in the same order.
 */
package webtool.errview;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * This has the source range of the error context.  This is used to visually feedback on errors to the source editor.
 * The error's position _should_ include the range of text that caused the error to occur.
 * For instance, the property name and value should be highlighted in the property error
 * 
 */
public class ErrorContextSourceRange {
  private static final int VERSION = 1;
  private int line;
  private int startFileOffset;
  private int endFileOffset;
  private int lineOffset;
  private int length;
  
  public ErrorContextSourceRange() {
    this(0);
  }
  public ErrorContextSourceRange(int line) {
    this(line,0);
  }
  public ErrorContextSourceRange(int line, int lineOffset) {
    this(line,lineOffset,0);
  }
  /**
   * Both file offsets are passed as zero, so the chained constructor computes a length of 0, which
   * the given length then replaces.
   */
  public ErrorContextSourceRange(int line, int lineOffset, int length) {
    this(line,0,0,lineOffset);
    this.length = length;
  }
  public ErrorContextSourceRange(int line, int startFileOffset, int endFileOffset, int lineOffset) {
    this.line = line;
    this.startFileOffset = startFileOffset;
    this.endFileOffset = endFileOffset;
    this.lineOffset = lineOffset;
    // Length is derived only when the end is not before the start: start 10 and end 25 give 15,
    // while start 25 and end 10 leave length at its default of 0.
    if (endFileOffset >= startFileOffset) {
      this.length = endFileOffset - startFileOffset; 
    }
  }
  public int getLine() {
    return line;
  }
  void setLine(int line) {
    this.line = line;
  }
  public int getStartFileOffset() {
    return startFileOffset;
  }

  public int getEndFileOffset() {
    return endFileOffset;
  }

  public int getLineOffset() {
    return lineOffset;
  }

  public int getLength() {
    return length;
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();
    if (!(version >=VERSION && version <= VERSION)) {
      throw new UnsupportedVersion(version);
    }
    switch (version) {
      case VERSION: {
        // Fields are read in the same order writeExternal writes them; changing one order without
        // the other shifts every value that follows.
        line = in.readInt("line");
        startFileOffset = in.readInt("startFileOffset");
        endFileOffset = in.readInt("endFileOffset");
        lineOffset = in.readInt("lineOffset");
        length = in.readInt("length");
        break;
      }
      default: {
        throw new UnsupportedVersion(version);
      }
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeInt(line, "line"); 
    out.writeInt(startFileOffset, "startFileOffset"); 
    out.writeInt(endFileOffset, "endFileOffset"); 
    out.writeInt(lineOffset, "lineOffset");
    out.writeInt(length, "length");
  }

  public static ErrorContextSourceRange readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    // This version byte belongs to the writeOn envelope; readExternal then reads the second
    // version byte that writeExternal wrote.
    int v = in.readByteVersion();
    if (v != VERSION) {
      throw new UnsupportedVersion(v);
    }
    String className = in.readClassName();
    ErrorContextSourceRange range;
    try {
      // The named class is created through its no-argument constructor, so that constructor must
      // be accessible; a failure is rethrown as an IOException.
      range = (ErrorContextSourceRange)Class.forName(className).newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e);
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    }
    range.readExternal(in);
    in.endClass();
    return range;
  }
  
  public final void writeOn(SerializationOutput out)
  throws IOException
  {
    out.startClass(this);
    out.writeByteVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

}
