package webtool.site.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ModalDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a modal dialog in front of every other window, so that a question
 * asked while the program works in the background (a password for a
 * protected realm, for example) is seen at once.
 */
public final class ForegroundDialog
{
    private ForegroundDialog()
    {
    }

    /**
     * Packs, centres and shows the dialog on top of all windows; returns when it is closed.
     */
    public static void show(final ModalDialog dialog)
    {
        dialog.pack();
        App.centerDialog(dialog);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e)
            {
                // Once it is in front and has the focus, it behaves like any other dialog.
                dialog.toFront();
                dialog.requestFocus();
                dialog.setAlwaysOnTop(false);
            }
        });
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
    }
}
