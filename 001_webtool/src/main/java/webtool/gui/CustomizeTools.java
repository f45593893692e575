/*
 * Shows a modal dialog listing the tools the application returns from getTools(true). The
 * Configure button builds a fresh control for the selected tool, shows it in the console's
 * configuration window and closes the dialog. The Remove button removes the tool from the
 * application and rebuilds the list. Both buttons start disabled and follow whether the list has a
 * selection.
 */
package webtool.gui;

import com.ellelia.gui.ModalDialog;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.Tool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * The Tools > Customize dialog: the configured tools, each of which can be configured (in the
 * console's configuration window) or removed.
 */
public class CustomizeTools extends ModalDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_TITLE = WebtoolConstants.get("customize");
    private static final String STR_CONFIGURE = WebtoolConstants.get("configure");
    private static final String STR_REMOVE = WebtoolConstants.get("remove");
    private static final String STR_CLOSE = WebtoolConstants.get("close");

    private final WebtoolConsole console;
    /**
     * Its items are the Tool objects themselves, so the selected value can be cast straight back
     * to Tool.
     */
    private final JList list = new JList();

    public CustomizeTools(final WebtoolConsole console)
    {
        super(console, STR_TITLE);
        this.console = console;
        // The list is filled before it is wrapped in the scroll pane, so the dialog opens already
        // showing the current tools.
        fill();
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(300, 300));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        final JButton configure = new JButton(STR_CONFIGURE);
        configure.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Tool tool = (Tool) list.getSelectedValue();
                if (tool != null) {
                    ToolControl control = tool.getNewControl();
                    // Only a control that is a JComponent can be put into the configuration
                    // window; any other control is not shown, but the dialog still closes.
                    if (control instanceof JComponent)
                        console.showConfiguration(new Configuration(tool.getName(), (JComponent) control, tool));
                    close();
                }
            }
        });
        buttons.add(configure);
        final JButton remove = new JButton(STR_REMOVE);
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Tool tool = (Tool) list.getSelectedValue();
                if (tool != null) {
                    // After the tool is removed, fill() asks the application for its tools again,
                    // so the list no longer shows the removed one.
                    WebtoolApp.getWebtoolApp().removeTool(tool);
                    fill();
                }
            }
        });
        buttons.add(remove);
        JButton close = new JButton(STR_CLOSE);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // With no selection at first, Configure and Remove stay disabled until the selection
        // listener enables them.
        configure.setEnabled(false);
        remove.setEnabled(false);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                boolean selected = list.getSelectedValue() != null;
                configure.setEnabled(selected);
                remove.setEnabled(selected);
            }
        });
        // doit() is called last, after the contents and all listeners are in place.
        doit();
    }

    private void fill()
    {
        Vector<Tool> tools = new Vector<Tool>();
        // The iterator's tools are copied into a Vector because setListData takes a Vector or an
        // array.
        for (Iterator<Tool> it = WebtoolApp.getWebtoolApp().getTools(true); it.hasNext();)
            tools.add(it.next());
        list.setListData(tools);
    }
}
