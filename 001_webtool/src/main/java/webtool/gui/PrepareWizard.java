/*
 * A modal dialog in which the user picks one of several radio-button rows: create something new
 * (optionally from a URL), open a typed or browsed file, enter a location, use the current
 * project, or run a test action found on a console tab. The constructor builds the rows in one
 * GridBagLayout panel and keeps the buttons and actions vectors parallel, so the button at index i
 * has its payload at index i. checkReady enables OK only when the selected row has the input it
 * needs. onOk turns the selection into target and sets done, directly or from a worker thread. The
 * overridable getters are called from this constructor, before any subclass field initializers
 * run.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.IconUtil;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.gui.ReadyIndicatingWizard;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.URLUsable;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.CancelException;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.util.VectorUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.FileTypeInfo;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.ProjectCreator;
import webtool.project.WebProject;
import webtool.project.gui.ProjectCreationPanel;
import webtool.project.gui.ProjectCreationPanelDialog;
import webtool.site.WebSite;
import webtool.site.gui.WebSitePanel;

/**
   A wizard for looking for files to open. Combines a choice of files to open with
   an option of creating a new file.

   By default, no recent file providers, file filters or file creators are supplied.
   Subclasses override getRecentFileProviders(), getFileFilters() and getFileCreators()
   to supply them.

   Subclasses may override displayLocationEntry() to return true to also allow
   entry of a location of the file.
 */
public class PrepareWizard extends OkCancelDialog implements ReadyIndicatingWizard {
	private static final String STR_NEW_PROJECT = WebtoolConstants.get("new.project2");
	private static final String STR_NEW = WebtoolConstants.get("new");
	private static final String STR_OPEN = WebtoolConstants.get("open");
	private static final String STR_BROWSE = WebtoolConstants.get("browse");
	private static final String STR_OPEN_FILE = WebtoolConstants.get("open.file2");
	private static final String STR_SINGLE_FILE = WebtoolConstants.get("single.file");
	private static final String STR_NONE = WebtoolConstants.get("none2");
	private static final String NL_NORTH = "North";
	private static final String NL_NEW_PROJECT = "NewProject";
	/**
	 * onOk strips this prefix in setSourceTabURL before handing the rest to the source tab's FTP
	 * setting.
	 */
	public static final String NL_FTP = "ftp://";

	protected WebtoolApp app;

	/**
	 * Sorted once in the constructor; showNewURL reads it to decide whether the URL row exists.
	 */
	protected Vector creators;
	/**
	 * Sorted by case-insensitive plural category; drives the Recent submenus and the Open row's
	 * title.
	 */
	Vector recents;
	protected Tool attachedTool = null;
	/**
	 * Written by onOk or by the worker threads it starts, and read from other threads, hence
	 * volatile.
	 */
	protected volatile Object target = null;

	/**
	 * Parallel to actions: each button's payload sits at the same index, null for the new and open
	 * rows.
	 */
	Vector buttons;
	Vector actions;

	/**
	 * Null when the constructor was told not to add the New row.
	 */
	JRadioButton newButton;

	/**
	 * Created only when showNewURL() is true, so a non-null url implies newButton is non-null too.
	 */
	JTextField url;
	JButton urlConfig;
	/**
	 * Created in addNew together with url; setSourceTabURL and the URL path of onOk dereference
	 * it.
	 */
	ProjectCreationPanel creationPanel = null;

	JRadioButton open;
	JTextField file;
	JButton choose;

	/**
	 * Null unless displayLocationEntry() returns true; locationField follows the same rule.
	 */
	JRadioButton location;
	JTextField locationField;

	final ProjectCreationPanelDialog pcpDialog = new ProjectCreationPanelDialog(this);
	/**
	 * Shared with creationPanel, which edits this site before a project is created from it.
	 */
	final WebSite site = new WebSite(new WebProject());
	/**
	 * Set when the dialog is cancelled or OK finishes; the New paths set it from their worker
	 * thread only after target is assigned.
	 */
	protected volatile boolean done = false;

	/**
	   Create a prepare wizard with the given title to describe the nature of
	   the item to open and a message to display.
	   @param title a title describing the file to open
	   @param msg a message to display
	 */
	public PrepareWizard(String title, String msg) {
		// Defaults to offering the New row.
		this(title, msg, true);
	}

	/**
	   Create a prepare wizard with the given title to describe the nature of
	   the item to open and a message to display.
	   @param title a title describing the file to open
	   @param msg a message to display
	   @param addNew add "New" option to the wizard
	 */
	public PrepareWizard(String title, String msg, boolean addNew) {
		super(App.getAppConsole(), title);
		App.enableHelp(getRootPane(), "toolrun.htm");
		((JComponent)getContentPane()).setBorder(new EmptyBorder(4,4,4,4));
		((BorderLayout)getContentPane().getLayout()).setVgap(10);
		app = WebtoolApp.getWebtoolApp();
		// creators must be assigned before addNew runs, because showNewURL reads it.
		creators = getFileCreators();
		VectorUtil.sort(creators, VectorUtil.STRING_SORTER);
		recents = getRecentFileProviders();
		// Orders providers by category, ignoring case, so their Recent submenus appear
		// alphabetically.
		VectorUtil.sort(recents, new Sorter() {
			public int compare(Object a, Object b) {
				return ((RecentFilesProvider) a).getRecentCategory(true).compareToIgnoreCase(
						((RecentFilesProvider) b).getRecentCategory(true));
			}
		});

		getContentPane().add(NL_NORTH, new JLabel(msg));

		// create buttons that ensure exclusivity of selection
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		JPanel p = new JPanel(bag);
		p.setPreferredSize(new Dimension(500, 100));
		final ButtonGroup bg = new ButtonGroup();
		buttons = new Vector();
		actions = new Vector();

		if (addNew) {
			// "Create New Project"
			addNew(bag, c, p, bg);
		}

		String openTitle;
		// With a New row and exactly one provider, the Open row names that provider's singular
		// category in lower case instead of the plain Open label.
		if (addNew && recents.size() == 1) {
			RecentFilesProvider provider = (RecentFilesProvider)recents.elementAt(0);
			openTitle = WebtoolConstants.get("existing.compound", 
					provider.getRecentCategory(false).toLowerCase());
		} else {
			openTitle = STR_OPEN;
		}

		open = new JRadioButton(openTitle);
		open.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// This listener reads file and choose, which are created further down; it only
				// runs once a selection is made near the end of the constructor.
				file.setEnabled(open.isSelected());
				choose.setEnabled(open.isSelected());
				if (open.isSelected()) {
					file.grabFocus();
				}
				checkReady();
			}
		});
		buttons.add(open);
		actions.add(null);
		bg.add(open);
		bag.setConstraints(open, c);
		p.add(open);

		file = new JTextField(40);
		// Must follow the creation of file, since the init method registers listeners on it and
		// disables it.
		initFileTextFieldProperties();
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(file, c);
		p.add(file);

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		choose = new JButton(IconUtil.arrow(16, 4));
		initChooseButtonProperties();
		c.gridx++;
		bag.setConstraints(choose, c);
		p.add(choose);

		c.gridx = 0;
		c.gridy++;
		if (displayLocationEntry()) {
			// Read before the location row is built so a prefilled toolbar value can seed the
			// field.
			String text = app.getWebtoolConsole().getLocationFromToolBar();

			location = new JRadioButton(getLocationTitle());
			location.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					locationField.setEnabled(location.isSelected());
					if (location.isSelected()) {
						locationField.grabFocus();
					}
					checkReady();
				}
			});
			buttons.add(location);
			bg.add(location);
			bag.setConstraints(location, c);
			p.add(location);

			locationField = new JTextField();
			initLocationFieldProperties(text);
			// Disabled until the location button's listener enables it on selection.
			locationField.setEnabled(false);

			// The text field itself is the location button's payload; onOk reads its text and
			// converts it into a Usable.
			actions.add(locationField);

			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			bag.setConstraints(locationField, c);
			p.add(locationField);

			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridy++;
		}

		// projects
		c.gridwidth = 3;
		// The current project, if any, gets a full-width row whose payload is the project.
		WebProject project = app.getProject();
		if (project != null) {
			JRadioButton b = new JRadioButton(
					WebtoolConstants.get("project.compound", project.toString()));
			buttons.add(b);
			actions.add(project);
			bg.add(b);
			bag.setConstraints(b, c);
			p.add(b);
			c.gridy++;
		}

		//-----------------
		// tests
		//-----------------
		ConsoleTestManager testManager =
			(ConsoleTestManager)AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
		if (testManager != null) {
			Iterator it = app.getWebtoolConsole().tabIterator();
			while (it.hasNext()) {
				Component co = (Component)it.next();
				// Tabs wrapped in a scroll pane are unwrapped so the test manager is asked about
				// the viewed component.
				if (co instanceof JScrollPane) {
					co = ((JScrollPane)co).getViewport().getView();
				}
				PrepareTestAction testAction = testManager.getTestActionForTab(co);
				if (testAction != null) {
					JRadioButton b = new JRadioButton(testAction.getDisplayName());
					buttons.add(b);
					actions.add(testAction);
					bg.add(b);
					bag.setConstraints(b, c);
					p.add(b);
					c.gridy++;
				}
			}
		}

		//-----------------

		boolean recent = false;
		if (open != null) {
			// if any have a value, choose the open selected by default
			for (int i = 0; i < recents.size(); i++) {
				// recent becomes true as soon as one provider reports a non-empty list.
				RecentFilesProvider provider = (RecentFilesProvider)recents.elementAt(i);
				Vector v = provider.getRecentFiles();
				if (v != null && v.size() > 0) {
					recent = true;
					break;
				}
			}
		}

		boolean hasLocation = false;
		// Only true when the toolbar text passed isValidLocation and was put in the field.
		if (locationField != null && locationField.getText().trim().length() > 0) {
			hasLocation = true;
		}

		// If a URL is shown, select the new project button; if a location is given,
		// select the location button. Otherwise select the first project or test,
		// then the open button if there are recent files, then the new button,
		// then the location button, and finally the open button.
		int nBasicButtons = 0;
		// Counts the New and Open rows; when present, the location button sits at index
		// nBasicButtons.
		if (newButton != null) {
			nBasicButtons++;
		}
		if (open != null) {
			nBasicButtons++;
		}
		if (url != null) {
			// Example: New, Open, location and project rows give four buttons with nBasicButtons
			// 2; without a URL field or location text, 4 > 3 selects index 3, the project.
			newButton.setSelected(true);
		} else if (hasLocation) {
			((JRadioButton)buttons.elementAt(nBasicButtons)).setSelected(true);
		} else if (buttons.size() > (nBasicButtons + (locationField != null ? 1 : 0))) {
			if (locationField == null) {
				((JRadioButton)buttons.elementAt(nBasicButtons)).setSelected(true);
			} else {
				((JRadioButton)buttons.elementAt(nBasicButtons + 1)).setSelected(true);
			}
		} else {
			if (recent) {
				open.setSelected(true);
			} else {
				if (newButton != null) {
					newButton.setSelected(true);
				} else if (locationField != null) {
					((JRadioButton)buttons.elementAt(nBasicButtons)).setSelected(true);
				} else {
					open.setSelected(true);
				}
			}
		}

		// if there is only one button, suppress it
		if (buttons.size() == 1) {
			// Only the Open row can be the sole button; it is still selected, so its field and
			// browse button stay enabled without a visible radio button.
			p.remove((JRadioButton)buttons.elementAt(0));
		}

		// create a scroll pane if necessary
		if (buttons.size() > 6) {
			// do the scroll pane
			getContentPane().add("Center", new JScrollPane(p));
		} else {
			// don't need the scroll pane
			getContentPane().add("Center", p);
		}

		// set initial focus
		if (open != null && open.isSelected()) {
			// Focus goes to the URL field rather than the New button when there is one to fill.
			open.requestFocus();
		} else if (newButton != null && newButton.isSelected()) {
			if (url != null) {
				url.requestFocus();
			} else {
				newButton.requestFocus();
			}
		} else if (location != null && location.isSelected()) {
			locationField.requestFocus();
		}

		// Sets the initial OK state now that every field exists and a row is selected.
		checkReady();

		display();
	}

	/**
	 * Prefills the field only when isValidLocation accepts the toolbar text, which the default
	 * accepts whenever it is non-null.
	 */
	private void initLocationFieldProperties(String text) {
		if (text != null) {
			if (isValidLocation(text)) {
				locationField.setText(text);
			}
		}
		locationField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				checkReady();
			}
			public void insertUpdate(DocumentEvent e) {
				checkReady();
			}
			public void removeUpdate(DocumentEvent e) {
				checkReady();
			}
		});
		locationField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Pressing on the field selects its row; the row's listener then enables the
				// field.
				if (!location.isSelected()) {
					location.setSelected(true);
				}
			}
		});
	}

	/**
	 * Starts disabled; the Open row's listener enables it together with the choose button.
	 */
	private void initFileTextFieldProperties() {
		file.setEnabled(false);

		file.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				checkReady();
			}
			public void insertUpdate(DocumentEvent e) {
				checkReady();
			}
			public void removeUpdate(DocumentEvent e) {
				checkReady();
			}
		});
		file.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!open.isSelected()) {
					// Pressing on the field selects the Open row, mirroring the location field's
					// behaviour.
					open.setSelected(true);
				}
			}
		});
	}

	private void initChooseButtonProperties() {
		choose.setEnabled(false);
		choose.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The menu is rebuilt on every click, so the recent lists are read fresh each
				// time.
				JPopupMenu menu = new JPopupMenu();
				for (int i = 0; i < recents.size(); i++) {
					RecentFilesProvider p = (RecentFilesProvider)recents.elementAt(i);
					menu.add(getRecentMenu(p));
				}
				JMenuItem item = new JMenuItem(STR_BROWSE);
				item.setMnemonic('B');
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BaseLocationChooser chooser = new BaseLocationChooser(
								STR_OPEN_FILE, "projects");
						Vector filters = getFileFilters();

						// handle 'all' filter
						Vector wkExtensions = new Vector();
						// Collects the union of all extensions in first-seen order for the
						// combined filter.
						Iterator it = filters.iterator();
						while (it.hasNext()) {
							ExtensionFileFilter f = (ExtensionFileFilter)it.next();
							Iterator it2 = f.getExtensions();
							while (it2.hasNext()) {
								String s = (String)it2.next();
								if (!wkExtensions.contains(s)) {
									wkExtensions.add(s);
								}
							}
						}
						// Sorting by description puts filters with equal descriptions next to each
						// other, which the duplicate check below relies on.
						VectorUtil.sort(filters, new Sorter() {
							public int compare(Object a, Object b) {
								ExtensionFileFilter a1 = (ExtensionFileFilter)a;
								ExtensionFileFilter b1 = (ExtensionFileFilter)b;
								return a1.getDescription().compareToIgnoreCase(b1.getDescription());
							}
						});

						// add the 'all' filter when there is more than one filter
						ExtensionFileFilter all = null;
						// Example: filters HTML{htm,html}, CSS{css} and HTML{html} give extensions
						// htm, html, css; an all-files filter is added and made the default, then
						// CSS and one HTML filter follow.
						if (filters.size() > 1) {
							all = new ExtensionFileFilter(wkExtensions, WebtoolConstants.get(
									"all.files.compound", app.getName()));
							all.setExtensionListInDescription(false);
							chooser.addChoosableFileFilter(all);
						}

						// get distinct filters and add to the chooser
						String last = null;
						it = filters.iterator();
						while (it.hasNext()) {
							ExtensionFileFilter filter = (ExtensionFileFilter)it.next();
							String name = filter.getDescription();
							// Only compares with the previous filter, and does so
							// case-sensitively.
							if (last != null && last.equals(name)) {
								continue;
							}
							last = name;
							chooser.addChoosableFileFilter(filter);
						}
						if (all != null) {
							chooser.setFileFilter(all);
						}
						BaseLocation location = chooser.getSelectedLocation();
						if (location != null) {
							// Setting the text fires the document listener, which rechecks
							// readiness.
							file.setText(location.toString());
						}
					}
				});

				menu.add(item);
				menu.show((Component)e.getSource(), e.getX(), e.getY());
			}
		});
	}

	/**
	 * Builds the New row at gridy 0; when showNewURL() is true it also adds a URL field and a
	 * button that opens the project creation dialog. The constraints are then left at column 0 of
	 * the next row.
	 */
	private void addNew(GridBagLayout bag, GridBagConstraints c, JPanel p, ButtonGroup bg) {
		// "Create New Project"
		boolean showNewURL = showNewURL();
		newButton = new JRadioButton(showNewURL ? STR_NEW_PROJECT : STR_NEW);
		newButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (url != null) {
					url.setEnabled(newButton.isSelected());
				}
				if (urlConfig != null) {
					urlConfig.setEnabled(newButton.isSelected());
				}
				if (newButton.isSelected() && url != null) {
					url.grabFocus();
				}
				checkReady();
			}
		});
		buttons.add(newButton);
		actions.add(null);
		bg.add(newButton);
		bag.setConstraints(newButton, c);
		p.add(newButton);

		if (showNewURL) {
			// URL
			url = new JTextField(40);
			url.setEnabled(false);
			String text = app.getWebtoolConsole().getLocationFromToolBar();
			if (text != null) {
				// The toolbar text prefills the field only when UsableUtil classifies it as a URL.
				Usable u = UsableUtil.createUsable(text);
				if (u instanceof URLUsable) {
					url.setText(text);
				}
			}
			url.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					checkReady();
				}
				public void insertUpdate(DocumentEvent e) {
					checkReady();
				}
				public void removeUpdate(DocumentEvent e) {
					checkReady();
				}
			});
			url.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (!newButton.isSelected()) {
						newButton.setSelected(true);
					}
				}
			});
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			bag.setConstraints(url, c);
			p.add(url);

			// URL config
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;

			urlConfig = new JButton(App.getAppIcon(NL_NEW_PROJECT));
			urlConfig.setEnabled(false);
			urlConfig.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Pushes the current URL text into the creation panel's source tab so the
					// dialog reflects what was typed.
					setSourceTabURL(url.getText().trim());
					creationPanel.getWebSitePanel().setSelectedIndex(0);
					pcpDialog.setContent(creationPanel);
					if (creationPanel != null) {
						pcpDialog.display();
					} else {
						AppLogger.firewall("ProjectCreationPanelDialog has no content!");
					}
				}
			});
			c.gridx++;
			bag.setConstraints(urlConfig, c);
			p.add(urlConfig);
			// Created after its listener is registered but before any click can reach it; it
			// shares site and pcpDialog.
			creationPanel = new ProjectCreationPanel(this, site, pcpDialog, true);
			c.gridx = 0;
		}
		c.gridy++;
	}

	protected boolean isValidLocation(String text) {
		return true;
	}

	protected String getLocationTitle() {
		return STR_SINGLE_FILE;
	}

	/**
	 * Packs, adjusts the size and centres the dialog over the application.
	 */
	protected void doit() {
		pack();
		adjustSize();
		App.centerDialog(this);
	}

	protected void onCancel() {
		// done is set without assigning target, so whatever target already held is what remains.
		done = true;
		super.onCancel();
	}

	protected void onOk() {
		// Returns early when checkReady has judged the selected row incomplete.
		if (!okButton.isEnabled()) {
			return;
		}

		// These flags tell the finally block whether to dispose the dialog and whether done may be
		// set now or is left to a worker thread.
		boolean setDone = true;
		boolean needsDisposal = true;

		try {
			// find which button is selected
			for (int i = 0; i < buttons.size(); i++) {
				JRadioButton b = (JRadioButton)buttons.elementAt(i);
				if (b.isSelected()) {
					// do the appropriate action
					if (b == newButton) {
						// The dialog is closed before the creation work starts, and the finally
						// block is told not to dispose it again.
						dispose();
						needsDisposal = false;
						if (url != null) {
							setDone = false;
							new Thread() {
								public void run() {
									setSourceTabURL(url.getText().trim());
									// If doApply returns false, target stays unset but done still
									// becomes true.
									if (creationPanel.doApply(false)) {
										target = NewFileWizard.create(
												app.getWebtoolConsole(), creationPanel, attachedTool,
												creationPanel.getDepth());
									}
									done = true;
								}
							}.start();
						} else {
							setDone = false;
							doNewWithoutURL();
						}
						break;
					} else if (b == open) {
						target = open(file.getText().trim());
						// A missing file leaves the dialog open and done false so the path can be
						// corrected.
						if (target == null) {
							AppLogger.showMessage(WebtoolConstants.get(
									"file.does.not.compound", file.getText().trim()), 0);
							// The dialog stays open so the user can correct the path. done is
							// not set while the dialog remains open.
							needsDisposal = false;
							setDone = false;
						}
						break;
					} else {
						Object o = actions.elementAt(i);
						if (o instanceof WebProject) {
							WebProject project = (WebProject)o;
							target = project;
							break;
						} else if (o instanceof PrepareTestAction) {
							PrepareTestAction testAction = (PrepareTestAction)o;
							target = testAction.getAction();
							break;
						} else if (o instanceof JTextField) {
							// A location row payload: the trimmed text goes to the console and
							// becomes target as a Usable.
							String text = ((JTextField)o).getText().trim();
							app.getWebtoolConsole().setLocation(text);
							target = UsableUtil.createUsable(text);
							break;
						} else {
							AppLogger.firewall(Util.debugString(o));
						}
					}
				}
			}
		} catch (CancelException e1) {
			
		} finally {
			// Also reached after a CancelException from open, which disposes the dialog and sets
			// done with target unchanged.
			if (needsDisposal) {
				dispose();
			}
			if (setDone) {
				done = true;
			}
		}
	}

	/**
	 * Runs the new-file wizard with all creators on a worker thread; done is set only after target
	 * is assigned.
	 */
	protected void doNewWithoutURL() {
		new Thread() {
			public void run() {
				target = NewFileWizard.create(app.getWebtoolConsole(), creators, attachedTool);
				done = true;
			}
		}.start();
	}

	/**
	 * Resolves the path through BaseLocationFactory and returns null when it does not exist, which
	 * onOk reports as a missing file.
	 */
	protected Object open(String location) throws CancelException {
		BaseLocation loc = BaseLocationFactory.getLocation(location);
		if (loc.exists()) {
			return FileTypeInfo.open(app, loc);
		}
		return null;
	}

	JMenu getRecentMenu(final RecentFilesProvider provider) {
		// Titled with the provider's plural category; an empty or null list shows a single
		// disabled None item.
		JMenu menu = new JMenu(WebtoolConstants.get("recent.compound",
				provider.getRecentCategory(true)));
		Vector list = provider.getRecentFiles();
		if (list == null || list.size() == 0) {
			JMenuItem item = new JMenuItem(STR_NONE);
			item.setEnabled(false);
			menu.add(item);
		} else {
			for (int i = 0; i < list.size(); i++) {
				final BaseLocation theFile = (BaseLocation)list.elementAt(i);
				// Items are numbered from 1, so the third file reads "3 path" with mnemonic '3'.
				JMenuItem item = new JMenuItem((i + 1) + " " + theFile.toString());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						file.setText(theFile.toString());
					}
				});
				item.setMnemonic('1' + i);
				menu.add(item);
			}
		}
		return menu;
	}

	/**
	 * The selected row decides readiness: New needs URL text only when a URL field exists, Open
	 * needs a non-blank trimmed path, location needs text, and project and test rows are always
	 * ready.
	 */
	public void checkReady() {
		// determine if it's time to enable "OK" button
		boolean ready;
		if (newButton != null && newButton.isSelected()) {
			if (url == null) {
				ready = true;
			} else {
				ready = StringUtil.hasContent(url.getText());
			}
		} else if (open.isSelected()) {
			ready = (file.getText().trim().length() != 0);
		} else if (location != null && location.isSelected()) {
			ready = StringUtil.hasContent(locationField.getText());
		} else {
			ready = true;
		}
		if (okButton != null) {
			okButton.setEnabled(ready);
		}
	}

	//-----------------------------------------------------------------------
	//-- overridable
	//-----------------------------------------------------------------------

	public Vector getRecentFileProviders() {
		// Each default getter returns a fresh empty Vector, so the constructor can sort it in
		// place.
		return new Vector();
	}

	public Vector getFileFilters() {
		return new Vector();
	}

	public Vector getFileCreators() {
		return new Vector();
	}

	public boolean displayLocationEntry() {
		return false;
	}

	public boolean isDone() {
		return done; 
	}

	/**
	 * The tool is passed to NewFileWizard.create by both New paths of onOk.
	 */
	public void attachTool(Tool tool) { 
		attachedTool = tool; 
	}

	/**
	 * True only when there is exactly one creator and it is a ProjectCreator.
	 */
	public boolean showNewURL() {
		if (creators.size() == 1 && creators.elementAt(0) instanceof ProjectCreator) {
			return true;
		}
		return false;
	}

	public void setURL(String text) {
		if (url != null) {
			// The text is trimmed before it is stored; without a URL field the call is only
			// logged.
			url.setText(text.trim());
		} else {
			// just assert. we haven't set a URL if url is null
			AppLogger.firewall("");
		}
	}

	public void setSourceTabURL(String text) {
		if (text.length() > 0) {
			WebSitePanel panel = creationPanel.getWebSitePanel();
			if (text.startsWith(NL_FTP)) {
				panel.getSourceTab().setFTP(
						text.substring(NL_FTP.length()).replace('\\', '/'));
			} else {
				Usable usable = UsableUtil.createUsable(text);
				if (usable instanceof URLUsable) {
					try {
						panel.getSourceTab().setURL(new URL(((URLUsable)usable).getURL()));
					} catch (MalformedURLException e) {
					}
				} else if (usable instanceof FileUsable) {
					panel.getSourceTab().setLocalPath(((FileUsable)usable).getFile());
				} else {
					AppLogger.firewall("");
				}
			}
		}
	}

	/**
	 * Satisfies ReadyIndicatingWizard by returning this dialog itself.
	 */
	public JDialog getWizard() {
		return this;
	}
}
