/*
 * Builds one wizard step in which the user picks a site, enters a start URL and chooses one of
 * three ways to create paths. The constructor reads its initial values from the shared
 * PathCreationConfigs. apply writes the choices back into that same object, so the panel must be
 * fully constructed before apply is called. When there are several sites, a site selector swaps
 * the list of anchor URLs offered for the start URL. isReady and addDocumentChangeListener act on
 * whichever URL editor was built, so the wizard can enable its next step once some URL text
 * exists.
 */
package webtool.path;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.SwingWizardContainer;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;

import webtool.app.WebtoolConstants;
import webtool.gui.welcome.DocumentChangeListener;
import webtool.site.WebSite;

/** Web Path Wizard panel */
public class PathCreationPanel extends javax.swing.JPanel implements Applyable, SwingWizardContainer, ReadyProvidingContainer
{
    
    /**
     * Labels are looked up once, when the class loads, through WebtoolConstants.
     */
    private static final String STR_ADD_INITIAL_PAGE = WebtoolConstants.get("add.initial.page.only"); //$NON-NLS-1$
    private static final String STR_RECORD_USING_BROWSER = WebtoolConstants.get("record.using.browser2"); //$NON-NLS-1$
    private static final String STR_AUTOMATICALLY_CREATE_UNIQUE = WebtoolConstants.get("automatically.create.unique.paths"); //$NON-NLS-1$
    private static final String STR_DEPTH = WebtoolConstants.get("depth3"); //$NON-NLS-1$
    private static final String STR_AUTOCONFIGURE_FUNCTIONALITY_TESTS = WebtoolConstants.get("auto.configure.functionality.tests"); //$NON-NLS-1$
    private static final String STR_CREATE_FUNCTIONALITY_TESTS = WebtoolConstants.get("create.functionality.tests"); //$NON-NLS-1$
    private static final String STR_RECORD_ONLY = WebtoolConstants.get("record.only"); //$NON-NLS-1$
    private static final String STR_RECORDING_OPTIONS = WebtoolConstants.get("recording.options"); //$NON-NLS-1$
    private static final String STR_UNLIMITED = WebtoolConstants.get("unlimited"); //$NON-NLS-1$
    

	
    private JRadioButton addInitialPageRadio, recordBrowserRadio, autoCreateRadio;
    private JRadioButton autoConfig, create, recordOnly;
    private JComboBox combo;
    /**
     * Holds one model per site, in the same order as sites, so the selector's index picks the
     * matching anchors.
     */
    private DefaultComboBoxModel[] anchors;
    /**
     * The constructor builds exactly one of urlField and urlCombo: the combo when the sites have
     * at least one anchor in total, the field otherwise.
     */
    private JTextField urlField;
    private JComboBox urlCombo;
    private JComboBox depth;
    private JLabel depthLabel;

    /**
     * Stays null when there are no sites, and apply then stores null in the configs.
     */
    private WebSite site;
    private Vector sites;
    private PathCreationConfigs configs;

    public PathCreationPanel(Vector sites, PathCreationConfigs configs)
    {
	super();
	this.sites = sites;
	this.configs = configs;

	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.insets.left = 2;
	constraints.insets.right = 2;
	constraints.insets.top = 2;
	constraints.insets.bottom = 2;
	constraints.anchor = GridBagConstraints.WEST;
	setLayout(layout);

	JPanel locationPanel = new JPanel(new BorderLayout());
	combo = null;
	// This total across all sites decides between the anchor combo and the plain text field.
	int nAnchors = 0;
	anchors = new DefaultComboBoxModel[sites.size()];
	JComponent label;

	// With no sites a plain label is shown, with several a non-editable site selector, and with
	// exactly one a label showing that site's root URL.
	if (sites.size() == 0)
	    label = new JLabel(WebtoolConstants.get("start.url")); //$NON-NLS-1$
	else if (sites.size() != 1)
	{
	    Vector urls = new Vector();
	    Iterator it = sites.iterator();
	    int i = 0;
	    while (it.hasNext())
	    {
		WebSite site = (WebSite) it.next();
		anchors[i] = PathCreationWizard.getAnchors(site);
		nAnchors += anchors[i].getSize();
		urls.add(site.getRoot().getURL());
		i++;
	    }
	    combo = new JComboBox(urls);
	    // The first site is only a default; apply reads the site again from the selector's current
	    // index.
	    this.site = (WebSite) sites.elementAt(0);
	    combo.setSelectedIndex(0);
	    combo.setEditable(false);

	    combo.addItemListener(new ItemListener()
		{
		    public void itemStateChanged(ItemEvent e)
		    {
			// urlCombo is still null while the constructor runs and stays null when no site has
			// anchors, hence the check. A selected site with no anchors gets an empty model.
			int x = combo.getSelectedIndex();
			if (urlCombo != null)
			    urlCombo.setModel(anchors[x]);
		    }
		}
	    );

	    label = combo;
	}
	else
	{
	    this.site = (WebSite) sites.elementAt(0);
	    anchors[0] = PathCreationWizard.getAnchors(site);
	    nAnchors += anchors[0].getSize();
	    label = new JLabel(site.getRoot().getURL());
	}

	locationPanel.add("West", label); //$NON-NLS-1$
	// The anchor combo is editable so a URL that is not among the anchors can still be typed.
	if (nAnchors > 0)
	{
	    if (combo == null)
	    {
		urlCombo = new JComboBox(anchors[0])
		    {
			public Dimension getPreferredSize()
			{
			    Dimension d = super.getPreferredSize();
			    // Keeps the URL editor at least 250 pixels wide; wider preferred sizes pass
			    // through unchanged.
			    if (d.width < 250) d.width = 250;
			    return d;
			}
		    };
	    }
	    else
	    {
		urlCombo = new JComboBox(anchors[combo.getSelectedIndex()])
		    {
			public Dimension getPreferredSize()
			{
			    Dimension d = super.getPreferredSize();
			    if (d.width < 250) d.width = 250;
			    return d;
			}
		    };
	    }
	    urlCombo.setEditable(true);
	    locationPanel.add("Center", urlCombo); //$NON-NLS-1$
	}
	else
	{
	    // Only the text field is prefilled from the configs URL, not the anchor combo.
	    urlField = new JTextField(configs.getUrl(), 30)
		{
		    public Dimension getPreferredSize()
		    {
			Dimension d = super.getPreferredSize();
			if (d.width < 250) d.width = 250;
			return d;
		    }
		};
	    ClipboardUtil.addMenu(urlField);
	    locationPanel.add("Center", urlField); //$NON-NLS-1$
        }

        addInitialPageRadio = new JRadioButton(STR_ADD_INITIAL_PAGE);

	// These listeners act only when their button becomes selected, so the last button selected
	// sets the enabled state of the depth and recording controls. They use components created
	// further down, which is safe because no selection happens until those exist.
	addInitialPageRadio.addChangeListener(new javax.swing.event.ChangeListener()
		{
		    public void stateChanged(javax.swing.event.ChangeEvent evt)
		    {
			if (addInitialPageRadio.isSelected())
			{
			    depthLabel.setEnabled(false);
			    depth.setEnabled(false);
			    autoConfig.setEnabled(false);
			    create.setEnabled(false);
			    recordOnly.setEnabled(false);
			}
		    }
		}
	);

	recordBrowserRadio = new JRadioButton(STR_RECORD_USING_BROWSER);

	recordBrowserRadio.addChangeListener(new javax.swing.event.ChangeListener()
		{
		    public void stateChanged(javax.swing.event.ChangeEvent evt)
		    {
			if (recordBrowserRadio.isSelected())
			{
			    depthLabel.setEnabled(false);
			    depth.setEnabled(false);
			    autoConfig.setEnabled(true);
			    create.setEnabled(true);
			    recordOnly.setEnabled(true);
			}
		    }
		}
	);

	JPanel recordPanel = new JPanel(new BorderLayout());
	recordPanel.add(new JLabel("     "), "West"); //$NON-NLS-1$ //$NON-NLS-2$
	JPanel recordOptions = new JPanel();
	recordOptions.setBorder(new TitledBorder(new EtchedBorder(), STR_RECORDING_OPTIONS));
	BoxLayout boxLayout = new BoxLayout(recordOptions, BoxLayout.Y_AXIS);
	recordOptions.setLayout(boxLayout);
	ButtonGroup recordGroup = new ButtonGroup();

	// Mode 2 selects auto-configure, 1 selects create and 0 selects record-only; any other value
	// leaves all three unselected.
	int recordMode = configs.getRecordMode();

	autoConfig = new JRadioButton(STR_AUTOCONFIGURE_FUNCTIONALITY_TESTS);
	autoConfig.setSelected(recordMode == 2);
	// The three recording options start disabled and are enabled only by choosing browser
	// recording.
	autoConfig.setEnabled(false);
	recordGroup.add(autoConfig);
	recordOptions.add(autoConfig);

	create = new JRadioButton(STR_CREATE_FUNCTIONALITY_TESTS);
	create.setSelected(recordMode == 1);
	create.setEnabled(false);
	recordGroup.add(create);
	recordOptions.add(create);

	recordOnly = new JRadioButton(STR_RECORD_ONLY);
	recordOnly.setSelected(recordMode == 0);
	recordOnly.setEnabled(false);
	recordGroup.add(recordOnly);
	recordOptions.add(recordOnly);

	recordPanel.add(recordOptions, "Center"); //$NON-NLS-1$

	autoCreateRadio = new JRadioButton(STR_AUTOMATICALLY_CREATE_UNIQUE);
	autoCreateRadio.addChangeListener(new javax.swing.event.ChangeListener()
		{
		    public void stateChanged(javax.swing.event.ChangeEvent evt)
		    {
			if (autoCreateRadio.isSelected())
			{
			    depthLabel.setEnabled(true);
			    depth.setEnabled(true);
			    autoConfig.setEnabled(false);
			    create.setEnabled(false);
			    recordOnly.setEnabled(false);
			}
		    }
		}
	);

	// Offers depths 1 to 10 as Integers plus the unlimited label, eleven entries in all.
	Object obj[] = new Object[11];
	for (int i = 0; i < 10; i++)
	    obj[i] = new Integer(i + 1);
	obj[10] = STR_UNLIMITED;
	depth = new JComboBox(obj);
	// Editable so any depth can be typed; apply parses the text.
	depth.setEditable(true);
	depth.setSelectedItem(Integer.toString(configs.getAutoCreationDepth()));
	JPanel depthPanel = new JPanel();
	depthPanel.add(new JLabel("     ")); //$NON-NLS-1$
	depthLabel = new JLabel(STR_DEPTH);
	depthPanel.add(depthLabel);
	depthPanel.add(depth);

	ButtonGroup bg = new ButtonGroup();
	bg.add(addInitialPageRadio);
	bg.add(recordBrowserRadio);
	bg.add(autoCreateRadio);

	// These calls come after every dependent control exists because they fire the listeners above.
	// The ButtonGroup keeps at most one selected, so when several flags are true the later call
	// wins, and when none are true no button is selected.
	addInitialPageRadio.setSelected(configs.isAddInitialPageOnly());
	recordBrowserRadio.setSelected(configs.isRecordUsingBrowser());
	autoCreateRadio.setSelected(configs.isAutomaticallyCreatePaths());

	// Row 0 holds the location row, which alone stretches horizontally.
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.weightx = 1.0;
	layout.setConstraints(locationPanel, constraints);
	add(locationPanel);

	constraints.fill = GridBagConstraints.NONE;
	constraints.weightx = 0.0;

	constraints.gridy++;
	layout.setConstraints(addInitialPageRadio, constraints);
	add(addInitialPageRadio);

	// The browser-recording rows are added only on Windows; elsewhere recordBrowserRadio still
	// exists but is never shown, so apply reads it as unselected.
	if(System.getProperty("os.name", "").startsWith("Windows")) { //$NON-NLS-1$ //$NON-NLS-2$
	    constraints.gridy++;
	    layout.setConstraints(recordBrowserRadio, constraints);
	    add(recordBrowserRadio);

	    constraints.gridy++;
	    layout.setConstraints(recordPanel, constraints);
	    add(recordPanel);
	}

	constraints.gridy++;
	layout.setConstraints(autoCreateRadio, constraints);
	add(autoCreateRadio);

	constraints.gridy++;
	layout.setConstraints(depthPanel, constraints);
	add(depthPanel);
    }

    /**
     * Copies the panel state into the configs. Modes that are not chosen get sentinel values:
     * recordMode is -1 unless browser recording is chosen, and the depth is 0 unless automatic
     * creation is chosen.
     */
    public void apply()
    {
	if (combo != null)
	{
	    int x = combo.getSelectedIndex();
	    // Re-reads the site from the selector at the moment of apply, so a later change to the
	    // selection is picked up.
	    site = (WebSite) sites.elementAt(x);
	}
	configs.setSite(site);

	String url;
	if (urlCombo != null)
	{
	    Object obj = urlCombo.getSelectedItem();
	    if (obj != null)
		url = obj.toString();
	    else
		url = ""; //$NON-NLS-1$
	}
	else
	    url = urlField.getText();
	configs.setUrl(url);

	configs.setAddInitialPageOnly(addInitialPageRadio.isSelected());

	int recordMode = -1;
	if (recordBrowserRadio.isSelected())
	{
	    if (autoConfig.isSelected())
		recordMode = 2;
	    else if (create.isSelected())
		recordMode = 1;
	    else
		recordMode = 0;
	}

	configs.setRecordUsingBrowser(recordBrowserRadio.isSelected());
	configs.setRecordMode(recordMode);

	int autoCreateDepth = 0;
	if (autoCreateRadio.isSelected())
	{
	    // The selection may be an Integer from the list or typed text; toString gives text either
	    // way, for example Integer 3 becomes "3" and parses to 3.
	    String value = depth.getSelectedItem().toString();
	    try
	    {
		if (value.equals(STR_UNLIMITED))
		    autoCreateDepth = -1;
		else
		    autoCreateDepth = Integer.parseInt(value);
	    }
	    catch (NumberFormatException e)
	    {
		// A non-numeric entry such as "abc" shows a message and leaves the depth at 0, and apply
		// still goes on to save the other settings.
		AppLogger.showMessage(WebtoolConstants.get("bad.depth.compound", value), 0); //$NON-NLS-1$
	    }
	}

	configs.setAutomaticallyCreatePaths(autoCreateRadio.isSelected());
	configs.setAutoCreationDepth(autoCreateDepth);
    }

    public PathCreationConfigs getConfigs()
    {
	return configs;
    }

    /**
     * Listens on the document of the editor's text component, so every keystroke in the URL
     * reaches the listener.
     */
    public void addDocumentChangeListener(DocumentChangeListener l)
    {
	if (urlCombo != null)
	{
	    ComboBoxEditor editor = urlCombo.getEditor();
	    Component econp = editor.getEditorComponent();
	    if (econp instanceof JTextField)
	    {
		Document doc = ((JTextField) econp).getDocument();
		doc.addDocumentListener(l);
	    }
	    else
		AppLogger.firewall(Util.debugString(econp));
	}
	else if (urlField != null)
	{
	    Document doc = urlField.getDocument();
	    doc.addDocumentListener(l);
	}
    }

    public boolean isReady()
    {
	String text = null;
	if (urlCombo != null)
	{
	    ComboBoxEditor editor = urlCombo.getEditor();
	    // Reads the editor's current content, which includes text typed but not yet committed as
	    // the selection.
	    text = (String) editor.getItem();
	}
	else if (urlField != null)
	{
	    text = urlField.getText();
	}
	// Any non-empty text counts as ready, including text made only of spaces.
	if ((text != null) && (text.length() > 0))
	    return true;
	else
	    return false;
    }

    // SwingWizardContainer
    public Component getComponent()
    {
	// The wizard hosts this panel directly.
	return this;
    }
}
