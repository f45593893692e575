/*
 * Swing drag-and-drop and clipboard handler that moves lists of items between components as a
 * Vector under a single data flavor. A TransferFactory supplies both the flavor this handler
 * accepts and the Transferable that wraps exported data. Subclasses supply three steps. exportData
 * builds the Vector when a transfer starts. importData(JComponent, Vector) inserts it at the
 * target. cleanup runs after the export ends and is told whether the action was a move, so the
 * source can drop its copies.
 */
package com.ellelia.gui.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * DefaultTransferHandler, a <code>TransferHandler</code> which handles the
 * exchange of data between JComponent.<p>
 */
public abstract class DefaultTransferHandler extends TransferHandler {
    private TransferFactory factory;
    private DataFlavor flavor;

    public DefaultTransferHandler(TransferFactory factory) {
        super();
        this.factory = factory;
        // The flavor is cached once here; canImport and importData both compare against it.
        this.flavor = factory.getFlavor();
    }

    protected abstract Vector exportData(JComponent c);

    protected abstract void importData(JComponent c, Vector data);

    protected abstract void cleanup(JComponent c, boolean remove);

    protected Transferable createTransferable(JComponent c) {
        return factory.create(exportData(c));
    }

    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    public boolean importData(JComponent c, Transferable t) {
        boolean success = false;
        if (canImport(c, t.getTransferDataFlavors())) {
            try {
                // The payload is cast to Vector. An unsupported flavor or an I/O failure is
                // swallowed below, and a null payload is skipped, so each of these returns false.
                Vector data = (Vector) t.getTransferData(flavor);
                if (data != null) {
                    importData(c, data);
                    success = true;
                }
            }
            catch (UnsupportedFlavorException ignored) {
            }
            catch (IOException ignored) {
            }
        }
        return success;
    }

    protected void exportDone(JComponent c, Transferable data,
                              int action) {
        // Only a MOVE asks the subclass to remove the source items; COPY and NONE leave them in
        // place.
        cleanup(c, action == TransferHandler.MOVE);
    }

    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        boolean canImport = false;
        // Accepts when any offered flavor equals ours; an empty array yields false.
        for (int i = 0; i < flavors.length; ++i) {
            if (flavor.equals(flavors[i])) {
                canImport = true;
            }
        }
        return canImport;
    }
}
