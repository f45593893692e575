package com.ellelia.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class ClipboardItem implements Transferable, ParasoftExternalizable, Externalizable {

  protected DataFlavor[] flavors; //should be set in fillFlavors()
  protected Object contents;

  public final DataFlavor [] getTransferDataFlavors () {
    return flavors;
  }

  /** To be implemented by the subclasses to create all the flavors supported by this item.
   *  Fills the {@link #flavors} array.
   */
  protected abstract void fillFlavors ();

  /**
   * Returns false until fillFlavors has set the flavors array.
   */
  public boolean isDataFlavorSupported (DataFlavor flavor) {
    if (flavors != null) {
      for (int i=0; i<flavors.length; i++) 
	if (flavor.equals (flavors[i])) return true;
      return false;
    }
    else return false;
  }

  /**
   * Returns the first flavor of t, in t's order, that this item accepts. Returns null if t is
   * null, offers no flavors, or none match. getTransferData serves as the test, and its exceptions
   * mean no match.
   */
  public DataFlavor isCompatible (Transferable t) {
    if (t != null) {
      DataFlavor[] otherFlavors = t.getTransferDataFlavors ();
      if (otherFlavors != null) {
        for (int i = 0; i < otherFlavors.length; i++) {
          try {
            getTransferData (otherFlavors [i]);  //will throw a UnsupportedFlavorException exception if no compatible DataFlavor could be found
          }
          catch (UnsupportedFlavorException ex) {
            continue;
          }
          catch (IOException ex) {
            continue;
          }
          return otherFlavors [i];
        }
      }
    }
    return null;
  }

  /** Gets the transfer data corresponding to the specified flavor.
   *  @param flavor The flavor to be matched against the flavor supported by this class.
   *  @return The object implementing this interface.
   *  @throws UnsupportedFlavorException If the flavor is not supported.
   */
  public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    // Requires fillFlavors to have run. A match returns this item itself, not contents;
    // getClipboardItem gives the contents.
    if (flavor != null) {
      for (int i=0; i<flavors.length; i++)
	if (flavor.equals (flavors[i])) return this;
    }
    throw new UnsupportedFlavorException (flavor);
  }


  public Object getClipboardItem () {
    return contents;
  }


  //deserialization

  /** Adapts the stream and delegates to the ParasoftExternalizable method.
   * @see com.ellelia.util.ParasoftExternalizable */
  public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
    readExternal (new SerializationInputAdapter (in));
  }

  /** Adapts the stream and delegates to the ParasoftExternalizable method.
   * @see com.ellelia.util.ParasoftExternalizable */
  public void writeExternal (ObjectOutput out) throws IOException {
    writeExternal (new SerializationOutputAdapter (out));
  }

}
