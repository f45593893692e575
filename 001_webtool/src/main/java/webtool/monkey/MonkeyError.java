/*
 * Wraps another ErrorContext together with a vector of context strings. Message, ID, help, label,
 * suppressions, text edits, menus and comparison are all delegated to the wrapped error. Drop
 * handling is forwarded only when the wrapped error is itself a DropSite. Serialization writes a
 * version byte, then the superclass state, then the wrapped error, and finally a count followed by
 * that many context strings. readExternal reads back in exactly that order.
 */
package webtool.monkey;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.gui.DropSite;
import com.ellelia.textedit.TextEdit;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.Point;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;
import webtool.errview.AutoFixOptions;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.suppress.Suppression;

public class MonkeyError extends ErrorContext implements DropSite {
  /**
   Current version of this class, for serialization.
   */
  private static final byte version = 1;

  /**
   * Every delegating method dereferences this, so it must be set by the two-argument constructor,
   * readExternal or copyFrom before any other use.
   */
  ErrorContext error;
  Vector context;
  
  /**
   * Leaves error and context null until readExternal or copyFrom fills them.
   */
  public MonkeyError() {
  }

  public MonkeyError(Vector context, ErrorContext  e) {
    super(e);
    this.error = e;
    this.context = context;
  }
  
  public String getMessage() {
    return error.getMessage();
  }

  public int getID() {
    return error.getID();
  }

  public int compareTo(ErrorContext e) {
    return error.compareTo(e);
  }

  public String getHelp() {
    return error.getHelp();
  }
  
  public String getLabel() {
    return error.getLabel();
  }

  public JRadioButton[] getSpecificSuppressions() {
    return error.getSpecificSuppressions();
  }
  
  public Suppression createSuppression(int code) {
    return error.createSuppression(code);
  }

  public TextEdit createTextEdit(AutoFixOptions options) {
    return error.createTextEdit(options);
  }

  /**
   * A wrapped error that is not a DropSite refuses every drop.
   */
  public boolean acceptsDrop(Point pt, Object data) {
    if (error instanceof DropSite) {
      return ((DropSite) error).acceptsDrop(pt, data);
    }
    
    return false;
  }

  public void acceptDrop(Point pt, Object data) {
    if (error instanceof DropSite) {
      ((DropSite) error).acceptDrop(pt, data);
    }
  }

  public boolean addMenu(JPopupMenu menu) {
    return error.addMenu(menu);
  }
  
  protected void readExternal(ErrorContextLoader erload, SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();

    // Versions above 1 are rejected before any superclass state is read; a version of 0 or below
    // passes this check but throws in the default branch afterwards.
    if (version > this.version) {
      // does not support future versions
      throw new IOException();
    }

    super.readExternal(erload, in);

    switch (version) {
      default:
        throw new IOException(WebtoolConstants.get("unsupported.badurl.version.compound",  Byte.toString(version)));

      case 1:
        error = ErrorContext.readFrom(erload, in);
      
        context = new Vector();
        // The count comes first; a count of zero or less leaves the vector empty.
        int n = in.readInt("contextSize");
        while (n > 0) {
          --n;
          context.add(FileUtil.readUTF(in, "context")); 
        }
    }
  }

  /**
   * The write order must mirror readExternal exactly, or reading will misparse the stream.
   */
  protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {
    out.writeByteVersion(version);
    super.writeExternal(out, scw);
    error.writeOn(out, scw);

    out.writeInt(context.size(), "contextSize");
    Iterator it = context.iterator();
    while (it.hasNext()) {
      FileUtil.writeUTF(out, (String)it.next(), "context");
    }
  }

  /**
   * Shares the wrapped error but clones the context vector, so later additions to one vector do
   * not show in the other; a base that is not a MonkeyError throws ClassCastException.
   */
  public void copyFrom(ErrorContext base) {
    error = ((MonkeyError) base).error;
    context = (Vector) ((MonkeyError) base).context.clone();
  }
}
