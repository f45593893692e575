/*
 * Collects, from every site of the project, the pages whose "formdata" entry is a FormData holding
 * at least one form, and shows them in a modal dialog. The dialog is a list of those pages on the
 * left and, on the right, a MultipleFormPanel for the forms of the selected page. The list's
 * selection listener is what rebuilds the right side, so picking a page is the only way the form
 * panel changes. With no project or no such page, a message is shown instead of the dialog.
 */
package webtool.form.gui;

import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.project.WebProject;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * Lists the pages of the project that have forms, and edits the tests of the forms of the page
 * chosen.
 */
public class FormWizard extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_FORM_WIZARD = WebtoolConstants.get("form.wizard");
    private static final String STR_CLOSE = WebtoolConstants.get("close");
    private static final String STR_NO_FORMS = WebtoolConstants.get("no.forms.in.project");
    private static final String NL_FORMDATA = "formdata";
    private static final int WIDTH = 800;
    private static final int HEIGHT = 500;

    private final JSplitPane split;

    /**
     * Shows the wizard for the project's forms; without a project or forms a message is shown.
     */
    public static void display(WebProject project)
    {
        // A null project gives an empty list, so it reaches the same message as a project without
        // forms.
        Vector<WebItem> pages = project == null ? new Vector<WebItem>() : getPagesWithForms(project);
        if (pages.isEmpty()) {
            AppLogger.showMessage(STR_NO_FORMS);
            return;
        }
        new FormWizard(pages).setVisible(true);
    }

    private static Vector<WebItem> getPagesWithForms(WebProject project)
    {
        Vector<WebItem> pages = new Vector<WebItem>();
        Iterator<WebSite> sites = project.getSites();
        while (sites.hasNext()) {
            Enumeration<StaticItem> items = sites.next().allElements();
            while (items.hasMoreElements()) {
                WebItem item = items.nextElement();
                Object data = item.getData(NL_FORMDATA);
                // The instanceof test also drops items with no "formdata" entry (null), and the
                // size check drops empty FormData, so each listed page had at least one form when
                // the list was built.
                if (data instanceof FormData && ((FormData)data).size() > 0)
                    pages.add(item);
            }
        }
        return pages;
    }

    private FormWizard(Vector<WebItem> pages)
    {
        // Without a running app the dialog has no owner; it is still modal, so display blocks
        // until it is closed.
        super(WebtoolApp.getWebtoolApp() != null ? WebtoolApp.getWebtoolApp().getWebtoolConsole() : null,
              STR_FORM_WIZARD, true);
        final JList list = new JList(pages);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The empty JPanel only holds the right side until the first selection replaces it.
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JPanel());
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // Events fired while the selection is still adjusting are ignored, so the form
                // panel is built once per choice rather than on every intermediate step.
                if (!e.getValueIsAdjusting())
                    showForms((WebItem)list.getSelectedValue());
            }
        });
        JButton close = new JButton(STR_CLOSE);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(close);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(new Dimension(WIDTH, HEIGHT));
        setLocationRelativeTo(getOwner());
        // This runs after the listener is added, so it fires showForms and the first page's forms
        // are already shown when the dialog opens; display only builds the wizard with a non-empty
        // list, so index 0 exists.
        list.setSelectedIndex(0);
    }

    private void showForms(WebItem page)
    {
        // The selection can be cleared, which reports null; the current panel is then left as it
        // is.
        if (page == null)
            return;
        // The cast relies on the page having been listed by getPagesWithForms, which only keeps
        // pages whose entry was a FormData.
        FormData data = (FormData)page.getData(NL_FORMDATA);
        Vector<Form> forms = data.getForms();
        // The divider position is saved and restored around the swap so that replacing the right
        // component keeps the split where the user left it.
        int divider = split.getDividerLocation();
        split.setRightComponent(new MultipleFormPanel(this, page, forms));
        split.setDividerLocation(divider);
    }
}
