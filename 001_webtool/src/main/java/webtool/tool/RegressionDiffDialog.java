/*
 * Builds and shows a modal dialog over the application console: a split pane puts the list of
 * differences above a RegressionInfoPanel for the item's info, with OK and Cancel below. OK
 * applies the panel's edits and closes; Cancel closes without applying. When the application is
 * locked, the panel is locked and OK disabled, so nothing can be applied.
 */
package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.file.Difference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import webtool.app.WebtoolConstants;
import webtool.path.PathItem;

/**
 * Shows the differences a regression control found on an item of a path, beside the control
 * itself, which can be edited (and differences ignored) there. OK keeps the changes.
 */
public class RegressionDiffDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private static final String STR_REGRESSION_RESULTS = WebtoolConstants.get("regression.results2");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private final RegressionInfoPanel infoPanel;

    public RegressionDiffDialog(PathItem item, RegressionInfo info, Vector<Difference> differences)
    {
        super(App.getAppConsole(), STR_REGRESSION_RESULTS + ": " + item.displayString(), true);
        infoPanel = new RegressionInfoPanel(item, info);
        // A null differences vector shows as an empty list.
        JList differenceList = new JList(differences == null ? new Vector<Difference>() : differences);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(differenceList), infoPanel);
        // The list takes 30% of any extra height when the split pane is resized; the panel takes
        // the rest.
        split.setResizeWeight(0.3);
        getContentPane().add(split, BorderLayout.CENTER);

        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Edits reach the info only here; Cancel or closing the window leaves them
                // unapplied.
                infoPanel.apply();
                dispose();
            }
        });
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        if (App.isAppLocked()) {
            infoPanel.lock();
            ok.setEnabled(false);
        }
        setSize(640, 480);
        setLocationRelativeTo(getOwner());
        // The dialog is modal, so this call blocks until it is closed, and the constructor returns
        // only afterwards.
        setVisible(true);
    }
}
