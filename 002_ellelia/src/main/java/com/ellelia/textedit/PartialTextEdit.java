package com.ellelia.textedit;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Represents a partial edit of a file's contents, either
 * a replacement of everything between two offsets,
 * or an insertion at an offset.
 */
public class PartialTextEdit extends TextEdit
{
  /**
   * Starting offset for the TextEdit, inclusive.
   */
  protected int startOffset;
  /**
   * Length of the offsets covered by the TextEdit.
   */
  protected int length;

  private static final String NL_QUOTE = "\"";

  /**
   * The range is stored as start plus length, and end is exclusive: start 4, end 9 covers five
   * characters. A null newText means deletion. End equal to start means insertion.
   */
  public PartialTextEdit (int start, int end, String newText)
  {
    super (newText);
    startOffset = start;
    length = end - start;
  }

  public PartialTextEdit (int start, int end) {
    this (start, end, null);
  }

  /**
   * Used when reading a serialized edit; readExternal fills the fields afterwards.
   */
  PartialTextEdit ()
  {
  }

/**
 * Get the starting text offset of the edit.
 *
 */
  public int getStart ()
  {
    return startOffset;
  }

/**
 * Get ending text offset of the edit (actually just one
 * past the last character affected).
 *
 */
  public int getEnd ()
  {
    return startOffset + length;
  }

/**
 * Get the length of the range to be edited.
 *
 */
  public int getLength ()
  {
    return length;
  }

  /**
   * Marks the edit as unusable. With start -1 and length 0, later adjust calls with nonnegative
   * offsets leave it unchanged.
   */
  private void conflict ()
  {
    startOffset = -1;
    length = 0;
  }

/**
 * Get the difference in size between this change and the original text.
 *
 */
  public int difference ()
  {
    // A null replacement is a pure deletion. Replacing 3 characters with "ab" gives -1; deleting
    // them gives -3.
    if (replacement == null) {
      return - length;
    }
    else {
      return replacement.length () - length;
    }
  }

/**
 * Adjust the TextEdit in response to another TextEdit.
 * If the other edit starts before or at the same point as this edit,
 * then this one is shifted by the given amount unless the other
 * edit's conflicting range reaches past this edit's starting point
 * (in which case there is a conflict and the TextEdit becomes useless).
 * If the other edit begins after this edit's starting point
 * but inside this edit's range, then there is also a conflict,
 * and the TextEdit becomes useless.
 *
 * @param offset
 *   Starting text offset of new TextEdit whose effect is shown.
 *
 * @param shift
 *   Amount by which this edit's starting offset is moved.
 *
 * @param removed
 *   Length of the range affected by the new TextEdit.
 */
  public void adjust (int offset, int shift, int removed)
  {
    // The other edit starts at or before ours. It conflicts if its removed range reaches past our
    // start, such as offset 2 with removed 5 against start 6. Otherwise we only move by shift.
    if (offset <= startOffset) {
      if (offset + removed > startOffset) {
        conflict ();
      }
      else {
        startOffset += shift;
      }
    }
    else if (startOffset + length > offset) {
      conflict ();
    }
  }

/**
 * Show the edit in a manner suitable for messages.
 *
 */
  public String toString ()
  {
    return basicMessage () + " " +
      TextEditConstants.get ("at.offset.composite",
                             new Object[] {Integer.toString (startOffset)});
  }

/**
 * Describes the kind of edit using the localized messages.
 *
 */
  public String basicMessage ()
  {
    String message;
    // A zero-length range is reported as an insertion, whatever the replacement is.
    if (length == 0) {
      message =
        TextEditConstants.get ("insert.composite",
          new Object[] {replacement});
    }
    else if (replacement == null) {
      if (length == 1) {
        message = TextEditConstants.get ("delete.one.character");
      }
      else {
        message = TextEditConstants.get ("delete.characters.composite",
          new Object[] {Integer.toString (length)});
      }
    }
    else {
      if (length == 1) {
        message =
          TextEditConstants.get ("replace.one.character.with.composite",
            new Object[] {replacement});
      }
      else {
        message =
          TextEditConstants.get ("replace.characters.with.composite",
            new Object[] {Integer.toString (length), replacement});
      }
    }
    return message;
  }

  /**
   * These fields are written after the inherited replacement. readExternal must read them in the
   * same order under the same names.
   */
  public void writeExternal (SerializationOutput v) throws IOException
  {
    super.writeExternal (v);
    v.writeInt (startOffset, "startOffset");
    v.writeInt (length, "length");
  }

  public void readExternal (SerializationInput v)
    throws IOException, ClassNotFoundException
  {
    super.readExternal (v);
    startOffset = v.readInt ("startOffset");
    length = v.readInt ("length");
  }
}
