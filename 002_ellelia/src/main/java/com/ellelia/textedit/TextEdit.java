package com.ellelia.textedit;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * The <code>TextEdit</code> class represents an edit that can
 * affect an entire text file.
 */
public abstract class TextEdit
{
  /**
   * The new text that should replace the old text in the range between
   * start and end.
   */
  protected String replacement;

/**
 * Create a TextEdit.
 *
 * @param replacement
 *   The new text that should replace the old text between start and end
 */
  public TextEdit (String replacement)
  {
    this.replacement = replacement;
  }

  public TextEdit () { }

/**
 * Get the replacement text.
 *
 */
  public String getReplacement ()
  {
    return replacement;
  }

/**
 * Returns a string describing the kind of edit in a minimal way.
 */
  public abstract String basicMessage ();

  /**
   * Subclasses call this first and then append their own fields. The order must match
   * readExternal.
   */
  public void writeExternal (SerializationOutput v) throws IOException
  {
    v.writeString (replacement, "replacement");
  }

  public void readExternal (SerializationInput v)
    throws IOException, ClassNotFoundException
  {
    replacement = v.readString ("replacement");
  }

/**
 * Read a SerializationInput containing a single TextEdit.
 * Allocates a TextEdit of the appropriate type, fills it,
 * and returns it.
 *
 */
  public static TextEdit readFrom (SerializationInput s)
    throws IOException, ClassNotFoundException
  {
    TextEdit edit;

    try {
      // Reads the class name that writeOn wrote and creates that class through its no-argument
      // constructor, so every concrete edit needs one.
      s.startClass ();
      Class tempClass = Class.forName (s.readClassName ());
      edit = (TextEdit) tempClass.newInstance ();
    }
    catch (IllegalAccessException e) {
      // Access and instantiation failures become an IOException with no message.
      // ClassNotFoundException passes through unchanged.
      throw new IOException ();
    }
    catch (InstantiationException e) {
      throw new IOException ();
    }

    edit.readExternal (s);
    s.endClass ();

    return edit;
  }

  /**
   * Base default; PartialTextEdit overrides this with its real offset.
   */
  public int getStart (){ return 0;}

  /* Only the TextEditManager, the readFrom methods, and this should call these directly! */
  public final void writeOn (SerializationOutput s) throws IOException
  {
    s.startClass (this);
    s.writeClassName ();
    writeExternal (s);
    s.endClass ();
  }
}
