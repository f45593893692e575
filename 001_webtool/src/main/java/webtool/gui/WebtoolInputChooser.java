package webtool.gui;

import com.ellelia.gui.ModalDialog;
import com.ellelia.swing.StickyFileChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.site.FileReference;

/**
 * Chooses the input of a tool: the open project or an item of it (from the project tree), a path
 * of the project, or a file.
 */
public class WebtoolInputChooser extends ModalDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_CHOOSE_INPUT = WebtoolConstants.get("choose.input");
    private static final String STR_PROJECT = WebtoolConstants.get("project");
    private static final String STR_PATHS = WebtoolConstants.get("paths");
    private static final String STR_BROWSE = WebtoolConstants.get("browse");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private Object selected;
    private boolean approved = false;
    private SiteTree tree;
    private JList paths;
    private final JTabbedPane tabs = new JTabbedPane();

    public WebtoolInputChooser(Frame owner, String title, Object selected)
    {
        this(owner, title, selected, true, true, true);
    }

    /**
     * @param showFiles whether a file may be chosen
     * @param showProject whether the project or an item of it may be chosen
     * @param showPaths whether a path may be chosen
     */
    public WebtoolInputChooser(Frame owner, String title, Object selected, boolean showFiles,
            boolean showProject, boolean showPaths)
    {
        super(owner, title == null ? STR_CHOOSE_INPUT : title + " - " + STR_CHOOSE_INPUT); //$NON-NLS-1$
        this.selected = selected;
        WebProject project = WebtoolApp.getWebtoolApp().getProject();
        if (showProject && project != null) {
            tree = new SiteTree(project);
            tree.setCellRenderer(new SiteTreeCellRenderer(this.getContentPane()));
            if (selected != null)
                tree.setTreePath(selected);
            tabs.addTab(STR_PROJECT, new JScrollPane(tree));
        }
        if (showPaths && project != null) {
            Vector<Object> roots = new Vector<Object>();
            for (Iterator it = project.getPaths().getRoots(); it.hasNext();)
                roots.add(it.next());
            paths = new JList(roots);
            tabs.addTab(STR_PATHS, new JScrollPane(paths));
        }
        tabs.setPreferredSize(new Dimension(400, 350));
        getContentPane().add(tabs, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        if (showFiles) {
            JButton browse = new JButton(STR_BROWSE);
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chooseFile();
                }
            });
            buttons.add(browse);
        }
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object choice = getChoice();
                if (choice != null) {
                    WebtoolInputChooser.this.selected = choice;
                    approved = true;
                    close();
                }
            }
        });
        buttons.add(ok);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private Object getChoice()
    {
        if (tabs.getTabCount() == 0)
            return null;
        java.awt.Component c = ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
        if (c == tree && tree != null) {
            TreePath path = tree.getSelectionPath();
            return path == null ? null : path.getLastPathComponent();
        }
        if (c == paths && paths != null)
            return paths.getSelectedValue();
        return null;
    }

    private void chooseFile()
    {
        StickyFileChooser chooser = new StickyFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            selected = new FileReference(chooser.getSelectedFile());
            approved = true;
            close();
        }
    }

    /**
     * Shows the chooser and waits until it is closed.
     *
     * @return true if an input was chosen
     */
    public boolean showOpenDialog()
    {
        doit();
        return approved;
    }

    /**
     * @return the chosen input: a project item, a path, a FileReference or the project
     */
    public Object getSelectedObject()
    {
        return selected;
    }

    /**
     * @return the name of the chosen input, as shown in the input field
     */
    public String getInputName()
    {
        return selected == null ? "" : selected.toString(); //$NON-NLS-1$
    }
}
