/*
 * Builds a form that shows the settings of a JmsTransportDescriptor and writes edited values back
 * into it. The constructor reads each value from the descriptor into a text field or radio button.
 * These are grouped into titled sections for JNDI, messaging model, message selector, queue, topic
 * and authentication, stacked one per row. Nothing is written while the user types. apply copies
 * all fields back in one pass, so callers construct the control once and call apply when the edits
 * should take effect.
 */
package com.ellelia.gui.stub;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.stub.Constants;
import com.ellelia.stub.client.JmsTransportDescriptor;
import com.ellelia.stub.deployment.StubDeploymentConstants;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Label and field widgets are kept in fields so apply can read their values back; the titled
 * borders are kept alongside them.
 */
public class JMSConfigurationControl extends JPanel
    implements StubDeploymentConstants,
               Applyable,
               Constants
{
    private static final String STR_JNDI_PROPERTIES =
        GuiConstants.get("jndi.properties");

    private static final String STR_MESSAGING_MODEL =
        GuiConstants.get("messaging.model");

    /**
     * This is used as the selector section title as is, while the other section titles are looked
     * up through GuiConstants.
     */
    private static final String NL_MESSAGE_SELECTOR_EXPRESSION = "Message Selector Expression";

    private static final String STR_SETTINGS =
        GuiConstants.get("settings");

    private static final String STR_AUTHENTICATION_SETTINGS =
        GuiConstants.get("authentication.settings");

    // JNDI
    private DisableableTitledBorder jndiBorder;
    private JLabel providerURLLabel;
    private JTextField providerURLField;
    private JLabel initialContextLabel;
    private JTextField initialContextField;

    // messaging model
    private DisableableTitledBorder typeBorder;
    private JRadioButton p2pButton;
    private JRadioButton psButton;

    // point-to-point
    private DisableableTitledBorder queueBorder;
    private JLabel queueConnectionFactoryLabel;
    private JTextField queueConnectionFactoryField;
    private JLabel destinationLabel;
    private JTextField destinationField;
    private JLabel replyToLabel;
    private JTextField replyToField;

    // publish-and-subscribe
    private DisableableTitledBorder topicBorder;
    private JLabel topicConnectionFactoryLabel;
    private JTextField topicConnectionFactoryField;
    private JLabel publishLabel;
    private JTextField publishField;
    private JLabel subscribeLabel;
    private JTextField subscribeField;

    // authentication
    private DisableableTitledBorder authenticationBorder;
    private JLabel usernameLabel;
    private JTextField usernameField;
    private JLabel passwordLabel;
    private JTextField passwordField;

    private DisableableTitledBorder messageSelectorBorder;
    private JTextField messageSelectorField;
    
    /**
     * This is the descriptor passed to the constructor. The constructor only reads it, and apply
     * is the only method here that changes it.
     */
    private JmsTransportDescriptor jmsConfig;


    public JMSConfigurationControl(JmsTransportDescriptor config) {
        // The layout is created here and fetched back through getLayout just below, so the same
        // instance can be reused for every section panel.
        super(new GridBagLayout());

        // This one GridBagLayout instance is shared by this panel and every section panel.
        // GridBagLayout keys constraints by component, so each component only needs setConstraints
        // before it is added to its own parent.
        GridBagLayout bag = (GridBagLayout)getLayout();
        // A single constraints object is re-tuned before every setConstraints call. weightx and
        // gridwidth are reset each time because the previous component left them changed.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 0;
        c.weightx = 0;

        this.jmsConfig = config;

        // create JNDI section
        JPanel jndiPanel = new JPanel(bag);
        jndiBorder = new DisableableTitledBorder(STR_JNDI_PROPERTIES);
        jndiPanel.setBorder(jndiBorder);

        providerURLLabel = new JLabel("providerURL"); //$NON-NLS-1$
        // A label takes one cell with no horizontal weight. The field after it uses REMAINDER and
        // weightx 1, which ends the row and lets the field take the spare width. Each later
        // section repeats this label-and-field pattern.
        c.gridwidth = 1;
        bag.setConstraints(providerURLLabel, c);
        jndiPanel.add(providerURLLabel);

        providerURLField = new JTextField(config.getProviderUrl());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(providerURLField, c);
        jndiPanel.add(providerURLField);

        initialContextLabel = new JLabel("initialContext"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(initialContextLabel, c);
        jndiPanel.add(initialContextLabel);

        initialContextField = new JTextField(config.getInitialContext());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(initialContextField, c);
        jndiPanel.add(initialContextField);

        // Each section panel spans the whole row of the outer panel, so the sections stack
        // vertically in the order they are added.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(jndiPanel, c);
        add(jndiPanel);


        // create messaging model section
        JPanel typePanel = new JPanel(bag);
        typeBorder = new DisableableTitledBorder(STR_MESSAGING_MODEL);
        typePanel.setBorder(typeBorder);

        p2pButton = new JRadioButton("Point-to-Point"); //$NON-NLS-1$
        psButton = new JRadioButton("Publish-and-Subscribe"); //$NON-NLS-1$
        // The ButtonGroup makes the two models mutually exclusive, and apply relies on this:
        // anything other than Point-to-Point being selected means Publish-and-Subscribe.
        ButtonGroup group = new ButtonGroup();
        group.add(p2pButton);
        group.add(psButton);

        // Any value other than the two known strings, including null, falls back to
        // Point-to-Point. For example, a stored value of "Topic" shows Point-to-Point here and is
        // saved as Point-to-Point by the next apply.
        String type = config.getMessagingModel();
        if ("Point-to-Point".equals(type)) { //$NON-NLS-1$
            p2pButton.setSelected(true);
        }
        else if ("Publish-and-Subscribe".equals(type)) { //$NON-NLS-1$
            psButton.setSelected(true);
        }
        else {
            p2pButton.setSelected(true);
        }
        
        // The buttons sit in a panel with its default layout, so they appear side by side inside
        // the single full-width row of the type panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(p2pButton);
        buttonPanel.add(psButton);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(buttonPanel, c);
        typePanel.add(buttonPanel);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(typePanel, c);
        add(typePanel);

        // create message selector section
        JPanel messageSelectorPanel = new JPanel(bag);
        messageSelectorBorder = new DisableableTitledBorder(NL_MESSAGE_SELECTOR_EXPRESSION);
        messageSelectorPanel.setBorder(messageSelectorBorder);
        // The selector expression is read through jmsConfig rather than config; after the
        // assignment above, both refer to the same descriptor.
        messageSelectorField = new JTextField(jmsConfig.getMessageSelectorExpression());
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(messageSelectorField, c);
        messageSelectorPanel.add(messageSelectorField);
        // The field and its panel both get weightx 1 and REMAINDER, so the single field spans the
        // section and the section spans the form.
        bag.setConstraints(messageSelectorPanel, c);
        add(messageSelectorPanel);

        // create point-to-point section
        JPanel queuePanel = new JPanel(bag);
        queueBorder = new DisableableTitledBorder(
            "Point-to-Point " + STR_SETTINGS); //$NON-NLS-1$
        queuePanel.setBorder(queueBorder);

        queueConnectionFactoryLabel = new JLabel("queueConnectionFactory"); //$NON-NLS-1$
        // weightx and gridwidth are reset here because the message selector section left them at 1
        // and REMAINDER.
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(queueConnectionFactoryLabel, c);
        queuePanel.add(queueConnectionFactoryLabel);

        queueConnectionFactoryField = new JTextField(config.getQueueConnectionFactory());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(queueConnectionFactoryField, c);
        queuePanel.add(queueConnectionFactoryField);

        destinationLabel = new JLabel("destinationQueue"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(destinationLabel, c);
        queuePanel.add(destinationLabel);

        destinationField = new JTextField(config.getDestinationQueue());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(destinationField, c);
        queuePanel.add(destinationField);

        replyToLabel = new JLabel("replyToQueue"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(replyToLabel, c);
        queuePanel.add(replyToLabel);

        replyToField = new JTextField(config.getReplyToQueue());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(replyToField, c);
        queuePanel.add(replyToField);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(queuePanel, c);
        add(queuePanel);


        // create publish-and-subscribe section
        JPanel topicPanel = new JPanel(bag);
        topicBorder = new DisableableTitledBorder(
            "Publish-and-Subscribe " + STR_SETTINGS); //$NON-NLS-1$
        topicPanel.setBorder(topicBorder);

        topicConnectionFactoryLabel = new JLabel("topicConnectionFactory"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(topicConnectionFactoryLabel, c);
        topicPanel.add(topicConnectionFactoryLabel);

        topicConnectionFactoryField = new JTextField(config.getTopicConnectionFactory());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(topicConnectionFactoryField, c);
        topicPanel.add(topicConnectionFactoryField);

        publishLabel = new JLabel("publishTopic"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(publishLabel, c);
        topicPanel.add(publishLabel);

        publishField = new JTextField(config.getPublishTopic());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(publishField, c);
        topicPanel.add(publishField);

        subscribeLabel = new JLabel("subscribeTopic"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(subscribeLabel, c);
        topicPanel.add(subscribeLabel);

        subscribeField = new JTextField(config.getSubscribeTopic());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(subscribeField, c);
        topicPanel.add(subscribeField);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(topicPanel, c);
        add(topicPanel);


        // create authentication section
        JPanel authPanel = new JPanel(bag);
        authenticationBorder = new DisableableTitledBorder(STR_AUTHENTICATION_SETTINGS);
        authPanel.setBorder(authenticationBorder);

        usernameLabel = new JLabel("username"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(usernameLabel, c);
        authPanel.add(usernameLabel);

        usernameField = new JTextField(config.getUsername());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(usernameField, c);
        authPanel.add(usernameField);

        passwordLabel = new JLabel("password"); //$NON-NLS-1$
        c.weightx = 0;
        c.gridwidth = 1;
        bag.setConstraints(passwordLabel, c);
        authPanel.add(passwordLabel);

        passwordField = new JTextField(config.getPassword());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(passwordField, c);
        authPanel.add(passwordField);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0f;
        bag.setConstraints(authPanel, c);
        add(authPanel);
    }


    /**
     * @see com.ellelia.gui.Applyable#apply
     */
    public void apply() {

        // Every field is written back, including both the queue and the topic sections whichever
        // model is selected. Values typed for the inactive model are therefore kept rather than
        // cleared.
        jmsConfig.setProviderUrl(providerURLField.getText());
        jmsConfig.setInitialContext(initialContextField.getText());

        // One button is selected from construction on, so this branch maps the selection straight
        // to one of the two model strings.
        if (p2pButton.isSelected()) {
            jmsConfig.setMessagingModel("Point-to-Point"); //$NON-NLS-1$
        }
        else {
            jmsConfig.setMessagingModel("Publish-and-Subscribe"); //$NON-NLS-1$
        }

        jmsConfig.setMessageSelectorExpression(messageSelectorField.getText());
        jmsConfig.setQueueConnectionFactory(queueConnectionFactoryField.getText());
        jmsConfig.setDestinationQueue(destinationField.getText());
        jmsConfig.setReplyToQueue(replyToField.getText());

        jmsConfig.setTopicConnectionFactory(topicConnectionFactoryField.getText());
        jmsConfig.setPublishTopic(publishField.getText());
        jmsConfig.setSubscribeTopic(subscribeField.getText());

        // Text is passed to the setters as typed, so an empty field passes an empty string rather
        // than skipping the setter.
        jmsConfig.setUsername(usernameField.getText());
        jmsConfig.setPassword(passwordField.getText());
    }
}
