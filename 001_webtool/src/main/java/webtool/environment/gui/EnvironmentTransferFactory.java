package webtool.environment.gui;

import com.ellelia.gui.datatransfer.TransferFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * The Environment TransferFactory creates transferable environment selections.
 */
public class EnvironmentTransferFactory implements TransferFactory {

  /**
   * @return The data flavor used to transfer data.
   * @see DataFlavor
   */
  public DataFlavor getFlavor() {
    return EnvironmentSelection.environmentFlavor;
  }

  /**
   * Creates a <code>Transferable</code> using the given data.
   *
   * @param data The data to be transferred.
   * @see Transferable
   */
  public Transferable create(Vector data) {
    // getFlavor and create both come from EnvironmentSelection, so the advertised flavor always
    // matches the transferable built from the vector.
    return new EnvironmentSelection(data);
  }
}
