/*
 * Swing panel that edits the matching flags of a JMSResponseCorrelation: one checkbox matches the
 * correlation id with the message id, the other matches it with the correlation id, and the base
 * class adds the selector controls. A shared listener keeps the two boxes mutually exclusive. The
 * correlation-id box is enabled only while the model's parent JNDIProperties has a message
 * property named JMSCorrelationID. Edits reach the model only when apply runs, and redraw and
 * setEnabled repeat the enable check.
 */
package webtool.messaging;

import com.ellelia.gui.Redrawable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;

/**
 * Control that gets the necessary response correlation properties
 * from a user about the last JMS transmission.
 */
public class JMSResponseCorrelationControl
        extends AbstractJMSResponseCorrelationControl
        implements Redrawable {

    /**
     * Label of msgID checkbox
     */
    private static final String STR_MATCH_CORREL_TO_MSG =
            WebtoolConstants.get("match.correl.with.msgid");
    /**
     * Label of correlation id checkbox
     */
    private static final String STR_MATCH_CORREL_TO_CORREL =
            WebtoolConstants.get("match.correl.with.correl");
    private static final String STR_CORREL_CORREL_TIP =
            WebtoolConstants.get("match.correl.with.correl.tip");
    private static final String STR_CORREL_CORREL_TIP_DISABLED =
            WebtoolConstants.get("match.correl.with.correl.tip.disabled");

    /**
     * Description message of msgID checkbox
     */
    private static final String STR_CORREL_MSG_TIP =
            WebtoolConstants.get("match.correl.with.msgid.tip");
    private JCheckBox msgId;
    private JCheckBox corrId;

    /**
     * Gets the necessary response correlation data from the user about the last
     * JMS transmission.
     */
    public JMSResponseCorrelationControl(JMSResponseCorrelation rc, Branch parentBranch) {
        super(rc, parentBranch);

        ItemListener listener = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                toggle(e);
            }
        };

        msgId = new JCheckBox(STR_MATCH_CORREL_TO_MSG, rc.getAddMsgToCorrelTerm());
        msgId.setToolTipText(STR_CORREL_MSG_TIP);
        msgId.addItemListener(listener);
        // The inherited constraints c and layout bag are set to take the rest of the row. They are
        // reused for both checkboxes, so each sits on its own row.
        c.weighty = 0.0;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(msgId, c);
        this.add(msgId);

        corrId = new JCheckBox(STR_MATCH_CORREL_TO_CORREL, rc.getAddCorrelToCorrelTerm());
        corrId.addItemListener(listener);
        bag.setConstraints(corrId, c);
        this.add(corrId);

        addSelectorGUI();

        // This must run after corrId is built, because it sets that box's enabled state and
        // tooltip.
        checkCorrelationId();
    }

    /**
     * Selecting either box clears the other, so at most one is checked; unchecking a box leaves
     * the other alone. Clearing the other box fires this listener again, but that box is now
     * unselected, so the call ends there.
     */
    private void toggle(ItemEvent e) {
        if (e.getSource() == msgId) {
            if (msgId.isSelected()) {
                corrId.setSelected(false);
            }
        } else if (e.getSource() == corrId) {
            if (corrId.isSelected()) {
                msgId.setSelected(false);
            }
        }
    }

    /**
     * Scans the parent's message properties for one named exactly JMSCorrelationID and enables
     * corrId if it finds one. If the parent is not a JNDIProperties or has no property list, the
     * box stays disabled, with the disabled tooltip.
     */
    private void checkCorrelationId() {
        boolean enable = false;
        final Branch branch = rc.getParentBranch();
        if (branch instanceof JNDIProperties) {
            Vector v = ((JNDIProperties) branch).getMsgProperties();
            if (v != null) {
                for (Iterator it = v.iterator(); it.hasNext();) {
                    NameValuePair nvp = (NameValuePair) it.next();
                    if ("JMSCorrelationID".equals(nvp.getName())) {
                        enable = true;
                        break;
                    }
                }
            }
        } else {
            AppLogger.firewall("Branch not connected!");
        }
        corrId.setEnabled(enable);
        if (enable) {
            corrId.setToolTipText(STR_CORREL_CORREL_TIP);
        } else {
            corrId.setToolTipText(STR_CORREL_CORREL_TIP_DISABLED);
        }
    }

    /**
     * The base class applies its own fields first, then both checkbox states are copied into the
     * model.
     */
    public void apply() {
        super.apply();
        rc.setAddMsgToCorrelTerm(msgId.isSelected());
        rc.setAddCorrelToCorrelTerm(corrId.isSelected());
    }

    public void redraw() {
        checkCorrelationId();
    }

    /**
     * Enabling the panel runs the correlation-id check again, so corrId does not stay enabled
     * while the parent lacks JMSCorrelationID.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        msgId.setEnabled(enabled);
        corrId.setEnabled(enabled);
        if (enabled) {
            checkCorrelationId();
        }
    }
}
