/*
 * Asks how an automatic fix should be applied, then applies it to one error or to all related
 * ones. quickFix fixes at once when there is at most one related error, and otherwise opens the
 * dialog. The constructor first confirms that a complete text edit may be overridden. It then
 * builds only the sections the AutoFixOptions ask for: link style, a replacement URL with a test,
 * and local versus global scope. ok writes the choices into the shared options and runs the fixes,
 * while testURL and testFile only report in the display field.
 */
package webtool.errview;

import com.ellelia.gui.DisplayField;
import com.ellelia.gui.ModalDialog;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.textedit.TextEditManager;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.TargetLocation;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebSite;

/**
 * The AutoFixDialog gives the user options when AutoFixing an error
 */
public class AutoFixDialog extends ModalDialog {

  private static final String STR_ADDING_FIX_WILL = WebtoolConstants.get("adding.this.fix.will");
  private static final String STR_DO_YOU_WANT = WebtoolConstants.get("do.you.want.to16");

  private static final String STR_CONFLICT_WITH_EDITS = WebtoolConstants.get("conflict.with.edits");

  /** use relative links */
  private static final String STR_USE_RELATIVE_LINKS = WebtoolConstants.get("use.relative.links");
  /** use absolute links */
  private static final String STR_USE_ABSOLUTE_LINKS = WebtoolConstants.get("use.absolute.links");
  /** How to insert links */
  private static final String STR_HOW_INSERT_LINKS = WebtoolConstants.get("how.to.insert.links");

  private static final String STR_TEST = WebtoolConstants.get("test2");
  /** Repair URL */
  private static final String STR_REPAIR_URL = WebtoolConstants.get("repair.url");

  private static final String STR_LOCAL_JUST_OCCURRENCE = WebtoolConstants.get("local.just.this.occurrence");
  private static final String STR_GLOBAL_ALL_ERRORS = WebtoolConstants.get("global.all.errors.like");

  /** Fix locally or globally */
  private static final String STR_FIX_LOCALLY_GLOBALLY = WebtoolConstants.get("fix.locally.or.globally");

  /** OK */
  private static final String STR_OK = WebtoolConstants.get("ok");
  /** Cancel */
  private static final String STR_CANCEL = WebtoolConstants.get("cancel");

  private static final String STR_FILE_DOES_NOT = WebtoolConstants.get("file.does.not.exist3");

  private static final String STR_TESTS_OK = WebtoolConstants.get("tests.ok");

  private static final String STR_REMOTE_FILE_URL = WebtoolConstants.get("remote.file.url.not");

  private static final String STR_URL_OUTSIDE_CURRENTLY = WebtoolConstants.get("this.url.is.outside");

  private static final String STR_UNABLE_FIND_PAGE = WebtoolConstants.get("unable.to.find.page");
  /** No such URL */
  private static final String STR_NO_SUCH_URL = WebtoolConstants.get("no.such.url");
  private static final String STR_INTERRUPTED = WebtoolConstants.get("interrupted");

  private static final String STR_MALFORMED_URL2 = WebtoolConstants.get("malformed.url3");

  /**
   * Unlocalized literals: the dialog title, BorderLayout position names, a host name and an HTTP
   * header name.
   */
  private static final String NL_AUTO_FIX = "AutoFix";
  private static final String NL_NORTH = "North";
  private static final String NL_URL = "URL";
  private static final String NL_CENTER = "Center";
  private static final String NL_WEST = "West";
  private static final String NL_SOUTH = "South";
  private static final String NL_LOCALHOST = "localhost";
  private static final String NL_FILE = "file";
  private static final String NL_USER_AGENT = "User-Agent";
  /** Main application */
  WebtoolApp app;

  /** Current error context */
  ErrorContext error;

  /** Current fix options */
  AutoFixOptions options;

  /** Other related errors */
  Vector relatedErrors;

  /**
   * Created with absolute only when the fix target has an HTTP connection; otherwise null, so ok()
   * leaves the options' link style unset.
   */
  private JRadioButton relative;

  private JRadioButton absolute;

  private JRadioButton single;

  private JRadioButton all;

  private TextFieldPanel newURL;

  private DisplayField testDisplay;

  DefaultListModel model;

  JList list;

  /**
   * Quickfixes the specified error if possible.
   */
  public static void quickFix(ErrorContext error, AutoFixOptions options) {
    // Unfixable errors are ignored without a message.
    if (!error.isFixable()) { return; }

    Vector v = error.getErrorView().getRelatedErrors(error);
    // The related list is handed on so the constructor need not fetch it again; with one entry or
    // none, the fix runs immediately with the given options.
    if (v.size() > 1) {
      new AutoFixDialog(error, options, v);
    }
    else {
      error.fix(options);
    }
  }

  public AutoFixDialog(ErrorContext error, AutoFixOptions options) {
    this(error, options, null);
  }

  /**
   * This method asks the user whether the fix may be inserted when a complete edit is in use.
   *
   * @return boolean True if the fix can be accepted for insert by the user.
   */
  private boolean canClearCompleteEdits() {
    // Only a StaticItem whose "textedits" manager holds edits and uses a complete edit prompts;
    // every other case keeps the OK_OPTION default. Cancel or closing the prompt gives another
    // value, so false.
    Object o = error.getSpecific();
    int response = JOptionPane.OK_OPTION;

    if (o instanceof StaticItem) {
      // Check for existing complete edit.
      StaticItem item = (StaticItem) o;
      TextEditManager tem = (TextEditManager) item.getData("textedits");
      if (tem != null && tem.size() > 0 && tem.isUsingCompleteEdit()) {
        // Complete edit exist, ask user if they want to go ahead with insert of the new fix.
        response = JOptionPane.showConfirmDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole(),
            STR_ADDING_FIX_WILL + "\n" + STR_DO_YOU_WANT, STR_CONFLICT_WITH_EDITS, JOptionPane.OK_CANCEL_OPTION);
      }
    }
    return response == JOptionPane.OK_OPTION;
  }

  private void ok() {
    // The choice is saved as a preference, which sets next time's default, and in the options used
    // by the fix.
    if (relative != null) {
      boolean rel = true;
      if (relative.isSelected()) {
        app.getWebtoolPreferences().setPreferRelativeLinks(true);
      }
      else {
        rel = false;
        app.getWebtoolPreferences().setPreferRelativeLinks(false);
      }
      options.setRelative(rel);
    }
    if (newURL != null) {
      options.setNewURL(newURL.getText());
    }

    // if for all errors, walk list providing overrides
    if (!single.isSelected()) {
      Enumeration e2 = relatedErrors.elements();
      while (e2.hasMoreElements()) {
        ErrorContext err = (ErrorContext) e2.nextElement();
        err.fix(options);
      }
    }
    else {
      // do just the one
      error.fix(options);
    }

    close();
  }

  public AutoFixDialog(ErrorContext anError, AutoFixOptions someOptions, Vector vIn) {
    super(NL_AUTO_FIX, "fixerro.htm");

    error = anError;
    options = someOptions;
    app = WebtoolApp.getWebtoolApp();

    // if no complete edit is present, or it is present check user really wants to insert the fix.
    if (!canClearCompleteEdits()) {
      close(); // close the dialog without applying the fix.
      return;
    }
    ActionListener okAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    // The two-argument constructor passes null, so the related errors are looked up here.
    if (vIn == null) {
      vIn = error.getErrorView().getRelatedErrors(error);
    }
    relatedErrors = vIn;

    if (options.askRelative()) {
      // ask if should do relative or absolute
      Object o = options.getFix();
      // In every case except an HTTP-reachable StaticItem fix, the preference is set to relative
      // and no link-style choice appears.
      if (o instanceof StaticItem && ((StaticItem) o).getLocation(6).hasHTTPConnection()) {
        relative = new JRadioButton(STR_USE_RELATIVE_LINKS);
        relative.setMnemonic('R');
        absolute = new JRadioButton(STR_USE_ABSOLUTE_LINKS);
        absolute.setMnemonic('A');
        if (app.getWebtoolPreferences().getPreferRelativeLinks()) {
          relative.setSelected(true);
        }
        else {
          absolute.setSelected(true);
        }
        ButtonGroup group1 = new ButtonGroup();
        group1.add(relative);
        group1.add(absolute);

        JPanel p = new JPanel(new GridLayout(0, 1));
        p.add(relative);
        p.add(absolute);
        // put a tad of space around the JPanel
        Border border = new CompoundBorder(new TitledBorder(null, STR_HOW_INSERT_LINKS, TitledBorder.LEFT,
            TitledBorder.TOP), new EmptyBorder(2, 5, 5, 5));
        p.setBorder(border);
        getContentPane().add(NL_NORTH, p);
      }
      else {
        // otherwise prefer relative links
        app.getWebtoolPreferences().setPreferRelativeLinks(true);
      }
    }
    else {
      // Clearing relative makes ok() skip link style when the options do not ask for it.
      relative = null;
    }
    if (options.askURL()) {
      // ask for alternate or new URL
      // at the same time verify that it will work
      ActionListener testAction = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          testURL();
        }
      };

      JPanel p = new JPanel(new BorderLayout());
      newURL = new TextFieldPanel(NL_URL, options.getNewURL());
      newURL.setBorder(new EmptyBorder(0, 0, 5, 0));
      newURL.addActionListener(testAction);
      newURL.setMnemonic('U');

      p.add(BorderLayout.NORTH, newURL);
      JPanel sub = new JPanel(new BorderLayout());
      JButton test = new JButton(STR_TEST);
      test.addActionListener(testAction);
      test.setMnemonic('T');
      JPanel blech = new JPanel(new BorderLayout());
      blech.add(BorderLayout.CENTER, test);

      sub.add(BorderLayout.WEST, blech);

      testDisplay = new DisplayField(p);
      blech.setBorder(new EmptyBorder(0, 0, 0, 5));
      sub.add(BorderLayout.CENTER, testDisplay);
      p.add(BorderLayout.CENTER, sub);

      // put a tad of space around the JPanel
      Border border = new CompoundBorder(new TitledBorder(null, STR_REPAIR_URL, TitledBorder.LEFT,
          TitledBorder.TOP), new EmptyBorder(2, 5, 2, 5));
      p.setBorder(border);
      // Adding the link-style panel here removes it from the content pane, because a Swing
      // component has one parent; the URL panel then replaces it at North, so both sections share
      // that slot.
      if (relative != null) {
        p.add(BorderLayout.SOUTH, relative.getParent());
      }
      getContentPane().add(NL_NORTH, p);
    }
    else {
      newURL = null;
    }
    // ask for "This occurrence" vs "All like this occurrence"
    single = new JRadioButton(STR_LOCAL_JUST_OCCURRENCE);
    single.setMnemonic('L');
    all = new JRadioButton(STR_GLOBAL_ALL_ERRORS);
    all.setMnemonic('G');
    // Global is preselected whenever more than one related error exists; otherwise Local is.
    if (relatedErrors.size() > 1) {
      all.setSelected(true);
    }
    else {
      single.setSelected(true);
    }
    ButtonGroup group2 = new ButtonGroup();
    group2.add(single);
    group2.add(all);
    JPanel p = new JPanel(new GridLayout(0, 1));
    p.add(single);
    p.add(all);

    // Each error is listed as page:line, and the current one is prefixed "* "; three related
    // errors give three rows, one starred, with five rows visible before scrolling.
    if (relatedErrors.size() >= 2) {
      model = new DefaultListModel();
      Enumeration e = relatedErrors.elements();
      while (e.hasMoreElements()) {
        ErrorContext ec = (ErrorContext) e.nextElement();
        if (ec == error) {
          model.addElement("* " + ec.getReferringPage().displayString() + ":" + Integer.toString(ec.getLine()));
        }
        else {
          model.addElement(ec.getReferringPage().displayString() + ":" + Integer.toString(ec.getLine()));
        }
      }
      list = new JList(model);
      list.setVisibleRowCount(5);
      JScrollPane scroll = new JScrollPane(list);
      JPanel b = new JPanel(new BorderLayout());
      b.add(BorderLayout.WEST, p);
      b.add(BorderLayout.CENTER, scroll);
      p = b;
    }
    else {
      // Both choices are disabled with Local selected, so ok() fixes only this error.
      single.setEnabled(false);
      all.setEnabled(false);
    }
    // put a tad of space around the JPanel
    p.setBorder(
        new CompoundBorder(new TitledBorder(null, STR_FIX_LOCALLY_GLOBALLY, TitledBorder.LEFT,
            TitledBorder.TOP), new EmptyBorder(2, 5, 5, 5)));
    getContentPane().add(NL_CENTER, p);

    // ok cancel
    p = new JPanel();
    JButton b = new JButton(STR_OK);
    b.addActionListener(okAction);
    p.add(b);
    b = new JButton(STR_CANCEL);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    p.add(b);
    getContentPane().add(NL_SOUTH, p);

    doit(300, 0);
  }

  void testFile(URL url) throws InterruptedException {
    String full = url.toString().substring(7);
    String host = url.getHost();
    String path = url.getFile();
    if (full.length() >= 2 && Character.isLetter(full.charAt(0)) && full.charAt(1) == ':') {
      host = null;
      path = full;
    }
    // An empty or localhost host means a local file whose existence is checked; any other host is
    // only reported as remote.
    if (host == null || host.length() == 0 || host.equals(NL_LOCALHOST)) {
      File file = new File(path);
      if (!file.exists()) {
        testDisplay.setText(STR_FILE_DOES_NOT);
      }
      else {
        testDisplay.setText(STR_TESTS_OK);
      }
    }
    else {
      testDisplay.setText(STR_REMOTE_FILE_URL);
      return;
    }
  }

  void testURL() {
    // verify url
    String n = newURL.getText();
    StaticItem item = null;

    // Any null along the chain from error to page to item leaves item null and skips the site
    // lookup.
    if (error != null) {
      WebItemReference handle = error.getReferringPage();
      if (handle != null) {
        WebItem w = handle.getWebItem();
        if (w != null) {
          item = w.getItem();
        }
      }
    }
    if (item != null) {
      WebSite site = item.getSite();
      SiteLookupResult slr = new SiteLookupResult(site);
      TargetLocation target = site.getTarget();
      try {
        // Resolves the typed URL against the site target relative to the referring item; the first
        // defect found is shown and ends the test.
        slr.lookup(target, item, item, n);

        Iterator defects = slr.getFoundDefects();
        if (defects.hasNext()) {
          testDisplay.setText(WebtoolConstants.get("malformed.url2.compound", (String) defects.next()));
          return;
        }
        else if (slr.isOnProject()) {
          if (slr.getOffSite()) {
            testDisplay.setText(STR_URL_OUTSIDE_CURRENTLY);
          }
          else {
            StaticItem item2 = slr.getItem();
            if (item2 == null) {
              testDisplay.setText(STR_UNABLE_FIND_PAGE);
            }
            else {
              testDisplay.setText(STR_TESTS_OK);
            }
          }
          return;
        }
        // otherwise try a connect
      }
      catch (MalformedURLException e) {
        //ignored
      }
    }
    try {
      URL url = new URL(n);

      String protocol = url.getProtocol();
      // file URLs are checked on disk rather than connected to.
      if (StringUtil.equals(protocol, NL_FILE)) {
        testFile(url);
        return;
      }
      else {
        URLConnectionHandle handle;

        // The site's own openConnection is used when the referring item is known, otherwise
        // SiteUtil's.
        if (item == null) {
          handle = SiteUtil.openConnection(url);
        }
        else {
          handle = item.getSite().openConnection(url);
        }

        handle.setRequestProperty(NL_USER_AGENT, app.getWebtoolPreferences().getAgentName());

        // Only 404 counts as missing; any other response code reaches the OK message.
        if (handle.getResponseCode() == 404) {
          testDisplay.setText(STR_NO_SUCH_URL);
          return;
        }
      }
      testDisplay.setText(STR_TESTS_OK);
    }
    catch (InterruptedException ie) {
      testDisplay.setText(STR_INTERRUPTED);
    }
    catch (MalformedURLException mue) {
      testDisplay.setText(STR_MALFORMED_URL2);
    }
    catch (java.io.IOException mue) {
      String msg = mue.getMessage();
      // A null message falls back to toString, which at least names the exception class.
      if (msg == null) { msg = mue.toString(); }
      testDisplay.setText(msg);
    }
  }
}
