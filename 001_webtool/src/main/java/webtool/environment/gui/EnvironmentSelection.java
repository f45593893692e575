package webtool.environment.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * A transferable list of environments, moved within the application by drag and drop.
 */
public class EnvironmentSelection implements Transferable {

  private static final String NL_MIME = DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector"; //$NON-NLS-1$
  private static final String NL_NAME = "Environments"; //$NON-NLS-1$

  /** The flavor under which the list of environments is handed out. */
  public static final DataFlavor environmentFlavor = createFlavor();

  private final Vector data;

  public EnvironmentSelection(Vector data) {
    this.data = data;
  }

  private static DataFlavor createFlavor() {
    try {
      return new DataFlavor(NL_MIME, NL_NAME);
    } catch (IllegalArgumentException e) {
      return new DataFlavor(Vector.class, NL_NAME);
    }
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { environmentFlavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return environmentFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    return data;
  }
}
