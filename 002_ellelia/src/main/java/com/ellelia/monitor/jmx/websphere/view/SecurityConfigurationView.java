/*
 * Builds a static Swing form with two titled sections, a certificate archive and a keystore
 * archive. Each section holds a path field with a browse button above a password field. init
 * stacks the certificate section on top and puts the keystore section below it, and a separate
 * factory method builds each section. Labels come from MonitorConstants lookups made once, when
 * the class loads.
 */
package com.ellelia.monitor.jmx.websphere.view;

import com.ellelia.monitor.MonitorConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SecurityConfigurationView extends JPanel {

    /**
     * Captions are looked up once, when the class is initialized, and every instance shares them.
     */
    private static final String STR_CERTIFICATE_ARCHIVE = MonitorConstants.get("certificate.archive");
    private static final String STR_KEYSTORE_ARCHIVE = MonitorConstants.get("keystore.archive");
    private static final String STR_PATH = MonitorConstants.get("path");
    private static final String STR_BROWSE = MonitorConstants.get("browse");
    private static final String STR_PASSWORD = MonitorConstants.get("password");

    /**
     * Builds the whole layout eagerly, so the panel is complete once it is constructed. A subclass
     * that overrides init or a panel factory has that code run before its own fields are
     * initialized.
     */
    public SecurityConfigurationView() {
        init();
    }

    protected void init(){
        setLayout(new BorderLayout());
        JPanel trustPanel = getCertificateTrustPanel();
        JPanel keystorePanel = getKeystorePanel();

        // The keystore section sits in the NORTH of a wrapper, so it keeps its preferred height
        // instead of stretching to fill the CENTER of this panel.
        JPanel keystorePanelContainer = new JPanel(new BorderLayout());
        keystorePanelContainer.add(keystorePanel, BorderLayout.NORTH);

        add(trustPanel, BorderLayout.NORTH);
        add(keystorePanelContainer, BorderLayout.CENTER);
    }

    protected JPanel getCertificateTrustPanel() {
        JPanel trustPanel = new JPanel(new BorderLayout(5,5));
        trustPanel.setBorder(new TitledBorder(STR_CERTIFICATE_ARCHIVE));

        JPanel trustFilePanel = new JPanel(new BorderLayout(5,5));
        JLabel pathLabel = new JLabel(STR_PATH);
        // A fixed 50-pixel label width lines up the path and password fields of the two rows,
        // keeping only the label's natural height.
        pathLabel.setPreferredSize(new Dimension(50, pathLabel.getPreferredSize().height));
        trustFilePanel.add(pathLabel, BorderLayout.WEST);
        trustFilePanel.add(new JTextField(), BorderLayout.CENTER);
        JButton browse = new JButton(STR_BROWSE);
        browse.setPreferredSize(new Dimension(75, 22));
        trustFilePanel.add(browse,BorderLayout.EAST);
        trustPanel.add(trustFilePanel,BorderLayout.CENTER);
        // Re-adding the same row moves it out of CENTER, so it ends in NORTH and leaves CENTER
        // free for the password row added below.
        trustPanel.add(trustFilePanel,BorderLayout.NORTH);

        JPanel trustPassPanel = new JPanel(new BorderLayout(5,5));
        JLabel passwordLabel = new JLabel(STR_PASSWORD);
        passwordLabel.setPreferredSize(new Dimension(50, passwordLabel.getPreferredSize().height));
        trustPassPanel.add(passwordLabel, BorderLayout.WEST);
        trustPassPanel.add(new JPasswordField(10), BorderLayout.CENTER);
        JLabel spacerLabel = new JLabel();
        // The invisible 75x22 spacer matches the browse button's size, so the password field ends
        // at the same right edge as the path field.
        spacerLabel.setPreferredSize(new Dimension(75, 22));
        trustPassPanel.add(spacerLabel, BorderLayout.EAST);
        trustPanel.add(trustPassPanel,BorderLayout.CENTER);
        return trustPanel;
    }

    /**
     * Builds the keystore section with the same two rows and sizes as the certificate section;
     * only the border title differs.
     */
    protected JPanel getKeystorePanel(){
        JPanel trustPanel = new JPanel(new BorderLayout(5,5));
        trustPanel.setBorder(new TitledBorder(STR_KEYSTORE_ARCHIVE));

        JPanel trustFilePanel = new JPanel(new BorderLayout(5,5));
        JLabel pathLabel = new JLabel(STR_PATH);
        pathLabel.setPreferredSize(new Dimension(50, pathLabel.getPreferredSize().height));
        trustFilePanel.add(pathLabel,BorderLayout.WEST);
        trustFilePanel.add(new JTextField(),BorderLayout.CENTER);
        JButton browse = new JButton(STR_BROWSE);
        browse.setPreferredSize(new Dimension(75, 22));
        trustFilePanel.add(browse,BorderLayout.EAST);
        trustPanel.add(trustFilePanel,BorderLayout.CENTER);
        trustPanel.add(trustFilePanel,BorderLayout.NORTH);

        JPanel trustPassPanel = new JPanel(new BorderLayout(5,5));
        JLabel passwordLabel = new JLabel(STR_PASSWORD);
        passwordLabel.setPreferredSize(new Dimension(50, passwordLabel.getPreferredSize().height));
        trustPassPanel.add(passwordLabel,BorderLayout.WEST);
        trustPassPanel.add(new JPasswordField(10),BorderLayout.CENTER);
        JLabel spacerLabel = new JLabel();
        spacerLabel.setPreferredSize(new Dimension(75, 22));
        trustPassPanel.add(spacerLabel,BorderLayout.EAST);
        trustPanel.add(trustPassPanel,BorderLayout.CENTER);
        return trustPanel;
    }
}
