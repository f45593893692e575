/*
 * Interface for an object that holds one JDialog, read with getDialog and replaced with setDialog.
 */
package webtool.imagetest.gui;

import javax.swing.JDialog;

public interface DialogProvider {

    public JDialog getDialog();

    public void setDialog(JDialog dialog);
}
