/*
 * Builds a modal dialog around the given tips panel, adds a single Close button below it, and
 * shows it from the constructor, so creating the dialog is what displays it.
 */
package webtool.gui;

import com.ellelia.gui.ModalDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * The Help > Tips dialog.
 */
public class TipsDialog extends ModalDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_TIPS = WebtoolConstants.get("tips");
    private static final String STR_CLOSE = WebtoolConstants.get("close");

    public TipsDialog(WebtoolApp app, TipsPanel panel)
    {
        super(app.getWebtoolConsole(), STR_TIPS);
        getContentPane().add(panel, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton close = new JButton(STR_CLOSE);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // doit() is the last step so that the panel and the button row are already in the content
        // pane when the dialog is shown.
        doit();
    }
}
