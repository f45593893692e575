/*
 * Wizard panel that collects JUnit class generation options: whether to generate, the class name,
 * the output directory and the package. needAllInputs picks between two modes. Full mode shows a
 * checkbox and a class name field, and enables the other fields only while the box is ticked.
 * Reduced mode shows only the directory and package, and treats generation as always on. Edits
 * re-run isReady to toggle the wizard's Finish button. apply writes the values back to whichever
 * target a constructor supplied: an AjaxTestConfiguration or a JunitGenerationConfiguration.
 */
package webtool.gui.welcome;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.DescriptiveWizardControl;
import com.ellelia.gui.DescriptiveWizardPanel;
import com.ellelia.gui.TextFieldListener;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.SwingWizardContainer;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

public class JunitConfigurationsPanel extends DescriptiveWizardPanel implements
		Applyable, SwingWizardContainer, ReadyProvidingContainer {

	private JCheckBox generateJUnitClass;

	private TextFieldPanel junitPackageName;

	private TextFieldPanel junitClassName;

	private TextFieldPanel junitClassOutputDir;

	/**
	 * These four defaults are set by the constructors and read by initComponents to seed the
	 * widgets, so they must be assigned before initComponents runs.
	 */
	private boolean generateJunitDefault = false;

	private String classNameDefault = "";

	private String outputDirDefault = "";

	private String packageName = "";

	/** @i18n webtool */
	private static final String STR_GENERATE_JUNIT_CLASS = WebtoolConstants
			.get("generate.junit.class");

	/** @i18n webtool */
	private static final String STR_TEST_CLASS_NAME = WebtoolConstants
			.get("test.class.name");

	/** @i18n webtool */
	private static final String STR_OUTPUT_DIR = WebtoolConstants
			.get("output.dir");

	/** @i18n webtool */
	private static final String STR_PACKAGE_NAME = WebtoolConstants
			.get("package.name");

	/** @i18n webtool */
	private static final String STR_CLASS_GENERATION_OPTIONS = WebtoolConstants
			.get("class.generation.options");

	/** @i18n webtool */
	private static final String STR_JUNIT_CONFIGURATION_OPTIONS = WebtoolConstants
			.get("junit.configuration.options");
	
	/**
	 * Set only by the constructor that takes a JunitGenerationConfiguration; null otherwise.
	 */
	private JunitGenerationConfiguration junitConfig;

	/**
	 * When false, generateJUnitClass and junitClassName are never created and stay null.
	 */
	private boolean needAllInputs;

	/** @i18n webtool */
	private static final String STR_GENERATE_JUNIT_CLASS_DESCRIPTION = WebtoolConstants
			.get("generate.junit.class.description");

	/** @i18n webtool */
	private static final String STR_TEST_CLASS_NAME_DESCRIPTION = WebtoolConstants
			.get("test.class.name.description");

	/** @i18n webtool */
	private static final String STR_OUTPUT_DIR_DESCRIPTION = WebtoolConstants
			.get("output.dir.description");

	/** @i18n webtool */
	private static final String STR_PACKAGE_NAME_DESCRIPTION = WebtoolConstants
			.get("package.name.description");

	/** @i18n webtool */
	private final static String STR_BROWSE = WebtoolConstants.get("browse3");

	/**
	 * Set only by the first constructor; the other constructors leave it null.
	 */
	private AjaxTestConfiguration config;
	
	/**
	 * This constructor always uses full mode and seeds every default from the configuration.
	 */
	public JunitConfigurationsPanel(DescriptiveWizardControl owner,
			AjaxTestConfiguration config) {
		super(owner);
		this.config = config;
		generateJunitDefault = config.getGenerateJUnitClass();
		classNameDefault = config.getJunitClassName();
		outputDirDefault = config.getJunitClassOutputDir();
		packageName = config.getJunitClassPackageName();
		needAllInputs = true;
		initComponents();
		layoutComponents();
	}

	/**
	 * This constructor sets neither config nor junitConfig, so apply has nowhere to write the
	 * values.
	 */
	public JunitConfigurationsPanel(DescriptiveWizardControl wizard,
			boolean generate, String className, String outputDir, String packageName, boolean needAllInputs) {
		super(wizard);
		this.generateJunitDefault = generate;
		this.classNameDefault = className;
		this.outputDirDefault = outputDir;
		this.packageName = packageName;
		this.needAllInputs = needAllInputs;
		initComponents();
		layoutComponents();
	}
	
	public JunitConfigurationsPanel(JunitGenerationConfiguration config, DescriptiveWizardControl wizard,
			boolean generate, String className, boolean needAllInputs) {
		// The delegated constructor builds the components before junitConfig is assigned. The
		// output directory and package fields are seeded from that configuration.
		this(wizard, generate, className, config.getOutputDir(), config.getPackageName(), needAllInputs);
		this.junitConfig = config;
	}


	/**
	 * In reduced mode only the directory and package fields exist, and the getters below handle
	 * the missing widgets by checking for null.
	 */
	public void initComponents() {
		junitClassOutputDir = new TextFieldPanel(STR_OUTPUT_DIR,
				outputDirDefault, STR_BROWSE);
		junitClassOutputDir.setBrowseDir(true);
		junitClassOutputDir.addTextFieldListener(new TextFieldListener() {
			public void textChanged() {
				// The wizard may not be attached yet, so the Finish update is skipped when it is
				// null.
				if (getWizard() != null) {
					getWizard().setEnabledFinishButton(isReady());
				}
			}
		});

		// The package field gets no listener because isReady never looks at it.
		junitPackageName = new TextFieldPanel(STR_PACKAGE_NAME, packageName);
		
		if (needAllInputs) {

			generateJUnitClass = new JCheckBox(STR_GENERATE_JUNIT_CLASS,
					generateJunitDefault);
			junitClassName = new TextFieldPanel(STR_TEST_CLASS_NAME,
					classNameDefault);
			generateJUnitClass.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enable panel if Generate JUnit class is selected
					junitClassOutputDir.setEnabled(generateJUnitClass
							.isSelected());
					junitClassName.setEnabled(generateJUnitClass.isSelected());
					junitPackageName.setEnabled(generateJUnitClass.isSelected());

					if (getWizard() != null) {
						getWizard().setEnabledFinishButton(isReady());
					}
				}
			});

			// update state when the class name changes
			junitClassName.addTextFieldListener(new TextFieldListener() {
				public void textChanged() {
					if (getWizard() != null) {
						getWizard().setEnabledFinishButton(isReady());
					}
				}
			});

			// To begin - the textfileds and packageName are disabled if the
			// generateJUnit checkbox is not set the True
			junitClassOutputDir.setEnabled(generateJUnitClass.isSelected());
			junitPackageName.setEnabled(generateJUnitClass.isSelected());
			junitClassName.setEnabled(generateJUnitClass.isSelected());
		}
	}

	/**
	 * A single titled sub-panel is added at row 1, with the second insets value. Its grid is 5x2
	 * in full mode, holding four components, or 3x2 in reduced mode, holding two.
	 */
	public void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; // starting from beginning of line;
		c.gridy = 0; // will be in our first row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 10, 15, 10);
		c.weightx = 1;
		c.gridy++;
		// add junit panel
		c.insets = new Insets(15, 10, 0, 10);
		JPanel temp = new JPanel(new GridBagLayout());
		if (needAllInputs) {
			temp = new JPanel(new GridLayout(5, 2));
		}else {
			temp = new JPanel(new GridLayout(3, 2));
		}
		temp.setBorder(new TitledBorder(STR_CLASS_GENERATION_OPTIONS));
		if (needAllInputs) {
			temp.add(generateJUnitClass);
			temp.add(junitClassName);
		}
		temp.add(junitClassOutputDir);
		temp.add(junitPackageName);

		add(temp, c);
	}

	public String getPanelName() {
		return STR_JUNIT_CONFIGURATION_OPTIONS;
	}

	/**
	 * Shown as a last page, so Next is always disabled. Field enablement is re-synced in case the
	 * checkbox changed while the panel was hidden.
	 */
	public void panelShown() {
		if (needAllInputs) {
			junitPackageName.setEnabled(generateJUnitClass.isSelected());
			junitClassName.setEnabled(generateJUnitClass.isSelected());
			junitClassOutputDir.setEnabled(generateJUnitClass.isSelected());
		}
		getWizard().setEnabledNextButton(false);
		getWizard().setEnabledFinishButton(isReady());
	}

	/**
	 * In full mode, the class name must be a Java identifier and the output directory must exist.
	 * For example, "MyTest" with an existing directory gives true. "My Test" gives false. An empty
	 * name or directory falls through to the final false. In reduced mode only the directory is
	 * checked. With generation switched off, the panel is always ready.
	 */
	public boolean isReady() {
		// if we are supposed to generate a junit class , make sure we have a className / outputDir
		if (!getGenerateJUnitTest()) {
			return true;
		}
		
		String className = this.getJunitClassName();
		String outputDir = this.getJUnitOutputDir();
		if (needAllInputs) {
			if (className != null && className.length() > 0 && outputDir != null
					&& outputDir.length() > 0) {
				// make sure the output dir exists and that the file name is valid
					File outputDirLocation = new File(outputDir);
					if (outputDirLocation.exists() && StringUtil.isJavaIdentifier(className)) {
							return true;
					}else {
						return false;
					}
			}
		}else {
			if (outputDir != null && outputDir.length() > 0) {
				File outputDirLocation = new File(outputDir);
				return outputDirLocation.exists();
			}
		}
		return false;
	}

	public String getDescriptionHeader() {
		return STR_JUNIT_CONFIGURATION_OPTIONS;
	}

	/**
	 * The description entries follow the fields that the current mode shows.
	 */
	public String[] getDescriptionText() {
		if (needAllInputs) {
			return new String[] { STR_GENERATE_JUNIT_CLASS_DESCRIPTION,
					STR_TEST_CLASS_NAME_DESCRIPTION, STR_OUTPUT_DIR_DESCRIPTION,
					STR_PACKAGE_NAME_DESCRIPTION };
		}else {
			return new String[] { STR_OUTPUT_DIR_DESCRIPTION,
					STR_PACKAGE_NAME_DESCRIPTION };
		}
	}

	/**
	 * A null checkbox means reduced mode, where generation is implied.
	 */
	public boolean getGenerateJUnitTest() {
		if (generateJUnitClass != null)
			return generateJUnitClass.isSelected();
		return true; // if the checkbox is not presented on this state, it means
		// we always want to generate junit test class. user was not
		// prompted with option otherwise.
	}

	/**
	 * Returns null in reduced mode, and apply passes that value through to the configuration.
	 */
	public String getJunitClassName() {
		if (junitClassName != null)
			return junitClassName.getText();
		return null;
	}

	public String getJUnitOutputDir() {
		return junitClassOutputDir.getText();
	}

	public String getJunitPackageName() {
		return junitPackageName.getText();
	}

	/**
	 * junitConfig receives only the directory and package. config receives all four values,
	 * including the generate flag.
	 */
	public void apply() {
		if (junitConfig != null) {
			junitConfig.setOutputDir(getJUnitOutputDir());
			junitConfig.setPackageName(getJunitPackageName());
		}
		if (config != null) {
			config.setGenerateJUnitClass(getGenerateJUnitTest());
			config.setJunitClassName(getJunitClassName());
			config.setJunitClassOutputDir(getJUnitOutputDir());
			config.setJunitClassPackageName(getJunitPackageName());
		}
	}

	/**
	 * Works only in full mode, because the checkbox is null in reduced mode.
	 */
	public void addActionListener(ActionListener l) {
		generateJUnitClass.addActionListener(l);
	}

	/**
	 * Like addActionListener, this relies on full mode, because junitClassName is null otherwise.
	 */
	public void addTextFieldListener(TextFieldListener l) {
		junitClassOutputDir.addTextFieldListener(l);
		junitClassName.addTextFieldListener(l);
	}

	public AjaxTestConfiguration getConfigs() {
		return config;
	}

	public Component getComponent() {
		return this;
	}
}
