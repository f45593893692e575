/*
 * Builds one check box per kind of site icon from the preferences, each checked if that kind is
 * enabled, and puts a separator before any kind marked as separated. OK copies the box states back
 * into the same info objects, stores the array in the preferences and redraws the visible tree.
 * Cancel closes without writing anything back.
 */
package webtool.gui;

import com.ellelia.gui.ModalDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import webtool.app.SiteIconInfo;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * Chooses which kinds of icons the site tree shows next to its items. OK stores the choice in the
 * preferences and redraws the tree.
 */
public class ViewIconsDialog extends ModalDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_TITLE = WebtoolConstants.get("customize.icons");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    public ViewIconsDialog(final WebtoolApp app)
    {
        super(app.getWebtoolConsole(), STR_TITLE);
        final WebtoolPreferences prefs = app.getWebtoolPreferences();
        final SiteIconInfo[] info = prefs.getSiteIconInfo();
        // boxes is indexed like info, so box i always belongs to icon kind i. Separators go only
        // into the panel and never into this array, which keeps the two indexes aligned.
        final JCheckBox[] boxes = new JCheckBox[info.length];

        // A GridLayout with zero rows and one column stacks the boxes in a single column and adds
        // as many rows as needed.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setBorder(new EmptyBorder(5, 10, 5, 10));
        for (int i = 0; i < info.length; i++) {
            if (info[i].isSeparated())
                panel.add(new JSeparator());
            boxes[i] = new JCheckBox(info[i].getLabel(), info[i].getIcon(), info[i].isEnabled());
            boxes[i].setSelected(info[i].isEnabled());
            boxes[i].setMnemonic(info[i].getMnemonic());
            panel.add(boxes[i]);
        }
        getContentPane().add(panel, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The enabled flags are written only here, on OK, so a cancelled dialog leaves the
                // info objects as they were.
                for (int i = 0; i < info.length; i++)
                    info[i].setEnabled(boxes[i].isSelected());
                prefs.setSiteIconInfo(info);
                // When there is no console, the refresh is skipped and only the preferences
                // change.
                if (app.getWebtoolConsole() != null)
                    app.getWebtoolConsole().refreshCurrentlyVisibleTree();
                close();
            }
        });
        buttons.add(ok);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        doit();
    }
}
