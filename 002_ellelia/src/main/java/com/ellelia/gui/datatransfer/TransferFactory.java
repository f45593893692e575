package com.ellelia.gui.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * TransferFactory, a interface supply DataFlavor and factory of Transferable.
 */
public interface TransferFactory {

    public DataFlavor getFlavor();

    /**
     * The returned Transferable must yield the list as a Vector under getFlavor(), since
     * importData casts it.
     */
    public Transferable create(Vector list);
}
