/*
 * Shows the tests of one form at a time in a Swing list, with a combo box to switch between the
 * forms passed in and buttons to add or view, delete, edit, import and export tests. Every handler
 * reads the shared fields currentForm and origin when it runs, so changing the combo box redirects
 * all buttons to the new form. After each change the list model is rebuilt from currentForm.
 * Button enabling follows three inputs: the form's allowTests and getFlagDontAddTests flags, the
 * current list selection, and the application lock. Import parses the chosen file on a SwingWorker
 * and refreshes the list when that worker finishes.
 */
package webtool.form.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.SwingWorker;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.form.Form;
import webtool.form.FormTest;
import webtool.form.FormTestReader;
import webtool.form.FormTester;
import webtool.path.PathItem;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebRoot;
import webtool.site.WebSite;

/**
 * This panel lists the tests of the selected form and allows choosing between the forms via a combo box.
 * 
 * 
 */
public class MultipleFormPanel extends JPanel implements Lockable {
  private static final String STR_FORM = WebtoolConstants.get("form3");

  private static final String STR_ADD = WebtoolConstants.get("add2");

  private static final String STR_VIEW = WebtoolConstants.get("view");

  private static final String STR_DELETE = WebtoolConstants.get("delete");

  private static final String STR_EDIT = WebtoolConstants.get("edit");

  private static final String STR_IMPORT = WebtoolConstants.get("import");

  private static final String STR_EXPORT = WebtoolConstants.get("export");

  private static final String STR_IMPORT_FORM_TEST = WebtoolConstants.get("import.form.test");

  private static final String STR_EXPORT_FORM_TEST = WebtoolConstants.get("export.form.test.as");
  private static final String STR_EXPORT_FORM_TEST2 = WebtoolConstants.get("export.form.test.as2");

  private static final String STR_COMMA_SEPARATED_VALUES = WebtoolConstants.get("comma.separated.values");

  private static final String STR_XML_FILES = WebtoolConstants.get("xml.files");

  private static final String STR_ERROR_IMPORTING_FILE = WebtoolConstants.get("error.importing.file");

  private static final String NL_MFPREFRESH = "MFPREFRESH";

  private static final String NL_WEST = "West";

  private static final String NL_CENTER = "Center";

  private static final String NL_NORTH = "North";

  private static final String NL_SOUTH = "South";

  private static final String NL_CSV = "csv";

  private static final String NL_XML = "xml";

  public static final String MFPREFRESH = NL_MFPREFRESH;

  /**
   * Item passed to the constructor; getOrigin returns it for every form.
   */
  WebItem defaultOrigin;

  /**
   * Item the add, edit and import actions work from; when it is null those actions return without
   * doing anything.
   */
  WebItem origin;

  /**
   * Form whose tests fill the list; handlers read it at click time rather than capturing it at
   * construction.
   */
  Form currentForm;

  /**
   * Holds FormTest objects themselves, not names, so the double-click and edit handlers cast
   * elements straight back to FormTest.
   */
  JList list;

  JButton add;

  JButton del;

  JButton edit;

  JButton importTest;

  JButton exportTest;

  /**
   * someForms must hold at least one form, since elementAt(0) throws on an empty vector; the first
   * form becomes current, matching the combo box's initial selection.
   */
  public MultipleFormPanel(final Window parent, final WebItem someItem, Vector<Form> someForms) {
    super(new BorderLayout());
    this.defaultOrigin = someItem;
    this.currentForm = (Form) someForms.elementAt(0);
    this.origin = getOrigin(currentForm);

    JPanel p = new JPanel(new BorderLayout());
    p.add(NL_WEST, new JLabel(STR_FORM));
    JComboBox box = new JComboBox(someForms);
    // The combo box reports the deselected item as well as the selected one; the deselected one is
    // currentForm, which switchTo ignores through its identity check.
    box.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        Form f = (Form)e.getItem();
        switchTo(f);
      }
    });
    p.add(NL_CENTER, box);
    add(NL_NORTH, p);
    list = new JList(getNameList(currentForm));
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        // Waits until the selection stops changing, so buttons are recomputed once per gesture.
        if (!event.getValueIsAdjusting()) {
          setButtonState();
        }
      }
    });
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // JList maps a point to the nearest row, returning -1 only when the list is empty, so a
          // double-click below the last row opens the last test.
          int loc = list.locationToIndex(e.getPoint());
          if (loc >= 0) {
            ListModel model = list.getModel();
            editTest((FormTest)model.getElementAt(loc));
          }
        }
      }
    });
    JScrollPane scroll = new JScrollPane(list);
    add(NL_CENTER, scroll);
    p = new JPanel();
    // Only the label and mnemonic depend on the HTTP connection; both variants share the handler
    // below.
    if (defaultOrigin.getSource().hasHTTPConnection()) {
      add = new JButton(STR_ADD);
      add.setMnemonic('a');
    } else {
      add = new JButton(STR_VIEW);
      add.setMnemonic('v');
    }
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean flagLimitExceeded = false;
        if (origin == null) {
          return;
        }
        // The lookup result starts at origin; a non-empty form action is resolved against the site
        // root, or against null when origin has no site.
        SiteLookupResult siteLookupResult = new SiteLookupResult(origin);
        try {
          String formAction = currentForm.getAction();
          if (formAction != null && formAction.length() > 0) {
            final WebSite site = origin.getSite();
            final WebRoot root = site != null ? site.getRoot() : null;
            siteLookupResult.lookup(origin, root, formAction);
          }
        } catch (MalformedURLException exception) {
          // A malformed action is only logged, and the handler goes on with whatever item the
          // result holds.
          AppLogger.logException(exception); // graceful continue
        }
        StaticItem staticItemTarget = siteLookupResult.getItem();
        // If the target item reports its script-item limit as reached, the limit message replaces
        // the add dialog.
        if (staticItemTarget != null && staticItemTarget.checkLimitOfScriptItems()) {
          flagLimitExceeded = true;
        }

        if (flagLimitExceeded) {
          AppLogger.showMessage(WebtoolConstants.get("cant.add.another.compound", String.valueOf(AppPreferenceProvider
              .getScanningPreferenceProvider().getTotalScriptItemsLimit())), JOptionPane.INFORMATION_MESSAGE);
        }
        else if (FormDialog.addNewTest(origin, currentForm) != null) {
          list.setModel(getNameList(currentForm));
        }
      }
    });
    // Add is enabled only if the form allows tests and its don't-add flag is clear; switchTo and
    // setEnabled apply the same rule.
    if (currentForm.getFlagDontAddTests()) {
      add.setEnabled(false);
    } else {
      add.setEnabled(currentForm.allowTests());
    }
    p.add(add);
    del = new JButton(STR_DELETE);
    del.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Walks from the highest index down, so each removal leaves the indices still to be
        // visited unchanged. With tests 0 to 4 and rows 1 and 3 selected, 3 goes first, then 1;
        // going upward would shift old 3 down to 2. List rows line up with form indices because
        // getNameList adds tests in form order.
        for (int i = currentForm.getNumTests() - 1; i >= 0; i--) {
          if (list.isSelectedIndex(i)) {
            currentForm.removeSingleTest(i);
          }
        }
        // The new model has no selection, so the buttons are recomputed to turn delete, edit and
        // export off.
        list.setModel(getNameList(currentForm));
        setButtonState();
      }
    }); 
    del.setEnabled(false);
    p.add(del);
    edit = new JButton(STR_EDIT);
    edit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (currentForm.allowTests()) {
          editTest((FormTest)list.getSelectedValue());
        }
      }
    });
    edit.setEnabled(false);
    p.add(edit);
    if (origin instanceof PathItem) {
      AppLogger.firewall("");
    }
    importTest = new JButton(STR_IMPORT);
    importTest.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        WebtoolPreferences pref = WebtoolApp.getWebtoolApp().getWebtoolPreferences();
        // The stored preference decides which filter the chooser preselects.
        int type = pref.getExportPreference();
        importFormTests(getFile(MultipleFormPanel.this, true, type));
      }
    });
    importTest.setEnabled(currentForm.allowTests());
    p.add(importTest);
    exportTest = new JButton(STR_EXPORT);
    exportTest.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Selected rows are used directly as form test indices.
        int[] ids = list.getSelectedIndices();
        if (ids == null || ids.length <= 0) {
          return;
        }
        Vector<FormTest> tests = new Vector<FormTest>();
        for (int i = 0; i < ids.length; i++) {
          tests.add(currentForm.getFormTest(ids[i]));
        }
        JDialog dlg;
        // A JDialog parent becomes the export dialog's owner; any other window gets the ownerless
        // constructor.
        if (parent instanceof JDialog) {
          //@formatter:off
          dlg = new ExportSelectionDialog((JDialog)parent, 
                                          currentForm, 
                                          tests);
          //@formatter:on
        } else {
          dlg = new ExportSelectionDialog(currentForm, tests);
        }
        dlg.setVisible(true);
      }
    });
    exportTest.setEnabled(false);
    p.add(exportTest);
    add(NL_SOUTH, p);
  }

  /** Type 1 selects CSV files, type 0 selects XML files. */
  static File getFile(Component parent, boolean open, int type) {
    // Any type other than 0 or 1 is logged and treated as XML.
    if (type != 1 && type != 0) {
      AppLogger.firewall("");
      type = 0;
    }
    JFileChooser fc = new StickyFileChooser();
    String title = null;
    // Opening always uses the import title; only saving picks a title by type.
    if (open) {
      title = STR_IMPORT_FORM_TEST;
    } else {
      switch (type) {
        case 1:
          title = STR_EXPORT_FORM_TEST;
          break;
        case 0:
          title = STR_EXPORT_FORM_TEST2;
          break;
      }
    }
    fc.setDialogTitle(title);
    FileFilter csv = new ExtensionFileFilter(NL_CSV, STR_COMMA_SEPARATED_VALUES);
    FileFilter xml = new ExtensionFileFilter(NL_XML, STR_XML_FILES);
    // Opening offers both filters, while saving offers only the one for the requested type; either
    // way the type's filter is preselected.
    if (open || type == 1) {
      fc.addChoosableFileFilter(csv);
    }
    if (open || type == 0) {
      fc.addChoosableFileFilter(xml);
    }
    switch (type) {
      case 1:
        fc.setFileFilter(csv);
        break;
      case 0:
        fc.setFileFilter(xml);
        break;
    }
    int ret;
    if (open) {
      ret = fc.showOpenDialog(parent);
    } else {
      ret = fc.showSaveDialog(parent);
    }
    if (ret == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      // The filter left selected on open becomes the new preference, CSV as 1 and XML as 0; any
      // other filter leaves it as it was.
      if (open) {
        FileFilter ff = fc.getFileFilter();
        WebtoolPreferences pref = WebtoolApp.getWebtoolApp().getWebtoolPreferences();
        if (ff == csv) {
          pref.setExportPreference(1);
        } else if (ff == xml) {
          pref.setExportPreference(0);
        }
      } else {
        // When saving, the type's extension is added to the chosen file if it is missing.
        switch (type) {
          case 0:
            file = FileUtil.addMissingExtension(file, NL_XML, false);
            break;
          case 1:
            file = FileUtil.addMissingExtension(file, NL_CSV, true);
            break;
        }
      }
      return file;
    } else {
      // Cancel or error yields null, which importFormTests treats as nothing to do.
      return null;
    }
  }

  void importFormTests(final File file) {
    if (file == null) {
      return;
    }
    // The progress dialog is built first; the worker attaches itself to it once construct starts.
    final TestImportProgressDialog tipd = new TestImportProgressDialog(file.getName());
    final SwingWorker worker = new SwingWorker() {
      public Object construct() {
        tipd.attachWorker(this);
        if (origin == null) {
          return null;
        }
        FormTestReader ftr = new FormTestReader(origin.getProject(), null, origin, currentForm);
        Vector<FormTester> tests = null;
        try {
          tests = ftr.parse(file);
        } catch (IOException ioe) {
          // An exception without a message gets the generic text; otherwise its message goes into
          // the compound text.
          if (ioe.getMessage() == null) {
            AppLogger.showMessage(STR_ERROR_IMPORTING_FILE, JOptionPane.ERROR_MESSAGE);
          } else {
            AppLogger.showMessage(WebtoolConstants.get("error.importing.file.compound", ioe.getMessage()),
                JOptionPane.ERROR_MESSAGE);
          }
        }
        // construct returns null on every path, so nothing reads its result.
        if (tests == null) {
          return null;
        }
        return null;
      }

      public void finished() {
        // Rebuilds the list from currentForm, so it shows the form's tests after the import
        // attempt, then closes the progress dialog.
        list.setModel(getNameList(currentForm));
        tipd.close();
      }
    };
    worker.start();
  }

  private void switchTo(final Form f) {
    // Identity comparison makes a repeated event for the same form a no-op.
    if (f != currentForm) {
      currentForm = f;
      origin = getOrigin(currentForm);
      list.setModel(getNameList(f));
      // While the application is locked the buttons stay off; unlocking goes through setEnabled,
      // which recomputes them.
      if (!App.isAppLocked()) {
        // The fresh model has no selection, so delete and edit start disabled.
        del.setEnabled(false);
        edit.setEnabled(false);
        add.setEnabled(!currentForm.getFlagDontAddTests() && currentForm.allowTests());
        importTest.setEnabled(currentForm.allowTests());
      }
    }
  }

  /**
   * Delete needs one or more selected rows; export also needs allowTests; edit needs exactly one
   * row plus allowTests. With two rows selected in a form allowing tests, delete and export turn
   * on and edit turns off.
   */
  void setButtonState() {
    int[] items = list.getSelectedIndices();
    if (items.length > 0) {
      del.setEnabled(true);
      exportTest.setEnabled(currentForm.allowTests());
    } else {
      del.setEnabled(false);
      exportTest.setEnabled(false);
    }
    if (items.length == 1) {
      edit.setEnabled(currentForm.allowTests());
    } else {
      edit.setEnabled(false);
    }
  }

  /**
   * Builds a new model on each call, so installing it drops the list's current selection.
   */
  DefaultListModel getNameList(final Form f) {
    DefaultListModel dlm = new DefaultListModel();
    for (int i = 0; i < f.getNumTests(); i++) {
      dlm.addElement(f.getFormTest(i));
    }
    return dlm;
  }

  public void cleanup() {
  }

  public void apply() {
  }

  /**
   * Ignores its argument and returns defaultOrigin for every form.
   */
  private WebItem getOrigin(Form form) {
    return this.defaultOrigin;
  }

  void refresh() {
    // Selection is cleared before the model swap, so no stale indices remain selected.
    list.clearSelection();
    list.setModel(getNameList(currentForm));
  }

  void editTest(final FormTest test) {
    // Without an origin the dialog is not shown.
    if (this.origin == null) {
      return;
    }
    final Console console = App.getAppConsole();
    // The dialog is owned by the application console and opened on the given test and its name.
    FormDialog fd = new FormDialog(console, null, null, origin, currentForm, test
        .getName(), test, 3);
    fd.setVisible(true);
    // The list keeps its model and is only revalidated after OK; cancel changes nothing.
    if (fd.isOk()) {
      list.revalidate();
    }
  }

  /**
   * Lock and unlock both route through setEnabled so one rule set governs every button.
   */
  public void lock() {
    setEnabled(false);
  }
  
  public void unlock() {
    setEnabled(true);
  }
  
  /**
   * Enabling recomputes each button from the form flags and the selection instead of switching
   * everything on; disabling turns all five buttons and the list off.
   */
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    list.setEnabled(b);
    if (b) {
      add.setEnabled(!currentForm.getFlagDontAddTests() && currentForm.allowTests());
      importTest.setEnabled(currentForm.allowTests());
      setButtonState();
    } else {
      add.setEnabled(b);
      importTest.setEnabled(b);
      del.setEnabled(b);
      edit.setEnabled(b);
      exportTest.setEnabled(b);
    }
  }

}
