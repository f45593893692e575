package com.ellelia.textedit;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * The <code>TextEditManager</code> class keeps track of
 * a file's edits in a way that makes it easy to adjust
 * them as a new edit comes in.
 */
public class TextEditManager
{
  /**
   * add keeps this as either a single CompleteTextEdit or PartialTextEdits sorted by start offset.
   */
  protected Vector edits;
  /**
    * Holds the timestamp of the file being edited.  THIS IS ONLY FOR THE EDITS
    * IN THIS VECTOR(!).
    */
  protected long lastModified;

  /**
   * Leaves edits null, so edits must be assigned before any other method is used.
   */
  public TextEditManager ()
  {
  }

  public TextEditManager (long modified)
  {
    edits = new Vector ();
    lastModified = modified;
  }

/**
 * Add the edit to those being managed.
 *
 * @param edit
 *   the edit to add
 *
 * @param modified
 *   lastModified time for file.
 *
 */
  public boolean add (TextEdit edit, long modified)
  {
    /* Anytime there are zero TextEdits in our internal Vector, we MUST allow
     * changes of the last modified date via this code below.
     */

    if (edits.size() == 0) {
      lastModified = modified;
    }
    else if (modified != lastModified) {
      // Can't add the new edit -- don't update lastModified.
      return false;
    }

    // Any edit that is not partial is cast to CompleteTextEdit. Another TextEdit subclass would
    // throw ClassCastException here.
    if (edit instanceof PartialTextEdit) {
      add ((PartialTextEdit) edit);
    }
    else {
      add ((CompleteTextEdit) edit);
    }

    return true;
  }

  private void add (PartialTextEdit edit)
  {
    // Remove existing full contents edit.
    if (edits.size () > 0 &&
        edits.elementAt (0) instanceof CompleteTextEdit) {
      edits.removeAllElements ();
    }

    // Insert edits in ascending order by offset, replacing an edit of the same range.
    int i = 0;
    PartialTextEdit teComp;
    // Stops at the first edit that starts later. Equal starts with different lengths go after the
    // existing ones, so two insertions at offset 5 keep their arrival order.
    while (i < edits.size ()) {
      teComp = (PartialTextEdit) edits.elementAt (i);
      if (edit.startOffset == teComp.startOffset &&
          edit.length == teComp.length)
      {
        edits.set (i, edit);
        return;
      }
      if (edit.getStart () < teComp.getStart ())
        break;
      i++;
    }
    edits.insertElementAt (edit, i);
  }

  private void add (CompleteTextEdit edit)
  {
    // A complete edit supersedes every pending edit.
    edits.removeAllElements ();
    edits.add (edit);
  }

  public void remove (TextEdit edit)
  {
    edits.removeElement (edit);
  }

/**
 * Forget all edits.
 *
 */
  public void flush ()
  {
    edits.setSize (0);
  }

/**
 * Adjust existing edits in response to a new edit.
 *
 * @param edit
 *   newly incorporated edit
 */
  public void adjust (PartialTextEdit edit)
  {
    // The new edit's net length change is passed as the shift, with 0 removed. Edits starting at or after its
    // start move by that length. Edits whose range spans its start conflict.
    PartialTextEdit teComp;
    Iterator it = edits.iterator ();
    int start = edit.getStart ();
    int len = edit.difference ();

    while (it.hasNext ()) {
      teComp = (PartialTextEdit) it.next ();
      teComp.adjust (start, len, 0);
    }
  }

/**
 * Has the file been changed by other process?
 *
 * @return
 *   true if we are processing based on latest file version
 *
 * @param f
 *   file to be checked against last known modification
 */
  public boolean updateCanProceed (File f)
  {
    // Requires an exact timestamp match; a newer or older file both fail.
    if (f.lastModified () == lastModified) {
      return true;
    }
    else {
      return false;
    }
  }

/**
 * Process the edits.
 *
 * @param inFile
 *  file to process
 *
 * @param outFile
 *  new version of file with edits applied
 *
 * @exception  IOException
 *  IO error processing edits
 *
 */
  public void process (File inFile, File outFile) throws IOException
  {
    // Both streams are closed in finally blocks. Edits are cleared only when every step succeeded,
    // so after an exception they remain pending.
    OutputStream out = new FileOutputStream (outFile);
    try {
      if (isUsingCompleteEdit ()) {
        processCompleteEdits (out);
      }
      else {
        InputStream in = new FileInputStream (inFile);
        try {
          processPartialEdits (in, out);
        }
        finally {
          in.close ();
        }
      }
    }
    finally {
      out.close ();
    }
    edits.removeAllElements ();
  }

/**
 * Process the partial edits.
 *
 * @param in
 *  file to process
 *
 * @param out
 *  new version of file with edits applied
 *
 * @exception  IOException
 *  IO error processing edits
 *
 */
  private void processPartialEdits (InputStream in, OutputStream out)
    throws IOException
  {
    // Offsets count bytes of the input stream. Example: start 10, length 3, replacement "xy"
    // copies bytes 0-9, skips 10-12 and writes "xy", and the next edit resumes from 13. The edits
    // must be sorted and non-overlapping.
    int curr = 0;
    PartialTextEdit edit;
    Iterator it = edits.iterator ();
    byte[] buffer = new byte[1024];

    while (it.hasNext ()) {
      edit = (PartialTextEdit) it.next ();
      int to = edit.getStart ();
      int nBytes = to - curr;
      while (nBytes > 0) {
        // read may return fewer bytes than asked, so loop until the count reaches zero. End of
        // stream inside the range is an error.
        int n = in.read (buffer, 0, Math.min (nBytes, buffer.length));
        if (n < 0) {
          throw new IOException (TextEditConstants.get ("file.too.short"));
        }
        out.write (buffer, 0, n);
        nBytes -= n;
        curr += n;
      }
      nBytes = edit.getLength ();
      while (nBytes > 0) {
        int n = in.read (buffer, 0, Math.min (nBytes, buffer.length));
        if (n < 0) {
          throw new IOException (TextEditConstants.get ("file.too.short"));
        }
        nBytes -= n;
        curr += n;
      }
      String text = edit.getReplacement ();
      if (text != null) {
        // Uses the platform default charset, so non-ASCII text can change the byte length.
        byte[] data = text.getBytes ();
        out.write (data);
      }
    }
    // Copies whatever follows the last edit unchanged.
    int nRead;
    for (; ; ) {
      nRead = in.read (buffer);
      if (nRead < 0) {
        break;
      }
      out.write (buffer, 0, nRead);
    }
  }

/**
 * Process the edits where there is currently a CompleteTextEdit.
 *
 * @param out
 *  new version of file with edits applied
 *
 * @exception  IOException
 *  IO error processing edits
 *
 */
  private void processCompleteEdits (OutputStream out)
    throws IOException
  {
    CompleteTextEdit edit = (CompleteTextEdit) edits.elementAt (0);
    // Writes only the replacement, in the default charset; the input file is never read.
    out.write (edit.getReplacement ().getBytes ());
  }

/**
 * Return the number of edits.
 *
 * @return
 *   number of edits that this manager knows about
 *
 */
  public int size ()
  {
    return edits.size ();
  }

/**
 * Provide an iterator of the edits.
 *
 * @return
 *   iterator providing the file's edits, from
 *   the beginning of the file to the end.
 *
 */
  public Iterator iterator ()
  {
    return edits.iterator ();
  }

/**
 * Detect conflicting complete file edit.
 *
 * @return
 *   true if a complete file edit is present
 *
 */
  public boolean isUsingCompleteEdit ()
  {
    if (edits.size () > 0 &&
        edits.elementAt (0) instanceof CompleteTextEdit) {
      return true;
    }
    else {
      return false;
    }
  }

/**
 * Remove the edit found at position idx within the edits.
 *
 * @param idx
 *     The position in the edit vector where we want to remove the TextEdit.
 */
  public void removeElementAt (int idx)
  {
    edits.removeElementAt (idx);
  }

/**
 * Write this object to SerializationOutput v.
 *
 * @param v
 *    The stream to write to.
 *
 * @exception IOException
 *    Indicates a stream or file access problem that caused the write operation to fail.
 */

  public void writeExternal (SerializationOutput v) throws IOException
  {
    //First off...  write this object's single primitive data member
    v.writeLong (lastModified, "lastModified");

    // The format is lastModified, then the count, then each edit through writeOn. readExternal
    // reads in this same order.
    Vector temp = edits;

    //Now write the edits vector member... but first... the length of the vector.
    v.writeInt (temp.size (), "editsSize");

    //Now, write the size number of textEdits!
    Iterator it = temp.iterator ();

    TextEdit tempEdit;
    while (it.hasNext ()) {
      tempEdit = (TextEdit) it.next ();
      tempEdit.writeOn (v);
    }
  }

/**
 * Read the state of a TextEditManager from a SerializationInput,
 * allocating TextEdits of the appropriate type and adding them
 * to the edits.
 *
 */

  public void readExternal (SerializationInput v) throws IOException,
    ClassNotFoundException
  {
    lastModified = v.readLong ("lastModified");
    int ct = v.readInt ("editsSize");

    // Appends to any existing edits without clearing or re-sorting them.
    while (ct > 0) {
      ct--;
      edits.addElement (TextEdit.readFrom (v));
    }
  }
}
