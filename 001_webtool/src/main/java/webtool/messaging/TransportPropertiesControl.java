/*
 * Shows a transport chooser and, below it, a settings panel for the chosen transport, and writes
 * the choice back into a shared TransportProperties object. The constructor builds the list of
 * transports from the modes bit flags and then defers the first build of the settings panel. Each
 * change of selection first applies the old sub-control, then builds a new one, updates the enable
 * state, notifies the single listener and finally applies. Calls to apply() copy the selected
 * transport, the sub-control's values and sometimes the one-way flag into the properties.
 */
package webtool.messaging;

import com.ellelia.app.Lockable;
import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableStringEnumerationConfigurationControl;
import com.ellelia.gui.EnableIndicator;
import com.ellelia.gui.TransportDisabler;
import com.ellelia.gui.TransportDisablerListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

public class TransportPropertiesControl extends JPanel implements Applyable, SOAPConstantsInterface, Branch, TransportDisabler, Lockable {

	private static final String STR_TRANSPORT     = WebtoolConstants.get("transport");
	private static final String STR_GET_RESPONSE  = WebtoolConstants.get("get.response");

	private JLabel       transportLabel;
	private JComboBox    transportBox;
	private JPanel       controlPanel;
	private JComponent   currentControl;
	private MessageExchangePatternPanel mepp;
	private TransportProperties properties;
	private Branch       parentBranch;
	/**
	 * Bit flags given by the caller: set bits drop transports from the list or, for bit 4, the
	 * exchange-pattern panel; the flags are also passed on to sub-controls.
	 */
	private int          modes;
	private TransportDisablerListener transportChangeListener;
	/**
	 * Read only when the settings panel is rebuilt, so changing it has no effect until the next
	 * change of selection.
	 */
	private boolean showHttpPropertiesControl = true;

	public TransportPropertiesControl(TransportProperties properties, Branch aParent, int modes) {
		this.properties = properties;
		this.parentBranch = aParent;
		this.modes = modes;

		GridBagLayout bag = new GridBagLayout();
		setLayout(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);

		transportLabel = new JLabel(STR_TRANSPORT);
		c.gridwidth = 1;
		c.weightx = 0.0;
		bag.setConstraints(transportLabel, c);
		add(transportLabel);
		// With modes 0x10 the list starts at "HTTP 1.1"; the further transports are offered only
		// when the application check passes, each unless its own bit is set.
		Vector transports = new Vector();
		if ((modes & 0x10) == 0) {
			transports.add("HTTP 1.0");
		}
		transports.add("HTTP 1.1");
		if (WebtoolApp.isSOAtest()) {
			if ((modes & 1) == 0) {
				transports.add("JMS");
			}
			if ((modes & 0x40) == 0) {
				transports.add("WebSphere MQ");
			}
			if ((modes & 0x80) == 0) {
				transports.add("RMI");
			}
			if ((modes & 0x100) == 0) {
				transports.add("SMTP");
			}
			if ((modes & 0x200) == 0) {
				transports.add("TIBCO");
			}
			if ((modes & 0x10000) == 0) {
				transports.add(".NET WCF HTTP");
			}
			if ((modes & 0x8000) == 0) {
				transports.add(".NET WCF TCP");
			}
		}
		transportBox = new JComboBox(transports);
       	// Makes the drop-down tall enough to show every offered transport without scrolling.
       	transportBox.setMaximumRowCount(transports.size());
       	// The listener is added after this call, so setting the initial selection does not trigger
       	// an apply. If the stored string is not among the offered items, the non-editable combo
       	// box keeps its first item.
       	transportBox.setSelectedItem(properties.getTransportAsString());
		// Order matters: updateEnableStatus() compares the stored JMS state with the new
		// selection, and this has to happen before apply() stores the new transport through
		// setTransport.
		transportBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeSelection();						// show relevant info for transport
				updateEnableStatus();
				alertTransportChanged();
				apply();
			}
		});
		// The three empty labels fill the grid cells so the combo box takes a quarter of the row
		// width.
		JPanel transportPanel = new JPanel(new GridLayout(1, 4));
		transportPanel.add(transportBox);
		transportPanel.add(new JLabel());
		transportPanel.add(new JLabel());
		transportPanel.add(new JLabel());
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(transportPanel, c);
		add(transportPanel);

		controlPanel = new JPanel( new BorderLayout());
		c.weighty = 1.0;
		bag.setConstraints(controlPanel, c);
		add(controlPanel);

		showSelection();
	}

	/**
	 * Adds bit 8 when an enclosing EnableIndicator allows enabling; for example, modes 0x10
	 * becomes 0x18.
	 */
	private int getModes() {
		int guiModes = modes;
		if ( getShouldEnable()) {
			guiModes |= 8;
		}
		return guiModes;
	}

    private void showSelection() {
    	// Must be at the end of the EventQueue so that all other GUI code is run first.
    	SwingUtilities.invokeLater( new Runnable() {
			public void run() {
		        changeSelection();
				// Passes the panel's current enabled state down to the sub-controls that were just
				// created.
				setEnabled( isEnabled());
			}
		});
	}

    /** Decide if we need to notify test. */
    private void updateEnableStatus() {
	    if ( properties.isJMSTransport()) {								// was assigned a JMS template previously
	    	if ( getTransport() != Protocol.JMS) {								// toggling off JMS -> disable
	    		properties.updateEnableStatus( false);
			}
		} else {
	    	if ( getTransport() == Protocol.JMS) {								// toggling to JMS -> enable
	    		properties.updateEnableStatus( true);
		    }
		}
	}

	private void changeSelection() {
		int thisMode = getModes();
		// The outgoing control is applied before it is removed, so values edited in it are kept in
		// properties.
		if ( currentControl instanceof Applyable) {
			((Applyable) currentControl).apply();
		}
		controlPanel.removeAll();
		currentControl = null;

        Protocol transport = getTransport();
        int mode = transport.getType();
		boolean httpTransport = (mode == 0 || mode == 1) ? true : false;

		// A new pattern panel is built unless bit 4 is set, but it is added to the layout only for
		// type values outside 0, 1, 2, 3, 4, 7 and 8, such as 5 and 6. For non-HTTP types it uses
		// the get-response checkbox label.
		if ((thisMode & 4) == 0) {
			if ( httpTransport) {
		    	mepp = new MessageExchangePatternPanel( properties.getOneWay(), this);
        	} else {
	        	mepp = new MessageExchangePatternPanel( properties.getOneWay(), this) {
					public String getCheckBoxName() {
						return STR_GET_RESPONSE;
					}
	            };
        	}
			if ( mode != 4 && mode != 3 && ! httpTransport && mode != 2 &&
                    mode != 7 && mode != 8) {
				controlPanel.add(mepp, BorderLayout.NORTH);
			}
		}

		if (showHttpPropertiesControl && httpTransport) {
			HTTPProperties httpProperties = properties.getSelectedHTTPProperties();
            if (mode == 0) {
				// For type 0 the HTTP control receives thisMode with 0x10 set; for example, 0x08
				// becomes 0x18.
				thisMode |= 0x10;
            }
            // When showHttpPropertiesControl is false, an HTTP selection falls through every
            // branch and leaves currentControl null, so only the pattern panel, if any, remains.
            currentControl = httpProperties.createControl( thisMode, this);
		} else if (mode == 2) {
			JNDIProperties jndiProperties = properties.getJNDIProperties();
			currentControl = jndiProperties.createControl( thisMode, this);
		} else if (mode == 3) {
			MQProperties mqProperties = properties.getMQProperties();
			currentControl = mqProperties.createControl( this);
		} else if (mode == 4) {
			SMTPConnectionProperties smtpConnectionProperties = properties.getSMTPProperties();
			currentControl = new SMTPConnectionPropertiesControl( smtpConnectionProperties, this);
		} else if (mode == 5) {
			TIBCOProperties tibcoProperties = properties.getTIBCOProperties();
			// Starts from the one-way value in the pattern panel built just above; it falls back
			// to the stored value only when bit 4 prevented building one.
			currentControl = new TIBCOPropertiesControl( tibcoProperties, this,
					mepp != null ? mepp.getOneWay() : properties.getOneWay());
		} else if (mode == 6) {
			RMIProperties rmiProperties = properties.getRMIProperties();
			currentControl = new RMIPropertiesControl( rmiProperties, this);
        } else if (mode == 7) {
            currentControl = properties.getWcfTcpProperties().createControl(this);
        } else if (mode == 8) {
            currentControl = properties.getWcfHttpProperties().createControl(this);
        }
		if (currentControl != null) {
			controlPanel.add(currentControl, BorderLayout.CENTER);
			controlPanel.revalidate();
			controlPanel.repaint();
		}
	}
	
	/**
	 * Query if the <code>TransportProperties</code> are set for sending <code>MapMessage</code>s.
	 * This method has to prioritize the data between the JMS connector panel and the
	 * <code>TransportProperties</code> object, because, while the GUI data must hold the newest value,
	 * it is not updated into the <code>TransportProperties</code> object until users click <b>Apply</b> button.
	 */
	public boolean isSendingMapMessageType() {
		// When the transport is not JMS this returns false. When the current control has no entry
		// for the message-type key, the stored properties decide.
		if ( properties.isJMSTransport()) {
			// check GUI data first
			ApplyableStringEnumerationConfigurationControl msgTypePanel =
				(ApplyableStringEnumerationConfigurationControl)getApplyableConfigurationControl(JNDIProperties.STR_MSG_TYPE);
			if (msgTypePanel != null) {
				return "javax.jms.MapMessage".equals(msgTypePanel.getSelectedItem());
			}
			return properties.isMapMessageType();
		}
		return false;
	}
	
    public Branch getParentBranch() {
        return parentBranch;
    }

    /**
     * Passes the enabled state to each child, since disabling a Swing container does not disable
     * its children.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        controlPanel.setEnabled(enabled);
        transportLabel.setEnabled(enabled);
        transportBox.setEnabled(enabled);
        if (currentControl != null) {
            currentControl.setEnabled(enabled);
        }
        if (mepp != null) {
        	mepp.setEnabled(enabled);
        }
    }

    public void apply() {
        // Stores the selected transport first, then the sub-control's values, then the one-way
        // flag.
        properties.setTransport(getTransport());
        if ( currentControl instanceof Applyable) {
            ((Applyable) currentControl).apply();
        } else if ( currentControl != null) {
            // A non-Applyable control is reported to the log; its values are not saved.
            AppLogger.firewall("Must implement Applyable! " + Util.debug( currentControl));
        }

        Protocol transport = getTransport();
        int mode = transport.getType();
        boolean httpTransport = (mode == 0 || mode == 1) ? true : false;

        // Type 4 also copies the one-way flag here, even though its pattern panel is never shown.
        if ( ! httpTransport && mepp != null && mode != 2 &&
		        mode != 3 && mode != 7 && mode != 8) {	// all transports but http, jms, mq and wcf
            properties.setOneWay(mepp.getOneWay());
        }
    }

    public Protocol getTransport() {
		return TransportProperties.getStringAsTransport((String) transportBox.getSelectedItem());
	}

    private boolean getShouldEnable() {
		boolean ret = true;
        // Defaults to true when no EnableIndicator is found among the enclosing branches.
        Branch b = BranchUtil.getBranch( (Branch) this, EnableIndicator.class);
		if ( b instanceof EnableIndicator) {
			ret = ((EnableIndicator)b).shouldEnable();
		}
		return ret;
	}

    public Component getApplyableConfigurationControl(Object key) {
    	Component ret = null;
		// Only the HTTP, JNDI and WCF controls can be searched; for any other control, or for an
		// unknown key, this returns null.
		if (currentControl instanceof HTTPPropertiesPanel) {
			ret = ((HTTPPropertiesPanel) currentControl).getApplyableConfigurationControl(key);
		} else if (currentControl instanceof JNDIPropertiesControl) {
			ret = ((JNDIPropertiesControl) currentControl).getApplyableConfigurationControl(key);
		} else if ( currentControl instanceof WcfPropertiesControl) {
            ret = ((WcfPropertiesControl)currentControl).getApplyableConfigurationControl( key);
        }
    	return ret;
    }

	/**
	 * @see com.ellelia.gui.TransportDisabler#addTransportChangeListener(TransportDisablerListener)
	 */
	public void addTransportChangeListener(TransportDisablerListener listener) {
		// Keeps one listener only, so each call replaces the one registered before.
		transportChangeListener = listener;
	}

	public final void alertTransportChanged() {
		if (transportChangeListener != null) {
			transportChangeListener.transportChanged();
		}
	}

   /**
     * Lock the control and prevent any changes
     * @see com.ellelia.app.Lockable#lock()
     */
    public void lock() {
    	// Locking only disables the components; apply() can still write their current values.
    	setEnabled( false);
    }

    /**
     * Unlock the control allowing changes
     * @see com.ellelia.app.Lockable#unlock()
     */
    public void unlock() {
    	setEnabled( true);
    }

	public void setShowHttpPropertiesControl(boolean show) {
		this.showHttpPropertiesControl  = show;
	}
	
	/**
	 * Only the current sub-control is updated. A control built later by a new selection does not
	 * get these column names until this is called again.
	 */
	public void updateColumnNames(ToolControlDataSourceUser user) {
		if (currentControl instanceof DataSourceChangedListener) {
			((DataSourceChangedListener)currentControl).updateColumnNames(user);
		}
	}
}
