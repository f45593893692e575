/*
 * Builds a Swing editor for one form test: a test name field, the form action, an optional data
 * source picker, one control per form input, a process-onsubmit checkbox and a radio group
 * choosing how the form is submitted. It works in two modes: editing a FormTest stored on a Form
 * at index test, or editing a raw MonkeyTest against a FormSignature, where test is -1.
 * Construction visits each form element through the InputVisitor callbacks, which append matching
 * entries to controls and inputs and submission choices to submits. apply() later walks controls
 * and inputs in lockstep and writes values back into the FormTest or the MonkeyTest. The
 * ButtonGroup entry, paired with a null input, marks where the submission choices are stored, and
 * lock/unlock toggle every component through the ComponentEnabler.
 */
package webtool.form.gui;

import com.ellelia.app.Lockable;
import com.ellelia.data.DataSource;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.AdaptableGridLayout;
import com.ellelia.gui.Applyable;
import com.ellelia.net.URLUtil;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.ComponentEnabler;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.StringTestValue;
import webtool.data.TestValue;
import webtool.form.BooleanTestValue;
import webtool.form.DefaultTestValue;
import webtool.form.EmptyTestValue;
import webtool.form.Form;
import webtool.form.FormMultiValue;
import webtool.form.FormSignature;
import webtool.form.FormTest;
import webtool.form.FormTester;
import webtool.form.ImageTestValue;
import webtool.form.Input;
import webtool.form.InputButton;
import webtool.form.InputCheckBox;
import webtool.form.InputFile;
import webtool.form.InputHidden;
import webtool.form.InputImage;
import webtool.form.InputPassword;
import webtool.form.InputRadio;
import webtool.form.InputSubmit;
import webtool.form.InputTestValue;
import webtool.form.InputText;
import webtool.form.InputVisitor;
import webtool.form.Select;
import webtool.form.TextArea;
import webtool.monkey.MonkeyInputVisitor;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.MonkeyScriptTest;
import webtool.monkey.MonkeyTest;
import webtool.path.AuxFormTest;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;

/**
 * Implements InputVisitor so that each Input element calls back into the matching visit method
 * while the panel is built; Applyable and Lockable let a host write the edits back or disable the
 * components.
 */
public final class FormPanel extends JPanel implements InputVisitor, Applyable, Lockable {
  private static final String STR_FORM_TEST_NAME = WebtoolConstants.get("form.test.name");
  private static final String STR_USE_DATA_SOURCE = WebtoolConstants.get("use.data.source");
  private static final String STR_CONFIGURE_FORM_INPUTS = WebtoolConstants.get("configure.form.inputs");
  private static final String STR_IMPLIED_SUBMIT = WebtoolConstants.get("implied.submit");
  private static final String STR_CHOOSE_FORM_SUBMISSION = WebtoolConstants.get("choose.form.submission.method");
  private static final String STR_NO_NAME = WebtoolConstants.get("no.name");
  private static final String STR_NAME_NOT_UNIQUE = WebtoolConstants.get("name.is.not.unique");
  private static final String STR_PROCESS_ONSUBMIT = WebtoolConstants.get("process.onsubmit");

  private static final String NL_CENTER = "Center";
  private static final String NL_WEST = "West";
  private static final String NL_SHOULD_BE_UNREACHABLE = "Should be unreachable";
  private static final String NL_UNEXPECTED_TYPE = "Unexpected type: ";
  private static final String NL_ABC = "ABC";
  private static final String NL_UNEXPECTED = "Unexpected ";
  /**
   * Text shown for an image input that has no stored coordinates, matching the default pair {1,1}
   * used in apply and getImageLabel.
   */
  private static final String NL_X_1_Y = "x=1, y=1       ";
  private static final String NL_X = "x=";
  private static final String NL_Y = ", y=";

  private BrowserItem browser;
  /**
   * Index of the edited FormTest within form, or -1 in raw MonkeyTest mode or when the name lookup
   * fails; getTest returns null whenever it is negative.
   */
  int test;
  /**
   * Non-null only when built from the MonkeyTest constructor; many branches test it to choose
   * between writing into this MonkeyTest and writing into the form's inputs.
   */
  private MonkeyTest rawTest;
  private String testName;
  /**
   * Position of the element currently being visited during construction, stored in the SubmitInfo
   * of image and submit inputs.
   */
  private int rawIndex;
  private Form form;
  /**
   * Used in place of form when form is null: it supplies the action, the elements and the lookup
   * key for raw test values.
   */
  private FormSignature sig;
  private JTextField name;
  /**
   * Kept the same length as inputs: entry i is the UI for inputs entry i. Submit inputs pair with
   * a null control, and the final entry is the ButtonGroup paired with a null input.
   */
  private Vector<Object> controls;
  private Vector<Input> inputs;
  /**
   * The first entry is the implied submit with no input; image and submit options follow in
   * element order, mixed with JavaScript event options.
   */
  private Vector<SubmitInfo> submits;
  /**
   * inputBag and inputC are only needed while rows are added; apply sets both to null.
   */
  private GridBagLayout inputBag;
  private GridBagConstraints inputC;
  private JPanel main;
  private JPanel inputPanel;
  private ActionControl actionField;
  private JCheckBox processBox;
  private boolean didUpdate;
  private JComboBox sources;
  /**
   * Page the form came from; it is used to resolve the action value and image sources, and
   * getImageLabel loads no image when it is null.
   */
  private WebItem origin;
  private FormPanelContainer container;

  /**
   * Used to enable/disable components on lock and unlock.
   */
  ComponentEnabler enabler;

  /**
   * When true, apply returns false without writing anything and image previews are not loaded.
   */
  private boolean readOnly;

  /**
   * Edits an existing FormTest; its index is resolved first, and a test that is not part of the
   * form is rejected before any UI is built.
   */
  public FormPanel(FormPanelContainer cont, WebItem origin, Form form, FormTest test) {
    this.browser = null;
    this.rawTest = null;
    this.testName = null;
    this.rawIndex = -1;
    this.didUpdate = false;
    this.origin = null;
    this.container = null;
    this.enabler = new ComponentEnabler(this);
    this.readOnly = false;

    this.container = cont;
    this.origin = origin;
    // lookupId yields a negative index when the test does not belong to this form.
    this.test = form.lookupId(test);
    if (this.test < 0) {
      throw new IllegalArgumentException(WebtoolConstants.get("test.not.part.compound", test));
    }
    testName = test.getName();
    this.form = form;
    construct(test, form);
  }

  /**
   * Path-context constructor that finds the test by name; if the name is unknown, test is
   * negative, getTest returns null and construct gets a null tester.
   */
  public FormPanel(FormPanelContainer cont, BrowserItem bi, WebItem origin, Form form, String name) {
    this.browser = null;
    this.rawTest = null;
    this.testName = null;
    this.rawIndex = -1;
    this.didUpdate = false;
    this.origin = null;
    this.container = null;
    this.enabler = new ComponentEnabler(this);
    this.readOnly = false;

    browser = bi;
    container = cont;
    this.origin = origin;
    this.test = form.lookupId(name);
    testName = name;
    this.form = form;

    construct(getTest(), form);
  }

  /**
   * Raw MonkeyTest constructor: the form field stays null and the signature drives the panel.
   * origin is taken from the parent browser item only when both the parent and the item's form
   * exist.
   */
  public FormPanel(BrowserItem bi, FormSignature sig, MonkeyTest t) {
    this.browser = null;
    this.rawTest = null;
    this.testName = null;
    this.rawIndex = -1;
    this.didUpdate = false;
    this.origin = null;
    this.container = null;
    this.enabler = new ComponentEnabler(this);
    this.readOnly = false;

    test = -1;
    browser = bi;
    Form biForm = null;
    if (bi != null) {
      testName = bi.getTestName();
      BrowserItem parent = bi.getParent();
      biForm = bi.getForm();
      if (parent != null && biForm != null) {
        origin = parent.getOrigin(biForm);
      }
    }
    form = null;
    this.sig = sig;
    rawTest = t;
    // The browser item's form, which may be null, is passed as construct's form parameter even
    // though the field stays null.
    construct(t, biForm);
  }

  /**
   * Builds the UI once, row by row: name, action, data source, inputs, submission choices. The
   * form parameter shadows the field, so in MonkeyTest mode a browser item's form can still supply
   * the action and elements while addJSControl, which reads the field, adds nothing.
   * enabler.initialize runs last so that it sees every component added.
   */
  private void construct(FormTester tester, Form form) {
    controls = new Vector<Object>();
    inputs = new Vector<Input>();
    submits = new Vector<SubmitInfo>();

    GridBagLayout mainBag = new GridBagLayout();
    GridBagConstraints mainC = new GridBagConstraints();
    mainC.insets.left = 2;
    mainC.insets.right = 2;
    mainC.insets.top = 2;
    mainC.insets.bottom = 2;
    mainC.gridx = 0;
    mainC.gridy = 0;
    // Every row of the main panel spans the full width and stretches horizontally.
    mainC.fill = GridBagConstraints.HORIZONTAL;
    mainC.gridwidth = GridBagConstraints.REMAINDER;
    mainC.weightx = 1.0;
    mainC.anchor = GridBagConstraints.NORTHWEST;

    main = new JPanel();
    JScrollPane scroll = new JScrollPane(main);
    final BorderLayout layout = new BorderLayout();
    setLayout(layout);
    add(NL_CENTER, scroll);

    main.setLayout(mainBag);

    String tName = null;
    if (testName != null) {
      tName = testName;
    } else if (test >= 0) {
      tName = form.getTestName(test);
    }

    // The name row appears only when a test name is known; otherwise name stays null and isOk and
    // apply skip all renaming checks.
    if (tName == null) {
      name = null;
    } else {
      JPanel p = new JPanel(new BorderLayout());
      p.add(NL_WEST, new JLabel(STR_FORM_TEST_NAME));
      name = new JTextField(tName);
      ClipboardUtil.addMenu(name);
      p.add(NL_CENTER, name);
      mainC.gridwidth = GridBagConstraints.REMAINDER;
      mainBag.setConstraints(p, mainC);
      main.add(p);
      // gridwidth is reset after each full-width row, and the next row sets REMAINDER again before
      // it is placed.
      mainC.gridwidth = 1;
    }

    String action = null;
    if (form != null) {
      action = form.getAction();
    } else {
      action = sig.getAction();
    }

    MultiValue actionValue = FormTestUtil.getActionValue(origin, tester, action);

    JLabel formAction = new JLabel(WebtoolConstants.get("form.action"));
    mainC.gridy++;
    mainC.gridwidth = GridBagConstraints.REMAINDER;

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(NL_WEST, formAction);
    actionField = new ActionControl(actionValue, action);
    panel.add(NL_CENTER, actionField);

    mainBag.setConstraints(panel, mainC);
    main.add(panel);
    mainC.gridwidth = 1;

    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    Vector<DataSource> dataSources = project.getDataSources();
    // The picker is shown only when the project has at least one data source; otherwise sources
    // stays null and getDataSource returns null.
    if (dataSources != null && dataSources.size() > 0) {
      JPanel sourcePanel = new JPanel(new BorderLayout());
      JLabel sourceLabel = new JLabel(STR_USE_DATA_SOURCE);
      sourcePanel.add(sourceLabel, NL_WEST);

      sources = new JComboBox();
      if (dataSources != null) {
        for (DataSource source : dataSources) {
          sources.addItem(source);
        }
      }

      // Changing the selection makes every InputControl re-read the column names of the newly
      // chosen source.
      sources.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          updateInputControls();
        }
      });

      sources.setSelectedItem(getDataSourceFromTest());
      // If the test names no source, or one that is not listed, the first source is selected, so a
      // picker that exists always has a selection.
      if (sources.getSelectedIndex() == -1) {
        sources.setSelectedIndex(0);
      }
      sourcePanel.add(sources, NL_CENTER);

      mainC.gridy++;
      mainC.gridwidth = GridBagConstraints.REMAINDER;
      mainBag.setConstraints(sourcePanel, mainC);
      main.add(sourcePanel);
      mainC.gridwidth = 1;
    }

    inputPanel = new JPanel();
    inputBag = new GridBagLayout();
    LayoutManager layout2 = null;
    int size;
    if (form != null) {
      size = form.getElements().size();
    } else {
      size = sig.getElements().size();
    }
    if (size <= 512) {
      layout2 = inputBag;
    } else {
      // Large forms use an adaptable grid instead of the GridBagLayout.
      layout2 = new AdaptableGridLayout(0, 2);
    }
    inputPanel.setLayout(layout2);
    inputPanel.setBorder(new TitledBorder(null, STR_CONFIGURE_FORM_INPUTS, TitledBorder.LEFT, TitledBorder.TOP));

    // Labels go in column 0 with no horizontal weight; setControl widens the constraints for the
    // control in column 1 and then restores them.
    inputC = new GridBagConstraints();
    inputC.insets.left = 2;
    inputC.insets.right = 2;
    inputC.insets.top = 2;
    inputC.insets.bottom = 2;
    inputC.gridx = 0;
    inputC.gridy = 0;
    inputC.fill = GridBagConstraints.HORIZONTAL;
    inputC.weightx = 0.0;
    inputC.anchor = GridBagConstraints.NORTHWEST;

    mainC.gridy++;
    mainC.gridwidth = GridBagConstraints.REMAINDER;
    mainBag.setConstraints(inputPanel, mainC);
    main.add(inputPanel);

    // The implied submit option is always first in submits and carries no input; it is the
    // fallback selection when nothing else is chosen.
    SubmitInfo implied = new SubmitInfo(new JRadioButton(STR_IMPLIED_SUBMIT));
    submits.addElement(implied);
    Iterator<Input> it;
    if (form != null) {
      it = form.getElements().iterator();
    } else {
      it = sig.getElements().iterator();
    }
    rawIndex = 0;
    while (it.hasNext()) {
      Input input = it.next();
      // accept dispatches to the visit method for the element's type, which appends to controls,
      // inputs and submits.
      input.accept(this); // InputVisitor interface
      ++rawIndex;
    }

    // For a script test, an option for its event and script is added and selected. Every option is
    // then disabled and all others deselected, so the script stays the only choice.
    if (rawTest instanceof MonkeyScriptTest) {
      MonkeyScriptTest mst = (MonkeyScriptTest)rawTest;
      String key = mst.getEvent();
      String value = mst.getScript();
      value = FormTestUtil.cleanScriptString(value);
      String label = WebtoolConstants.get("javascript.compound", key, value);
      SubmitInfo obj = new SubmitInfo(new JRadioButton(label), null, key, value);

      submits.addElement(obj);
      obj.getComponent().setSelected(true);

      // Disable all options, leaving only the script option selected
      for (int i = 0; i < submits.size(); ++i) {
	final SubmitInfo si = submits.elementAt(i);
	final JRadioButton rb = si.getComponent();
	// The last entry is the script option added just above, so it keeps its selection.
	if (i < submits.size() - 1) {
	  rb.setSelected(false);
	}
	rb.setEnabled(false);
      }
    }

    // Defaults to processing onsubmit when there is no tester, as with an unknown test name.
    boolean process = true;
    if (tester != null) {
      process = tester.getProcessOnSubmit();
    }

    processBox = new JCheckBox(STR_PROCESS_ONSUBMIT, process);
    // The checkbox is disabled when the form has no onsubmit handler; without a form it stays
    // enabled.
    if (form != null) {
      String onsubmit = form.onSubmit();
      if (onsubmit == null || onsubmit.length() == 0) {
        processBox.setEnabled(false);
      }
    }
    mainC.gridy++;
    mainBag.setConstraints(processBox, mainC);
    main.add(processBox);

    // submits already holds the implied option, so this block always runs.
    if (submits.size() > 0) {
      JPanel p = new JPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
      p.setBorder(new TitledBorder(null, STR_CHOOSE_FORM_SUBMISSION, TitledBorder.LEFT, TitledBorder.TOP));

      ButtonGroup group = new ButtonGroup();
      boolean isSelected = false;
      JRadioButton recommended = null;

      // A recommendation is looked for only when no test exists yet (no raw test and a negative
      // index); it is the first plain submit-button option, skipping JavaScript options, which
      // carry an event.
      for (SubmitInfo info : submits) {
        if (info.getComponent().isSelected()) {
          isSelected = true;
        } else if (recommended == null && rawTest == null && test < 0 && info.getEvent() == null) {
          if (info.getInput() instanceof InputSubmit) {
            recommended = info.getComponent();
          } else if (info.getInput() instanceof InputImage) {
            // choose the first image?
          }
        }
        p.add(info.getComponent());
        group.add(info.getComponent());
      }

      // Without a stored choice, the recommended button wins, else the implied submit. For
      // example, a new test on a form with two submit buttons and nothing selected gets the first
      // button.
      if (!isSelected) {
        if (recommended != null) {
          recommended.setSelected(true);
        } else {
          submits.elementAt(0).getComponent().setSelected(true);
        }
      }

      mainC.gridwidth = GridBagConstraints.REMAINDER;
      mainC.weightx = 1.0;
      mainC.gridy++;
      mainBag.setConstraints(p, mainC);
      main.add(p);
      mainC.gridwidth = 1;
      mainC.weightx = 0.0;

      // Dummy control for group rendition
      controls.addElement(group);
      inputs.addElement(null);
      addJSControl(null);
    }

    enabler.initialize();
  }

  /**
   * Pushes the selected data source to each InputControl; entries of other kinds, such as null or
   * the ButtonGroup, are skipped.
   */
  private void updateInputControls() {
    for (Object control : controls) {
      if (control instanceof InputControl) {
        ((InputControl)control).updateColumnNames(getDataSource());
      }
    }
  }

	/**
   * Looks up data source name at profile or form level.
   * @return the test's data source or null.
   */
	private DataSource getDataSourceFromTest() {
    // The raw test's data source name takes precedence; otherwise the FormTest's name is used, and
    // without either the name stays null.
    String name = null;
    if (rawTest != null) {
      name = rawTest.getDataSourceName();
    } else {
      FormTest ft = getTest();
      if (ft != null) {
        name = ft.getDataSourceName();
      }
    }

    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    return project.getDataSource(name);
	}

  /**
   * Checks whether data source exists or not. 
   * 
   * @return true if data source exists, false otherwise.
   * 
   */
  public boolean testExistsWithDataSource() {
    // Reports the data source stored on the test, not the one selected in the picker.
    if (getDataSourceFromTest() != null) {
      return true;
    }
    return false;
  }

	/**
   * @return data source to use or null if not to use any.
   */
  private DataSource getDataSource() {
  	// Returns null when there is no picker or the selection is not a DataSource.
  	if (sources != null) {
  		Object source = sources.getSelectedItem();
  		if (source instanceof DataSource) {
  			return (DataSource)source;
  		}
  	}
  	
  	return null;
	}

  /**
   * Lists the selected source's columns followed by the browser item's virtual columns; the flag
   * asks for the virtual columns of a raw MonkeyTest. For example, source columns a and b plus
   * virtual column c give [a, b, c].
   */
  protected Vector<String> getColumnNames() {
    Vector<String> ret = new Vector<String>();
    
    DataSource source = getDataSource();
    if (source != null) {
      ret.addAll(source.getColumnNames());
    }
    
    if (browser != null) {
      ret.addAll(browser.getVirtualColumnNames(rawTest != null));
    }

    return ret;
  }

  // Applyable interface
  @Override
  public void apply() {
    apply(true);
  }

  /**
   * Only replaces the signature used by createTest and getTestValue; the UI is not rebuilt.
   */
  public void setForm(FormSignature sig) {
    this.sig = sig;
  }

  /**
   * Hands the signature elements, the matching controls and inputs, and the submission options to
   * MonkeyInputVisitor, which builds the test; sig must be set.
   */
  public MonkeyTest createTest(MonkeyProfile profile) {
    MonkeyInputVisitor miv = new MonkeyInputVisitor(profile);
    return miv.createTestCase(sig.getElements().iterator(), controls.iterator(),
      inputs.iterator(), submits, getDataSource());
  }

  /**
   * Runs the same name checks as apply without changing anything: an empty name fails, and a
   * changed name must pass nameIsOk on the form or the browser item. verbose controls whether a
   * message is shown; without a name field the result is true.
   */
  public boolean isOk(boolean verbose) {
    String n = testName;
    if (name != null) {
      n = name.getText();
      if (n.length() == 0) {
        if (verbose) {
          // name can't be empty
          AppLogger.showMessage(STR_NO_NAME, 0);
        }
        return false;
      }

      if (form != null) {
        // An unchanged name needs no uniqueness check, since it would otherwise clash with itself.
        String old = form.getTestName(test);
        if (!old.equals(n)) {
          if (browser != null) {
            AppLogger.firewall(""); // should never happen
          }
          if (!form.nameIsOk(n)) {
            if (verbose) {
              AppLogger.showMessage(STR_NAME_NOT_UNIQUE, 0);
            }
            return false;
          }
        }
      } else if (browser != null) {
        String old = browser.getTestName();
        if (!Util.equals(old, n)) {
          if (!browser.nameIsOk(n)) {
            if (verbose) {
              // name is used elsewhere
              AppLogger.showMessage(STR_NAME_NOT_UNIQUE, 0);
            }
            return false;
          }
        }
      } else {
        AppLogger.firewall("");
      }
    }

    return true;
  }

  /**
   * The name is handled first, so a failed rename returns false before any value is written. After
   * that every control is written back and the result is true.
   */
  public boolean apply(boolean verbose) {
    if (readOnly) {
      return false;
    }

    String n = testName;
    if (name != null) {
      n = name.getText();
      if (n.length() == 0) {
        if (verbose) {
          // name can't be empty
          AppLogger.showMessage(STR_NO_NAME, 0);
        }
        return false;
      }

      if (form != null) {
        String old = form.getTestName(test);
        if (!old.equals(n)) {
          if (browser != null) {
            AppLogger.firewall(""); // should never happen
          }
          // rename both checks uniqueness and applies the new name; false means the name is taken
          // and nothing else is written.
          if (!form.rename(form.getFormTest(test), n)) {
            if (verbose) {
              AppLogger.showMessage(STR_NAME_NOT_UNIQUE, 0);
            }
            return false;
          }
        }
      } else if (browser != null) {
        String old = browser.getTestName();
        if (!Util.equals(old, n)) {
          if (!browser.nameIsOk(n)) {
            if (verbose) {
              // name is used elsewhere
              AppLogger.showMessage(STR_NAME_NOT_UNIQUE, 0);
            }
            return false;
          }
          // In path context the new name is stored only after nameIsOk accepts it.
          browser.setTestName(n);
        }
      } else {
        AppLogger.firewall("");
      }
    }

    // The raw test is emptied so the loop below rebuilds its values from scratch, since the loop
    // only adds.
    if (rawTest != null) {
      rawTest.clear();
    }

    // The two iterators advance together, which relies on every construction step adding to
    // controls and inputs as a pair.
    Iterator<Object> controlIt = controls.iterator();
    Iterator<Input> inputIt = inputs.iterator();
    boolean parameterized = false;
    int index = 0;
    while (controlIt.hasNext()) {
    	Object control = controlIt.next();
      Input input = inputIt.next();
      // A null input marks the ButtonGroup entry, which is the last one, so the submission choices
      // are stored after all element values.
      if (input == null) {
        if (rawTest == null) {
          FormTest ft = getTest();
          if (ft != null) {
            // The stored script is cleared first so that only a selected scripted option sets it
            // again.
            ft.clearScript();
          }
        }

        Iterator<SubmitInfo> it = submits.iterator();
        while (it.hasNext()) {
          SubmitInfo data = it.next();
          Input dataInput = data.getInput();
          JRadioButton rb = data.getComponent();
          if (data.isScripted()) {
            if (rb.isSelected()) {
              String event = data.getEvent();
              String script = data.getScript();
              if (rawTest == null) {
                FormTest ft = getTest();
                if (ft != null) {
                  ft.setScript(dataInput, event, script);
                }
              }
            }
          } else if (dataInput instanceof InputSubmit) {
            // In raw mode only the selected submit button is added as a value. In FormTest mode
            // every button's selection state is written, so deselected buttons are cleared.
            if (rawTest != null) {
              if (rb.isSelected()) {
                FormMultiValue testValue = ((InputSubmit)dataInput).createTest(true);
                rawTest.add(new InputTestValue(dataInput, testValue));
              }
            } else {
              // Always stuff value
              ((InputSubmit)dataInput).setSelected(test, rb.isSelected());
            }
          } else if (dataInput instanceof InputImage) {
            if (rb.isSelected()) {
              InputImage image = (InputImage)dataInput;
              // Default click coordinates used when an image is chosen without stored coordinates.
              int[] values = new int[] {1,1};
              if (rawTest != null) {
                // In raw mode the fixed {1,1} value is added only when the test holds no value for
                // this image yet; an existing value is left in place.
                FormMultiValue value = rawTest.getValue(sig, image);
                if (value == null) {
                  FormMultiValue testValue = image.createFixedTest(
                    image.createTest(values) );
                  rawTest.add(new InputTestValue(dataInput, testValue));
                }
              } else {
                // Never wipe out previous value!
                int[] pairValue = image.getPairValue(test);
                // Stored coordinates in the FormTest are kept; {1,1} is written only when none
                // exist.
                if (pairValue == null) {
                  // We want tuple.
                  image.setPairValue(test, values);
                }
              }
            } else if (rawTest == null) {
              // An unselected image gets an empty value; because this entry is processed after the
              // element controls, it replaces the value the image control wrote earlier in the
              // same pass.
              dataInput.setValue(test, new EmptyTestValue());
            }
          } else if (dataInput == null) {
            // Implied submit, nothing to store
            rb.isSelected();
          } else {
            AppLogger.firewall("Should be unreachable");
          }
        }

      } else if (input instanceof InputCheckBox
          || input instanceof InputFile
          || input instanceof InputHidden
          || input instanceof InputImage
          || input instanceof InputPassword
          || input instanceof InputRadio
          || input instanceof InputText
          || input instanceof Select
          || input instanceof TextArea) {
        // The control builds the value from its current UI state; parameterized turns true if any
        // value reports isParameterized.
        FormMultiValue mv = ((InputControl)control).createFormMultiValue();
        parameterized |= mv.isParameterized();
        if (rawTest != null) {
          rawTest.add(new InputTestValue(input, mv));
        } else {
          input.setValue(test, mv);
        }
      } else if (input instanceof InputButton
          || input instanceof InputSubmit) {
        // Fall through, but do not create test as buttons are ignored
      } else {
        AppLogger.firewall(NL_UNEXPECTED_TYPE + Util.debugString(input));
      }
      ++index;
    }
    String name = null;
    // The data source name is saved only when some value is parameterized and a source is
    // selected; otherwise null is stored, clearing any earlier name.
    if (parameterized) {
      DataSource source = getDataSource();
      if (source != null) {
        name = source.getName();
      }
    }

    // The action value and onsubmit flag go to whichever test is being edited; in FormTest mode
    // nothing is written when getTest returns null.
    if (rawTest != null) {
      rawTest.setDataSourceName(name);
      rawTest.setActionValue(actionField.createValue());
      rawTest.setProcessOnSubmit(processBox.isSelected());

    } else {
      FormTest ft = getTest();
      if (ft != null) {
        ft.setDataSourceName(name);
        ft.setActionValue(actionField.createValue());
        ft.setProcessOnSubmit(processBox.isSelected());
      }
    }

    if (didUpdate) {
      AuxFormTest aft = browser.getAuxFormTest();
      if (aft == null) {
        AppLogger.firewall("");
      } else {
        aft.update(sig, rawTest);
      }
    }

    // The layout helpers are released, so setControl must not run after apply.
    inputBag = null;
    inputC = null;
    return true;
  }

  /**
   * Adds a new row with a label in column 0 and the control in column 1, then appends the control
   * and input as a pair and adds any JavaScript options for the input.
   */
  private void setControl(InputControl control) {
    Input input = control.getInput();
    inputC.gridy++;
    final JLabel label = new JLabel(input.getDisplayName()) {
      @Override
      public Dimension getPreferredSize() {
        // Match the height of a combo box
        final JComboBox box = new JComboBox(new String[] { NL_ABC });
        return new Dimension(super.getPreferredSize().width, box.getPreferredSize().height);
      }
    };

    inputBag.setConstraints(label, inputC);
    inputPanel.add(label);

    // The control spans the rest of the row and takes the extra width; the values are reset
    // afterwards for the next label.
    inputC.gridx = inputC.gridx + 1;
    inputC.gridwidth = GridBagConstraints.REMAINDER;
    inputC.weightx = 1.0;
    inputBag.setConstraints(control, inputC);
    inputPanel.add(control);

    controls.addElement(control);
    inputC.gridwidth = 1;
    inputC.weightx = 0.0;
    inputC.gridx = 0;

    inputs.addElement(input);
    addJSControl(input);
  }

  /**
   * Only a form, not a signature alone, supplies JavaScript handlers. Each handler becomes a radio
   * option labelled with the input name, event and cleaned script, and it is preselected when the
   * FormTest or raw test records that input and event as selected.
   */
  private void addJSControl(Input input) {
    if (form == null) {
      return;
    }
    Hashtable<String, String> js = Form.getJavaScript(input);
    if (js == null) {
      return;
    }

    FormTest ft = null;
    if (form != null && test >= 0) {
      ft = form.getFormTest(test);
    }

    String inputName = input.getDisplayName();
    for (Map.Entry<String, String> entry : js.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      value = FormTestUtil.cleanScriptString(value);

      String label = WebtoolConstants.get("javascript.compound2", inputName, key, value);
      SubmitInfo obj = new SubmitInfo(new JRadioButton(label), input, key, value);

      submits.addElement(obj);

      if (ft != null && ft.isSelected(input, key)) {
        obj.getComponent().setSelected(true);
      }
      if (rawTest != null && rawTest.isSelected(input, key)) {
        obj.getComponent().setSelected(true);
      }
    }
  }

  /**
   * Raw tests are looked up through the signature; otherwise the value stored for this input at
   * index test is returned.
   */
  public FormMultiValue getTestValue(Input input) {
    if (rawTest != null) {
      return rawTest.getValue(sig, input);
    } else {
      return input.getMultiValue(test);
    }
  }

  // InputVisitor interface
  @Override
  public void visit(InputCheckBox box) {
    // Each plain input gets the matching control seeded with its current test value.
    setControl(new InputCheckBoxControl(box, getTestValue(box), this));
  }

  @Override
  public void visit(InputFile file) {
    setControl(new InputFileControl(file, getTestValue(file), this));
  }

  @Override
  public void visit(InputHidden hidden) {
    setControl(new InputHiddenControl(hidden, getTestValue(hidden), this));
  }

  @Override
  public void visit(InputButton button) {
    // Buttons get a control without a test value, since apply stores nothing for them.
    setControl(new InputButtonControl(button, this));
  }

  @Override
  public void visit(InputImage image) {
    // Coordinates come from the FormTest at index test, or else from a raw ImageTestValue; empty,
    // default or missing values leave none.
    FormMultiValue value = getTestValue(image);
    TestValue testValue = null;
    if (value != null) {
      testValue = value.getSelectedTestValue();
    }

    String n = image.getDisplayName();
    JRadioButton rb = new JRadioButton(n);
    int[] pairValue = null;
    if (test >= 0) {
      pairValue = image.getPairValue(test);
    } else if (testValue instanceof ImageTestValue) {
      pairValue = ((ImageTestValue)testValue).getValues();
    } else if (testValue instanceof EmptyTestValue
            || testValue instanceof DefaultTestValue
            || testValue == null) {
      // skip
    } else {
      AppLogger.firewall(NL_UNEXPECTED + Util.debugString(testValue));
    }

    // Stored coordinates mean this image was the chosen submission, so its option starts selected.
    if (pairValue != null) {
      rb.setSelected(true);
    }

    // The option is added before setControl, so it precedes the image's own JavaScript options in
    // submits.
    submits.addElement(new SubmitInfo(rb, image, rawIndex));
    setControl(new InputImageControl(image, pairValue, getImageLabel(image, rb, pairValue), this));
  }

  @Override
  public void visit(InputPassword password) {
    setControl(new InputPasswordControl(password, getTestValue(password), this));
  }

  @Override
  public void visit(InputRadio radio) {
    setControl(new InputRadioControl(radio, getTestValue(radio), this));
  }

  @Override
  public void visit(InputSubmit submit) {
    // The selection is taken from the stored state in order: the FormTest flag, a boolean value,
    // the default-submit flag for a default value, or a string equal to the button's value.
    FormMultiValue mv = getTestValue(submit);
    TestValue testValue = null;
    if (mv != null) {
      testValue = mv.getSelectedTestValue();
    }

    String value = submit.getValue();
    // A missing button value is treated as an empty string, so the string comparison below always
    // has a value to compare.
    if (value == null) {
      value = "";
    }

    JRadioButton rb = new JRadioButton(submit.getDisplayName());
    if (test >= 0 && submit.isSelected(test)) {
      rb.setSelected(true);
    } else if (testValue instanceof BooleanTestValue) {
      rb.setSelected(((BooleanTestValue)testValue).booleanValue());
    } else if (testValue instanceof DefaultTestValue) {
      rb.setSelected(submit.isDefaultSubmit());
    } else if (testValue instanceof StringTestValue && testValue.toString().equals(value)) {
      rb.setSelected(true);
    } else if (testValue != null) {
      AppLogger.firewall(NL_UNEXPECTED + Util.debugString(testValue));
    }

    // A submit button gets no row and no control; the null control keeps controls and inputs the
    // same length, and no JavaScript options are added for it.
    submits.addElement(new SubmitInfo(rb, submit, rawIndex));
    inputs.addElement(submit);
    controls.addElement(null);
  }

  @Override
  public void visit(InputText text) {
    setControl(new InputTextControl(text, getTestValue(text), this));
  }

  @Override
  public void visit(Select select) {
    setControl(new SelectControl(select, getTestValue(select), this));
  }

  @Override
  public void visit(TextArea text) {
    setControl(new TextAreaControl(text, getTestValue(text), this));
  }

  /**
   * Returns a panel with the coordinate text and, when the image can be loaded, a clickable
   * preview that sets the coordinates. Only the text is shown when read-only, when the image has
   * no source, when there is no origin, or when loading fails.
   */
  JPanel getImageLabel(InputImage image, JRadioButton rb, int[] coords) {
    JPanel p = new JPanel();
    BoxLayout box = new BoxLayout(p, BoxLayout.Y_AXIS);
    p.setLayout(box);
    p.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    JLabel coordLabel = new JLabel();
    if (coords == null) {
      coordLabel.setText(NL_X_1_Y);
    } else {
      // For example, coords {12, 34} show as x=12, y=34 followed by padding spaces.
      coordLabel.setText(NL_X + coords[0] + NL_Y + coords[1] + "       ");
    }
    p.add(coordLabel);

    String src = image.getImageSource();
    if (readOnly || src == null || origin == null) {
      return p;
    }

    try {
      WebItem wi = null;
      // When arguments are present, the source is split there: the part before becomes the static
      // item, and the rest is looked up as a script item under it, created and added when missing.
      int idx = SiteUtil.findURLArguments(origin, src);
      String arg = (idx == -1) ? null : src.substring(idx);
      if (idx != -1) {
        src = src.substring(0, idx);
      }

      try {
        SiteLookupResult slr = new SiteLookupResult(origin.getSite());
        slr.createIfNecessary(origin.getItem(), origin.getItem(), src, arg != null);
        StaticItem si = slr.getItem();
        if (arg == null) {
          wi = si;
        } else {
          ScriptItem script = si.lookupScript(arg);
          if (script == null) {
            script = new ScriptItem(si, arg);
            si.addScriptItem(script);
          }
          wi = script;
        }
      } catch (InterruptedException ie) {
        // On interruption the flag is restored and wi stays null, so the image is read directly
        // from the source URL instead.
        Thread.currentThread().interrupt();
      }

      InputStream in = null;
      InputStreamConnection isc = null;
      ImageIcon anIcon = null;
      ByteArrayOutputStream out = null;
      try {
        // Without a site item the source is opened as a URL, and a null stream leaves only the
        // text label.
        if (wi == null) {
          in = URLUtil.openStream(new URL(src));
          if (in == null) {
            return p;
          }
        } else {
          isc = wi.open();
          in = new BufferedInputStream(isc.getStream());
        }

        out = new ByteArrayOutputStream();
        int b;
        // The whole image is read into memory one byte at a time before ImageIcon decodes it.
        while (true) {
          b = in.read();
          if (b == -1) {
            break;
          }
          out.write(b);
        }

        byte[] imageData = out.toByteArray();
        anIcon = new ImageIcon(imageData);

      } catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        return p;
      } catch (IOException ioe) {
        AppLogger.logException(ioe);
        return p;
      } finally {
        // The streams and the connection are closed on every path, including the early returns
        // above.
        FileUtil.close(out);
        FileUtil.close(in);
        try {
          if (isc != null) {
            isc.close();
          }
        } catch (InterruptedException ie) {
          // no luck
          Thread.currentThread().interrupt();
        }
      }

      if (anIcon == null) {
        return p;
      }

      // Final as we need to refer to label from event handler
      final ImageLabel imageLabel = new ImageLabel(rb, coordLabel);
      // The marker starts at the stored coordinates or at {1,1}, the same default apply stores.
      if (coords == null) {
        imageLabel.X = 1;
        imageLabel.Y = 1;
      } else {
        imageLabel.X = coords[0];
        imageLabel.Y = coords[1];
      }

      // When both declared dimensions are positive, they are recorded as the actual size and the
      // icon is scaled to them. For example, a 200x100 image declared as 100x50 is shown at
      // 100x50, and clicks are measured in that space.
      int w2 = image.getImageWidth();
      int h2 = image.getImageHeight();
      if (w2 > 0 && h2 > 0) {
        image.setActualWidth(w2);
        image.setActualHeight(h2);
      }

      if (w2 > 0 && h2 > 0 && (w2 != anIcon.getIconWidth() || h2 != anIcon.getIconHeight())) {
        anIcon = new ImageIcon(anIcon.getImage().getScaledInstance(w2, h2, Image.SCALE_FAST));
      }
      final ImageIcon icon = anIcon;
      imageLabel.setIcon(anIcon);
      // Dragging moves the marker only while the pointer is inside the scaled icon; points outside
      // are ignored, so the last valid point stays.
      imageLabel.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseDragged(MouseEvent e) {
          int x = e.getX();
          int y = e.getY();

          if (x >= 0 && y >= 0 && x < icon.getIconWidth() &&  y < icon.getIconHeight()) {
            imageLabel.X = e.getX();
            imageLabel.Y = e.getY();
            imageLabel.repaint();
          }
        }
      });

      imageLabel.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          // Pressing on the image selects this image's submission option, and the ButtonGroup then
          // deselects the other options.
          rb.setSelected(true);
          int x = e.getX();
          int y = e.getY();

          if (x >= 0 && y >= 0 && x < icon.getIconWidth() &&  y < icon.getIconHeight()) {
            imageLabel.X = e.getX();
            imageLabel.Y = e.getY();
            imageLabel.repaint();
          }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
          // do not select, getImageLabel() is called too early anyway
        }
      });
      p.add(imageLabel);

      // The label is redrawn whenever its radio button changes state.
      rb.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          imageLabel.repaint();
        }
      });

    } catch (IOException ioe) {
      // IOExceptions raised outside the stream read are logged, and the text-only panel is
      // returned.
      AppLogger.logException(ioe);
    }

    return p;
  }

  Form getForm() {
    return form;
  }

  public void submit() {
    // Delegates the submission to the container passed to the constructor.
    container.submit();
  }

  /**
   * Returns null when no test index is known; a null form goes through AppLogger.firewall first.
   */
  FormTest getTest() {
    if (form == null) {
      AppLogger.firewall("");
      return null;
    } else if (test < 0) {
      return null;
    } else {
      return form.getFormTest(test);
    }
  }

  @Override
  public void lock() {
    // Acts on the components registered when enabler.initialize ran at the end of construction.
    enabler.setEnabled(false);
  }

  @Override
  public void unlock() {
    enabler.setEnabled(true);
  }

  /**
   * True only when the panel was built with a browser item, as in the path and MonkeyTest
   * constructors.
   */
  public boolean inPathContext() {
    if (browser != null) {
      return true;
    } else {
      return false;
    }
  }
}
