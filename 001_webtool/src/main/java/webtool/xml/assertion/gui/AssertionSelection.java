/*
 * Wraps a Vector of assertions as a Transferable for dragging or copying in the assertion tree. It
 * offers just one flavor, assertionFlavor, which is built once, and getTransferData returns the
 * Vector given to the constructor.
 */
package webtool.xml.assertion.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * The assertions being dragged or copied in the assertion tree, as a Vector.
 */
public class AssertionSelection implements Transferable
{
  /**
   * A JVM-local object type, so the Vector is handed over by reference within this JVM rather than
   * serialized.
   */
  private static final String NL_MIME = DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector"; //$NON-NLS-1$
  private static final String NL_NAME = "Assertions"; //$NON-NLS-1$

  public static final DataFlavor assertionFlavor = createFlavor();

  private final Vector data;

  public AssertionSelection(Vector data)
  {
    this.data = data;
  }

  private static DataFlavor createFlavor()
  {
    try {
      return new DataFlavor(NL_MIME, NL_NAME);
    } catch (IllegalArgumentException e) {
      return new DataFlavor(Vector.class, NL_NAME);
    }
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { assertionFlavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return assertionFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    // Any flavor other than assertionFlavor is refused here rather than given the Vector.
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    return data;
  }
}
