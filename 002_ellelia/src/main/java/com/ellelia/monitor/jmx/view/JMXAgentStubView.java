/*
 * Placeholder view for an agent stub that has not been configured yet; its request, parameter and
 * verify actions do nothing, and its editing controls stay disabled. The parameter area becomes a
 * prompt with a Configure button that opens the JMX configuration wizard. When the wizard
 * succeeds, the stub is updated with the wizard's agent and loader, and the new agent's own view
 * dialog is opened.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXAgentStub;
import com.ellelia.monitor.view.MonitorView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JMXAgentStubView extends MonitorView {

	private static final String STR_CONFIGURE = MonitorConstants.get("configure");
	private static final String STR_NAME = MonitorConstants.get("name");
	private static final String STR_CLICK_CONFIGURE_TO = MonitorConstants.get("click.configure.to");

	public JMXAgentStubView(JMXAgentStub monitor) {
		super(monitor);
	}

	public JMXAgentStub getAgentStub() {
		return (JMXAgentStub)monitor;
	}

	protected void init() {
		super.init();
		disableEdit();
	}

	protected JPanel getHostPropsPanel() {
		JMXAgentStub jmxAgentStub = (JMXAgentStub)monitor;
		JMXAgentConfig agentConfig = jmxAgentStub.getMonitor().getAgentConfig();
		// The panel title is a message built from the configured agent's type name.
		String STR_SERVER_AGENT = MonitorConstants.get("server.agent", new Object[] {agentConfig.getAgentTypeName()});
		return getHostPropsPanel(STR_SERVER_AGENT, STR_NAME);
	}

	/**
	 * The base panel is reused only as a container: its contents are removed and a GridBag row
	 * holding the prompt label and Configure button is put in their place.
	 */
	protected JPanel getParamTableView(String borderTitle) {
        JPanel comp = super.getParamTableView(borderTitle);
        GridBagConstraints c = new GridBagConstraints();
        comp.setLayout(new GridBagLayout());
        comp.removeAll();
        c.insets.right = 4;
        c.gridx = 0;
        c.gridy = 0;
        JLabel confLabel = new JLabel(STR_CLICK_CONFIGURE_TO);
        JButton confButton = new JButton(STR_CONFIGURE);
        confButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JMXAgentStub jmxAgentStub = (JMXAgentStub)monitor;
				JMXAgentConfig agentConfig = jmxAgentStub.getMonitor().getAgentConfig();
				// The success callback, the dialog and the display call are set up before prepare
				// runs, so the wizard already has its dialog and its success action when
				// preparation starts.
				JMXConfigWizard wiz = new JMXConfigWizard(JMXAgentStubView.this);
				Runnable onSuccessRunnable = new Runnable() {
					public void run() {
						((JMXAgentStub)monitor).update(wiz.getAgent(), wiz.getAgentLoader());
						// show configuration panel from JMXAgentView
						JMXAgentView v = (JMXAgentView)wiz.getAgent().getView();
						v.showDialog();
					}
				};
				wiz.setOnSuccessRunnable(onSuccessRunnable);
				String STR_CONFIGURE_SERVER_AGENT = MonitorConstants.get("configure.server.agent", new Object[] {agentConfig.getAgentTypeName()});
				JMXConfigWizardDialog wizDlg = new JMXConfigWizardDialog(wiz, STR_CONFIGURE_SERVER_AGENT);
				wiz.setDialog(wizDlg);
				wizDlg.display(400, 300);
				wiz.prepare();
			}
        });
        comp.add(confLabel, c);
        c.gridx++;
        c.insets.right = 0;
        comp.add(confButton, c);
        return comp;
	}

	/**
	 * The empty overrides below make the stub ignore add, send, modify and verify actions.
	 */
	protected void addParameter() {
	}

	protected void sendRequest() {
	}

	protected void showParamModifyDlg(int selectedRow) {
	}

	public void verify() {
	}

	/**
	 * The base class may re-enable controls when enabling or unlocking, so editing is switched off
	 * again after each call.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		disableEdit();
	}

	public void unlock() {
		super.unlock();
		disableEdit();
	}

	public void disableEdit() {
		host.setEnabled(false);
		newBtn.setEnabled(false);
		responseArea.setEnabled(false);
		clearBtn.setEnabled(false);
		sendRequestBtn.setEnabled(false);
	}

}
