/*
 * Shows the connection settings of a WebSphereMqTransportDescriptor as a single titled form and
 * writes them back on apply. The constructor fills host, port, queue manager, channel, put queue,
 * get queue and message selector fields from the descriptor in one label-and-field grid. apply
 * copies each value back into the same descriptor. setEnabled switches every label, field and
 * border together, so the whole form can be turned off as a unit.
 */
package com.ellelia.gui.stub;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.WholeNumberField;
import com.ellelia.stub.client.WebSphereMqTransportDescriptor;
import com.ellelia.stub.deployment.StubDeploymentConstants;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MQConfigurationControl extends JPanel
    implements StubDeploymentConstants, Applyable
{
    private static final String STR_MSG_SELECT_ID =
        GuiConstants.get("message.selector.id");

    private static final String STR_IBM_WS_MQ =
        GuiConstants.get("ibm.websphere.mq");

    private JLabel hostLabel;
    private JLabel portLabel;
    private JLabel queueManagerLabel;
    private JLabel channelLabel;
    private JLabel putQueueLabel;
    private JLabel getQueueLabel;

    private JTextField hostField;
    private JTextField queueManagerField;
    private JTextField channelField;
    private JTextField putQueueField;
    private JTextField getQueueField;
    private JTextField appIdDataField;

    private WholeNumberField portField;

    private DisableableTitledBorder messageSelectorBorder;
    private DisableableTitledBorder webSphereMQBorder;

    /**
     * This is the descriptor the form was built from; apply writes into it in place.
     */
    private WebSphereMqTransportDescriptor mqConfiguration;

    public MQConfigurationControl(WebSphereMqTransportDescriptor mqConfig) {
        super(new GridBagLayout());

        GridBagLayout bag = (GridBagLayout)getLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Horizontal insets of 10 indent the grid inside the outer titled border. The message
        // selector row changes them, and the filler row puts them back.
        c.insets = new Insets(2, 10, 2, 10);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 0;

        this.mqConfiguration = mqConfig;

        hostLabel = new JLabel("mq_host"); //$NON-NLS-1$
        // Each row follows one pattern: a label in one cell with weightx 0, then a field with
        // REMAINDER and weightx 1, so the field ends the row and stretches.
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(hostLabel, c);
        add(hostLabel);
        hostField = new JTextField(mqConfig.getHost());
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(hostField, c);
        add(hostField);

        portLabel = new JLabel("mq_port"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(portLabel, c);
        add(portLabel);
        // The port uses WholeNumberField instead of a plain text field, so apply reads it back
        // through getValue rather than getText.
        portField = new WholeNumberField(mqConfig.getPort(), 0, 99999, null);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(portField, c);
        add(portField);

        queueManagerLabel = new JLabel("queueManager"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(queueManagerLabel, c);
        add(queueManagerLabel);
        queueManagerField = new JTextField(mqConfig.getQueueManager());
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(queueManagerField, c);
        add(queueManagerField);

        channelLabel = new JLabel("channel"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(channelLabel, c);
        add(channelLabel);
        channelField = new JTextField(mqConfig.getChannel());
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(channelField, c);
        add(channelField);

        putQueueLabel = new JLabel("putQueue"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(putQueueLabel, c);
        add(putQueueLabel);
        putQueueField = new JTextField(mqConfig.getPutQueue());
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(putQueueField, c);
        add(putQueueField);

        getQueueLabel = new JLabel("getQueue"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(getQueueLabel, c);
        add(getQueueLabel);
        getQueueField = new JTextField(mqConfig.getGetQueue());
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(getQueueField, c);
        add(getQueueField);
  
        // The selector field sits at NORTH of a BorderLayout panel, which keeps it at its
        // preferred height inside the titled border.
        JPanel selectorPanel = new JPanel(new BorderLayout());
        messageSelectorBorder = new DisableableTitledBorder(STR_MSG_SELECT_ID);
        selectorPanel.setBorder(messageSelectorBorder);
        appIdDataField = new JTextField(mqConfig.getMessageSelectorID());
        selectorPanel.add(appIdDataField, BorderLayout.NORTH);
        // A 10 pixel top inset separates the selector section from the grid above. This call
        // passes the constraints to add directly instead of through setConstraints.
        c.insets = new Insets(10, 0, 0, 0);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(selectorPanel, c);

        // add filler
        c.weighty = 1;
        // The filler is the only component with weighty 1, so it takes all extra vertical space
        // and keeps the rows above pinned to the top.
        c.insets = new Insets(2, 10, 2, 10);
        JLabel filler = new JLabel();
        bag.setConstraints(filler, c);
        add(filler);

        // The border is set on this panel itself, so it frames the whole form; the field keeps a
        // reference so setEnabled can grey it out.
        webSphereMQBorder = new DisableableTitledBorder(STR_IBM_WS_MQ);
        setBorder(webSphereMQBorder);
    }

    public void apply() {
        mqConfiguration.setHost(hostField.getText());
        mqConfiguration.setPort(portField.getValue());
        mqConfiguration.setQueueManager(queueManagerField.getText());
        mqConfiguration.setChannel(channelField.getText());
        mqConfiguration.setPutQueue(putQueueField.getText());
        mqConfiguration.setGetQueue(getQueueField.getText());
        mqConfiguration.setMessageSelectorID(appIdDataField.getText());
    }

    /**
     * Swing does not pass setEnabled on to child components, so each label, each field and both
     * borders are switched here. Any widget added to the form also needs a line here to follow the
     * enabled state.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        hostLabel.setEnabled(b);
        hostField.setEnabled(b);
        portLabel.setEnabled(b);
        portField.setEnabled(b);
        queueManagerLabel.setEnabled(b);
        queueManagerField.setEnabled(b);
        channelLabel.setEnabled(b);
        channelField.setEnabled(b);
        putQueueLabel.setEnabled(b);
        putQueueField.setEnabled(b);
        getQueueLabel.setEnabled(b);
        getQueueField.setEnabled(b);
        appIdDataField.setEnabled(b);
        messageSelectorBorder.setEnabled(this, b);
        webSphereMQBorder.setEnabled(this, b);
    }
}
