package webtool.rulewizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import wizard.autocreate.AutoCreationContext;

/**
 * The auto-creation side of a rule window: the sample editor and a button that makes the rule
 * again from the sample. The button is enabled while the sample differs from the one last used.
 */
public class RuleViewerCreationPanel extends JPanel {

    private final RuleViewWindow window;
    private final AutoCreationContext context;
    private final AutoCreateTextPanelEx textPanel;
    private final JButton recreate = new JButton(WebtoolConstants.get("recreate.rule"));
    private String lastUsed;

    public RuleViewerCreationPanel(RuleViewWindow window, AutoCreationContext context) {
        super(new BorderLayout());
        this.window = window;
        this.context = context;
        this.textPanel = new AutoCreateTextPanelEx(context);
        add(textPanel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(recreate);
        add(buttons, BorderLayout.SOUTH);
        recreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RuleViewerCreationPanel.this.context.setSample(textPanel.getText());
                RuleViewerCreationPanel.this.window.recreateRule(RuleViewerCreationPanel.this.context);
            }
        });
    }

    public AutoCreateTextPanelEx getTextPanel() {
        return textPanel;
    }

    public void setText(String text) {
        textPanel.setText(text);
        resetButtonPanel();
    }

    /** Marks the current sample as used, after the rule was made from it. */
    public void resetButtonPanel() {
        lastUsed = textPanel.getText();
        recreate.setEnabled(lastUsed != null);
    }

    public String getLastUsedSample() {
        return lastUsed;
    }
}
