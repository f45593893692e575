package webtool.path.browser;

import com.ellelia.app.App;
import com.ellelia.swing.SwingUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * A modeless dialog used when recording with a browser that shows some
 * instructions and an OK/continue type button to inform the BrowserRequester
 * when the page has been recorded.
 */
class BrowserDialog extends JDialog {

    private static final String STR_RECORD_USING_BROWSER =
        WebtoolConstants.get("record.using.browser");

    BrowserDialog(Dialog owner, String message, String okText,
                                 ActionListener actionListener) {
        // The dialog is modeless, so the user can keep working in the browser while it stays open.
        super(owner, STR_RECORD_USING_BROWSER, false);
        invoke(message, okText, actionListener);
    }


    BrowserDialog(Frame owner, String message, String okText,
                             ActionListener actionListener) {
        super(owner, STR_RECORD_USING_BROWSER, false);
        invoke(message, okText, actionListener);

    }

    private void invoke(final String message,
                        final String okText,
                        final ActionListener actionListener) {

        // The panel is built and shown through SwingUtil.invokeSoonest, so the dialog may have no
        // content yet when the constructor returns.
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                showDialog(message, okText, actionListener);
            }
        });

    }

    /**
     * Show a dialog with the supplied message and button display string and
     * the specified ActionListener as the callback when the button is clicked
     *
     * @param message A message to show in the dialog
     * @param okText  Display string for the button
     * @param actionListener The callback when the button is clicked
     */
    public void showDialog(String message, String okText,
                           ActionListener actionListener) {

        JPanel p = new JPanel(new GridBagLayout());

        GridBagLayout gbag = (GridBagLayout)p.getLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        gbc.insets.top = 5;
        gbc.insets.bottom = 5;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        JLabel l = new JLabel(message);

        gbag.setConstraints(l, gbc);
        p.add(l);

        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        JButton okButt = new JButton(okText);
        okButt.addActionListener(actionListener);

        gbag.setConstraints(okButt, gbc);
        p.add(okButt);

        // Enforce a minimum width of 200 pixels so a short message still gives a usable dialog.
        // Wider content keeps its own width.
        Dimension d = p.getPreferredSize();
        if (d.width < 200) {
            d.width = 200;
        }
        p.setPreferredSize(d);

        getContentPane().add(p);

        pack();

        // Center the dialog after pack so that its final size is used.
        App.centerDialog(this);

        setVisible(true);
    }

}
