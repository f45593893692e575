/*
 * Shows a JTree inside a result window's scroll pane and exports the tree model as plain text or
 * as HTML through TreeUtil. setTree must run before write, writeHTML or getText, since those read
 * the tree field, which stays null until then. setTree also registers help, and for an ActiveTree
 * it sends single clicks to doSingleClick, which does nothing here.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.help.HelpCallback;
import com.ellelia.html.HTMLUtil;
import com.ellelia.swing.TreeUtil;
import com.ellelia.util.AppLogger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Subclass of ResultWindow that displays a JTree as the contents of the
 * window.
 */
public class TreeResultWindow extends ResultWindow {
    /**
     * Null until setTree is called.
     */
    protected JTree tree;

    protected JScrollPane component;

    /**
     * Starts with an empty scroll pane; setTree later fills its viewport.
     */
    public TreeResultWindow(String title) {
        super(title);
        component = new JScrollPane();
    }

    public TreeResultWindow(String title, JScrollPane pane) {
        super(title);
        component = pane;
    }

    public JComponent getComponent() {
        return component;
    }

    protected String getHelp() {
        return null;
    }

    /**
     * Subclasses should override to write text appropriate to the component.
     */
    public void write(Writer out) {
        TreeUtil.writeText(out, tree.getModel());
    }

    public static void write(Writer out, TreeModel treeModel) {
        TreeUtil.writeText(out, treeModel);
    }

    public void writeHTML(Writer out) {
        writeHTML(out, tree.getModel(), getTitle());
    }

    /**
     * The header with the title, the tree body and the footer are all written through one
     * PrintWriter wrapped around out.
     */
    public static void writeHTML(Writer out, TreeModel treeModel, String title) {
        PrintWriter writer = new PrintWriter(out);
        HTMLUtil.writeHTMLHeader(writer, title);
        TreeUtil.writeHTML(writer, treeModel);
        HTMLUtil.writeHTMLFooter(writer);
    }

    /**
     * The help id is worked out on each request, so overriding getHelp changes it. Each call
     * replaces the viewport with one showing the new tree.
     */
    public void setTree(JTree tr) {
        App.setHelp(tr, new HelpCallback() {
            public String getID() {
                return TreeResultWindow.this.getHelp();
            }
        });
        tree = tr;
        if (tr instanceof ActiveTree) {
            tree.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    if (evt.getClickCount() == 1) {
                        doSingleClick(evt);
                    }
                }
            });
        }
        component.setViewport(new GradientViewport(tree));
    }

    /**
     * @return The text representation of the tree.
     */
    public String getText() {
        // Calls the instance write, so a subclass override decides the text that is returned.
        StringWriter sw = new StringWriter();
        write(sw);
        sw.flush();
        try {
            sw.close();
        } catch (IOException ioe) { // can't happen
            AppLogger.logException(ioe);
        }
        return sw.toString();
    }

    /**
     * Only types 0 and 1 give true.
     */
    protected boolean supports(int type) {
        if (type != 0 && type != 1) {
            return false;
        }
        return true;
    }

    /**
     * Displays a popup menu for the selected tree node.
     * Subclasses can overwrite the menu by overwriting @see #getPopupMenu
     */
    protected void doPopup(MouseEvent evt) {
        // A null menu shows nothing; otherwise the menu opens at the click point, relative to the
        // tree.
        JPopupMenu menu = getPopupMenu(evt);
        if (menu != null) {
            PopupUtil.show(menu, tree, evt.getX(), evt.getY());
        }
    }

    /**
     * Subclasses should implement appropriately.
     */
    public void doSingleClick(MouseEvent evt) {
    }
}
