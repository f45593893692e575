/*
 * Builds the installer screen, where the user picks adaptive or fixed port allocation, enters port
 * values, and then installs and starts the service. A radio-button listener swaps the contents of
 * portValuePanel between two field sets. Each swap recreates the WholeNumberField fields that the
 * proceed handler later reads. Proceed validates the input, pushes the settings into the
 * StarterService, then calls install and start while a ProgressPanel reports each step. A failure
 * in either call shows an error dialog and marks the installation incomplete.
 */
package webtool.starter.install;

import com.ellelia.gui.WholeNumberField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.starter.service.StarterService;
import webtool.starter.service.StarterServiceException;

public class InstallerPanel {
	private static final String STR_PORT_SELECTION_TYPE = WebtoolConstants.get("port.selection.type");
	private static final String STR_ADAPTIVE = WebtoolConstants.get("adaptive");
	private static final String STR_FIXED = WebtoolConstants.get("fixed");
	private static final String STR_PORT_VALUE = WebtoolConstants.get("port.value");
	private static final String STR_PROCEED = WebtoolConstants.get("proceed2");
	private static final String STR_LOWER_PORT_OUT = WebtoolConstants.get("lower.port.out.of");
	private static final String STR_UPPER_PORT_OUT = WebtoolConstants.get("upper.port.out.of");
	private static final String STR_UPPER_PORT_VALUE = WebtoolConstants.get("upper.port.value.should");
	private static final String STR_LOWER_PORT_VALUE = WebtoolConstants.get("lower.port.value");
	private static final String STR_PORT_STEP_SHOULD = WebtoolConstants.get("port.step.should.not");
	private static final String STR_INPUT_ERROR = WebtoolConstants.get("input.error");
	private static final String STR_INSTALLING = WebtoolConstants.get("installing");
	private static final String STR_INSTALLING_SERVICE = WebtoolConstants.get("installing.service");
	private static final String STR_DONE = WebtoolConstants.get("done");
	private static final String STR_STARTING_SERVICE = WebtoolConstants.get("starting.service");
	private static final String STR_INSTALLATION_COMPLETED = WebtoolConstants.get("installation.completed");
	private static final String STR_FAILED = WebtoolConstants.get("failed2");
	private static final String STR_INSTALLATION_ERROR = WebtoolConstants.get("installation.error");
	private static final String STR_INSTALLATION_WAS_INCOMPLETE = WebtoolConstants.get("installation.was.incomplete");
	private static final String STR_CLOSE = WebtoolConstants.get("close");
	private static final String STR_HELP = WebtoolConstants.get("help2");
	private static final String STR_LOWER_PORT = WebtoolConstants.get("lower.port");
	private static final String STR_UPPER_PORT = WebtoolConstants.get("upper.port");
	private static final String STR_PORT_STEP = WebtoolConstants.get("port.step");
	private static final String STR_PORT = WebtoolConstants.get("port");

	/**
	 * Every port field is bounded to 1..65535; adaptive mode starts at 7878..65535 with step 1,
	 * and fixed mode starts at 7878.
	 */
	protected static final int MAX_UPPER_PORT = 65535;
	protected static final int MIN_LOWER_PORT = 1;
	protected static final int DEFAULT_LOWER_PORT = 7878;
	protected static final int DEFAULT_UPPER_PORT = 65535;
	protected static final int DEFAULT_PORT_STEP = 1;

	protected MainFrame mainFrame;
	protected JPanel thePanel;
	protected JPanel portValuePanel;
	protected JPanel portSelectionTypePanel;
	protected WholeNumberField lowerPortText;
	protected WholeNumberField upperPortText;
	protected WholeNumberField portStepText;
	/**
	 * Each of these fields is null until its set is first shown, and is replaced every time its
	 * set is shown again.
	 */
	protected WholeNumberField fixedPortText;
	protected JRadioButton adaptiveChoice;
	protected JRadioButton fixedChoice;
	/**
	 * Receives the chosen port settings before install and start are called on it.
	 */
	protected StarterService ss;
	protected String serviceExecPath;

	public InstallerPanel(MainFrame mainFrame, StarterService ss, String serviceExecPath) {
		this.mainFrame = mainFrame;
		this.ss = ss;
		this.serviceExecPath = serviceExecPath;
	}

	/**
	 * Invalidating and then validating forces a new layout after removeAll and add have changed
	 * the children; repaint redraws the result.
	 */
	protected void refresh() {
		portSelectionTypePanel.invalidate();
		portSelectionTypePanel.validate();
		portSelectionTypePanel.repaint();

		portValuePanel.invalidate();
		portValuePanel.validate();
		portValuePanel.repaint();
	}

	/**
	 * Must run before any listener fires, because it creates the panels and radio buttons that the
	 * handlers use.
	 */
	public void display() {
		GridBagConstraints c;

		thePanel = new JPanel(new BorderLayout());

		c = new GridBagConstraints();
		GridBagLayout bag = new GridBagLayout();
		portSelectionTypePanel = new JPanel(bag);
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.anchor = GridBagConstraints.WEST;
		bag.setConstraints(portSelectionTypePanel, c);
		portSelectionTypePanel.setBorder(new TitledBorder(STR_PORT_SELECTION_TYPE));
		adaptiveChoice = new JRadioButton();
		fixedChoice = new JRadioButton();
		// The group makes the two choices mutually exclusive, so exactly one is selected once the
		// default is set below.
		ButtonGroup bg = new ButtonGroup();
		bg.add(adaptiveChoice);
		bg.add(fixedChoice);
		c.gridx = 0;
		c.gridy = 0;
		portSelectionTypePanel.add(new JLabel(STR_ADAPTIVE), c);
		c.gridx++;
		portSelectionTypePanel.add(adaptiveChoice, c);
		c.gridy++;
		c.gridx = 0;
		portSelectionTypePanel.add(new JLabel(STR_FIXED), c);
		c.gridx++;
		portSelectionTypePanel.add(fixedChoice, c);
		thePanel.add(portSelectionTypePanel, BorderLayout.NORTH);

		// c2 is reused for every swap; both show methods reset gridx and gridy themselves before
		// adding rows.
		GridBagConstraints c2 = new GridBagConstraints();
		portValuePanel = new JPanel(bag);
		c2.insets.left = 5;
		c2.insets.right = 5;
		c2.insets.top = 5;
		c2.insets.bottom = 5;
		c2.anchor = GridBagConstraints.WEST;
		bag.setConstraints(portValuePanel, c2);
		portValuePanel.setBorder(new TitledBorder(STR_PORT_VALUE));

		class RadioButtonListener implements ItemListener {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Object source = e.getItemSelectable();
				if (source == adaptiveChoice) {
					showAdaptivePortControls(portValuePanel, c2);
				} else if (source == fixedChoice) {
					showFixedPortControls(portValuePanel, c2);
				}
			}
		}

		RadioButtonListener rbListener = new RadioButtonListener();
		adaptiveChoice.addItemListener(rbListener);
		fixedChoice.addItemListener(rbListener);

		// Show the default control set
		adaptiveChoice.setSelected(true);
		// Setting the selection above also reaches showAdaptivePortControls through the listener;
		// each call replaces the three field objects.
		showAdaptivePortControls(portValuePanel, c2);

		thePanel.add(portValuePanel, BorderLayout.CENTER);

		// Create and register the proceed button
		JPanel controlButtonsPanel = new JPanel();

		JButton proceedBtn = new JButton(STR_PROCEED);
		proceedBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (adaptiveChoice.isSelected()) {
					String errMsg = null;
					int lowerPort = 0;
					int upperPort = 0;
					int portStep = 0;
					try {
						lowerPort = Integer.parseInt(lowerPortText.getText());
						upperPort = Integer.parseInt(upperPortText.getText());
						portStep = Integer.parseInt(portStepText.getText());
					} catch (NumberFormatException ne) {
						// A failed parse leaves that value and any later ones at 0, and the range
						// checks below still run.
						errMsg = WebtoolConstants.get("invalid.port.value.compound", ne.getMessage());
					}

					// The first failing check sets the message. Example: lower 7878, upper 7900
					// and step 30 fail the step check because 30 > 22; step 22 passes.
					if (lowerPort < MIN_LOWER_PORT || lowerPort > MAX_UPPER_PORT) {
						errMsg = STR_LOWER_PORT_OUT;
					} else if (upperPort < MIN_LOWER_PORT || upperPort > MAX_UPPER_PORT) {
						errMsg = STR_UPPER_PORT_OUT;
					} else if (lowerPort >= upperPort) {
						errMsg = STR_UPPER_PORT_VALUE + " ";
						errMsg += STR_LOWER_PORT_VALUE;
					} else if (portStep > (upperPort - lowerPort)) {
						errMsg = STR_PORT_STEP_SHOULD;
					}

					if (errMsg != null) {
						JOptionPane.showMessageDialog(mainFrame.getFrame(), errMsg, STR_INPUT_ERROR,
								JOptionPane.ERROR_MESSAGE);
						return;
					} else {
						// The four settings reach ss only after every check has passed.
						ss.setAdaptivePortAllocation(true);
						ss.setLowerPort(lowerPort);
						ss.setUpperPort(upperPort);
						ss.setPortStep(portStep);
					}
				} else {
					try {
						// A parse failure shows the exception message and returns before ss is
						// changed.
						int fixedPort = Integer.parseInt(fixedPortText.getText());
						ss.setAdaptivePortAllocation(false);
						ss.setFixedPort(fixedPort);
					} catch (NumberFormatException ex) {
						JOptionPane.showMessageDialog(mainFrame.getFrame(), ex.getMessage(), STR_INPUT_ERROR,
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}

				ProgressPanel instProgress = new ProgressPanel(mainFrame, STR_INSTALLING + " ");
				// Tells a failure in install apart from a failure in start; the view-log button is
				// offered only for the second.
				boolean attemptedToStart = false;

				try {
					instProgress.display();
					instProgress.addProgressStep(STR_INSTALLING_SERVICE);

					if (ss.getName().compareTo("MelriRix") == 0) {
						ss.install(serviceExecPath);
					} else {
						ss.install(serviceExecPath);
					}

					instProgress.addText(STR_DONE);
					instProgress.addProgressStep(STR_STARTING_SERVICE);

					// Set before start() so that an exception thrown by start counts as a start
					// failure.
					attemptedToStart = true;
					ss.start();

					instProgress.addText(STR_DONE);
					instProgress.complete(STR_INSTALLATION_COMPLETED);
				} catch (StarterServiceException sse) {
					// Appended to the line of whichever step was in progress when the exception
					// was thrown.
					instProgress.addText(STR_FAILED);
					JOptionPane.showMessageDialog(mainFrame.getFrame(), sse.getMessage(), STR_INSTALLATION_ERROR,
							JOptionPane.ERROR_MESSAGE);
					instProgress.complete(STR_INSTALLATION_WAS_INCOMPLETE);
					if (attemptedToStart) {
						instProgress.showViewLogButton();
					}
				}
			}
		});

		// Create and register the cancel button
		JButton cancelBtn = new JButton(STR_CLOSE);
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		// Create and register the help button
		JButton helpBtn = new JButton(STR_HELP);
		helpBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		// Only proceed and close are placed in the button row.
		controlButtonsPanel.add(proceedBtn);
		controlButtonsPanel.add(cancelBtn);

		thePanel.add(controlButtonsPanel, BorderLayout.SOUTH);

		mainFrame.getFrame().getContentPane().add(thePanel);
		// The frame is refreshed so the newly added panel is laid out and shown.
		MainFrame.refreshFrame(mainFrame.getFrame());
	}

	/**
	 * removeAll drops the previous fields, and the new ones start at the defaults, so switching
	 * modes discards typed values. It lays out three label and field rows at gridy 0, 1 and 2.
	 */
	protected void showAdaptivePortControls(JPanel panel, GridBagConstraints c) {
		panel.removeAll();

		// Create a label and text input field pair for each of the port
		// values that
		// are configurable
		lowerPortText = new WholeNumberField(DEFAULT_LOWER_PORT, MIN_LOWER_PORT, MAX_UPPER_PORT, null);
		lowerPortText.setColumns(10);
		upperPortText = new WholeNumberField(DEFAULT_UPPER_PORT, MIN_LOWER_PORT, MAX_UPPER_PORT, null);
		upperPortText.setColumns(10);
		portStepText = new WholeNumberField(DEFAULT_PORT_STEP, MIN_LOWER_PORT, MAX_UPPER_PORT, null);
		portStepText.setColumns(10);

		c.gridx = 0;
		c.gridy = 0;
		panel.add(new JLabel(STR_LOWER_PORT), c);
		c.gridx++;
		panel.add(lowerPortText, c);

		c.gridx = 0;
		c.gridy++;
		panel.add(new JLabel(STR_UPPER_PORT), c);
		c.gridx++;
		panel.add(upperPortText, c);

		c.gridx = 0;
		c.gridy++;
		panel.add(new JLabel(STR_PORT_STEP), c);
		c.gridx++;
		panel.add(portStepText, c);

		refresh();
	}

	protected void showFixedPortControls(JPanel panel, GridBagConstraints c) {
		panel.removeAll();

		// Fixed mode shows a single row whose value defaults to the adaptive lower port.
		fixedPortText = new WholeNumberField(DEFAULT_LOWER_PORT, MIN_LOWER_PORT, MAX_UPPER_PORT, null);
		fixedPortText.setColumns(10);

		c.gridx = 0;
		c.gridy = 0;
		panel.add(new JLabel(STR_PORT), c);
		c.gridx++;
		panel.add(fixedPortText, c);

		refresh();
	}
}
