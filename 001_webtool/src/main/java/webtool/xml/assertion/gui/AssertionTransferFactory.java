/*
 * Connects the generic tree transfer handler to assertions: it reports the assertion data flavor
 * and wraps a vector of transferred items in an AssertionSelection.
 */
package webtool.xml.assertion.gui;

import com.ellelia.gui.datatransfer.TransferFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

public class AssertionTransferFactory implements TransferFactory {

	/**
	 * @return AssertionSelection.assertionFlavor.
	 */
	public DataFlavor getFlavor() {
		return AssertionSelection.assertionFlavor;
	}

	/**
	 * @param data
	 * @return new AssertionSelection()
	 */
	public Transferable create(Vector data) {
		return new AssertionSelection(data);
	}

}
