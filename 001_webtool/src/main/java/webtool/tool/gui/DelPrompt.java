/*
 * Shows a modal yes/no dialog that asks the operator to confirm deleting a source file and hands
 * the answer back through the static deleteSourceOk. The constructor builds the dialog and calls
 * setVisible(true) itself. Because the dialog is modal, construction blocks until the operator
 * presses a button or closes the window, and only then is ret read. Pressing Yes while the check
 * box is ticked also turns off the preference that asks for this prompt.
 */
package webtool.tool.gui;

import com.ellelia.app.App;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Prompts the operator for confirmation before deleting a source file.
 */
public class DelPrompt extends JDialog {

    private static final String STR_DO_YOU_REALLY = WebtoolConstants.get("do.you.really.want");
    private static final String STR_DON_T_ASK = WebtoolConstants.get("don.t.ask.this");
    private static final String STR_YES = WebtoolConstants.get("yes");
    private static final String STR_NO = WebtoolConstants.get("no");

    private static final String NL_CENTER = "Center";
    private static final String NL_SOUTH = "South";
        
    private WebtoolApp app;
    private JCheckBox disablePrompt;
    /**
     * This stays false unless Yes is pressed, so pressing No or closing the window from its frame
     * both count as a refusal.
     */
    private boolean ret = false;

    private DelPrompt(String file) {
        // The console is the owner, the title includes the file name, and true makes the dialog
        // modal.
        super(App.getApp().getConsole(), 
              WebtoolConstants.get("delete.source.compound",file),
              true);
        app = WebtoolApp.getWebtoolApp();
        GridBagLayout bag = new GridBagLayout();
        JPanel body = new JPanel(bag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        JLabel l = new JLabel(WebtoolConstants.get("is.about.to.compound",app.getName()));
        bag.setConstraints(l,c);
        body.add(l);
        c.gridy++;
        l = new JLabel(file);
        bag.setConstraints(l,c);
        body.add(l);
        c.gridy++;
        l = new JLabel(STR_DO_YOU_REALLY);
        bag.setConstraints(l,c);
        body.add(l);
        c.anchor = GridBagConstraints.WEST;
        c.gridy++;
        disablePrompt = new JCheckBox(STR_DON_T_ASK);
        disablePrompt.setMnemonic('D');
        bag.setConstraints(disablePrompt,c);
        body.add(disablePrompt);
        // The string constraints are BorderLayout region names; the content pane's default
        // BorderLayout puts the message body in the middle and the buttons below it.
        getContentPane().add(NL_CENTER,body);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5,5,5,5));
        JButton b = new JButton(STR_YES);
        b.setMnemonic('Y');
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The preference changes only on Yes, so ticking the box and then pressing No
                // leaves prompting switched on.
                if ( disablePrompt.isSelected() ) {
                    app.getWebtoolPreferences().setPromptBeforeDeletingSource(false);
                }
                ret = true;
                setVisible(false);
                dispose();
            }
        });
        panel.add(b);
        b = new JButton(STR_NO);
        b.setMnemonic('N');
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        panel.add(b);
        getContentPane().add(NL_SOUTH,panel);
        pack();
        App.centerDialog(this);
        // Execution stops here until the dialog is dismissed, because the dialog is modal.
        setVisible(true);
    }

    /**
     * Each call builds and shows a new dialog and returns true only when the operator pressed Yes.
     */
    public static boolean deleteSourceOk(String file) {
        DelPrompt dp = new DelPrompt(file);
        return dp.ret;
    }
}
