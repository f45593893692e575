package webtool.form.gui;

import com.ellelia.app.App;
import com.ellelia.gui.Console;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.form.Form;
import webtool.form.FormTest;
import webtool.path.BrowserItem;
import webtool.path.PathWalker;
import webtool.site.WebItem;

/**
 * The dialog in which the user fills in the values of a form test: a new test of a page's
 * form, a test being edited, or (in a load test) the values of a form met by a session. The
 * user may also skip the form, or all forms.
 */
public class FormDialog extends JDialog implements FormPanelContainer
{
    private static final long serialVersionUID = 1L;

    /** A new test of a form of a page. */
    public static final int NEW_TEST = 1;
    /** A new test of a form met on a path. */
    public static final int PATH_TEST = 2;
    /** A test being edited. */
    public static final int EDIT_TEST = 3;
    /** The values of a form met by a load-test session. */
    public static final int MONKEY_TEST = 4;

    private static final String STR_TITLE = WebtoolConstants.get("form.test");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");
    private static final String STR_SKIP = WebtoolConstants.get("skip.form");
    private static final String STR_SKIP_ALL = WebtoolConstants.get("skip.all.forms");

    protected final FormPanel panel;
    protected final int mode;
    protected final FormUser user;
    protected final Form form;
    protected FormTest test;
    /** Set when the values were accepted. */
    protected boolean ok = false;

    /**
     * @param user told when the user skips the form, or null when skipping is not offered
     * @param bi the path step of the form, or null
     * @param origin the page of the form
     * @param name the name of the test (for a path step)
     * @param test the test edited, or null
     * @param mode NEW_TEST, PATH_TEST, EDIT_TEST or MONKEY_TEST
     */
    public FormDialog(Console console, FormUser user, BrowserItem bi, WebItem origin, Form form,
                      String name, FormTest test, int mode)
    {
        super(console, STR_TITLE, true);
        this.user = user;
        this.form = form;
        this.test = test;
        this.mode = mode;
        if (mode == MONKEY_TEST)
            panel = new FormPanel(bi, form.getSignature(), null);
        else if (test != null)
            panel = new FormPanel(this, origin, form, test);
        else
            panel = new FormPanel(this, bi, origin, form, name);

        JPanel buttons = new JPanel();
        JButton okButton = new JButton(STR_OK);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                addTest();
            }
        });
        buttons.add(okButton);
        if (user != null) {
            JButton skip = new JButton(STR_SKIP);
            skip.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    FormDialog.this.user.addFormToSkip(FormDialog.this.form);
                    close();
                }
            });
            JButton skipAll = new JButton(STR_SKIP_ALL);
            skipAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    FormDialog.this.user.setSkipAllForms();
                    close();
                }
            });
            buttons.add(skip);
            buttons.add(skipAll);
        }
        addExtraButtons(buttons);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
        buttons.add(cancel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
        getRootPane().setDefaultButton(okButton);
        getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Lets subclasses add buttons before Cancel.
     */
    protected void addExtraButtons(JPanel p)
    {
    }

    /**
     * Accepts the values: they are written into the test, and the dialog closes. Refused
     * values (e.g. a name taken) keep the dialog open.
     */
    protected void addTest()
    {
        if (panel.apply(true)) {
            ok = true;
            close();
        }
    }

    /**
     * The panel asks to submit the form: the values are accepted.
     */
    public void submit()
    {
        addTest();
    }

    public boolean isOk()
    {
        return ok;
    }

    /**
     * @return the test the values were written into, or null
     */
    public FormTest getFormTest()
    {
        return test;
    }

    public void close()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Asks for a new test of the form of the page.
     * @return the test, or null when the user cancelled
     */
    public static FormTest addNewTest(WebItem origin, Form form)
    {
        return addNewTest(null, origin, form);
    }

    /**
     * Asks for a new test of the form of the page, offering to skip the form.
     * @return the test, or null when the user cancelled or skipped
     */
    static FormTest addNewTest(FormUser user, WebItem origin, Form form)
    {
        FormTest test = form.createTest();
        FormDialog dialog = new FormDialog(App.getAppConsole(), user, null, origin, form,
                                           test.getName(), test, NEW_TEST);
        dialog.setVisible(true);
        if (dialog.isOk())
            return test;
        form.removeTest(test);
        return null;
    }

    /**
     * Asks for a new test of the form found at the path step, and adds a new step below it
     * that submits the test.
     * @return the new step, or null when the user cancelled
     */
    public static BrowserItem addNewTest(BrowserItem parent, Form form)
    {
        return addNewTest(null, parent, form);
    }

    /**
     * Asks for a new test of the form found at the path step during a walk (the walker is told
     * of skipped forms), and adds a new step below it that submits the test.
     * @return the new step, or null when the user cancelled or skipped
     */
    public static BrowserItem addNewTest(PathWalker walker, BrowserItem parent, Form form)
    {
        FormDialog dialog = addNewTest(walker, parent, parent.getOrigin(form), form);
        if (dialog == null || !dialog.isOk())
            return null;
        BrowserItem step = new BrowserItem(parent);
        step.stealTest(form, dialog.getFormTest());
        return step;
    }

    /**
     * Asks for a new test of the form of the page reached by the path step. When the user
     * cancels, the test is removed from the form again.
     * @return the dialog, whose test holds the values when it is ok
     */
    public static FormDialog addNewTest(PathWalker walker, BrowserItem parent, WebItem origin, Form form)
    {
        FormTest test = form.createTest();
        FormDialog dialog = new FormDialog(App.getAppConsole(), walker, null, origin, form,
                                           test.getName(), test, PATH_TEST);
        dialog.setVisible(true);
        if (!dialog.isOk())
            form.removeTest(test);
        return dialog;
    }
}
