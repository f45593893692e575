package com.ellelia.textedit;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * The <code>CompleteTextEdit</code> class represents an edit
 * that replaces an entire file's contents.
 */
public class CompleteTextEdit extends TextEdit
{

  /**
   * Public no-argument constructor needed by TextEdit.readFrom. It creates edits reflectively and
   * then fills them through readExternal.
   */
  public CompleteTextEdit ()
  {
  }

/**
 * Create a CompleteTextEdit.
 *
 * @param contents
 *   the contents for the replacement file
 */
  public CompleteTextEdit (String contents)
  {
    super (contents);
  }

/**
 * Describes the kind of edit using the localized message.
 */
  public String basicMessage ()
  {
    return TextEditConstants.get ("manual.user.edits");
  }

  /**
   * The replacement text is the whole state of this edit, so reading and writing only delegate.
   */
  public void readExternal (SerializationInput v)
    throws IOException, ClassNotFoundException
  {
    super.readExternal (v);
  }

  public void writeExternal (SerializationOutput v) throws IOException
  {
    super.writeExternal (v);
  }
}
