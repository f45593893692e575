/*
 * Lets the user reorder the tools that share one tool descriptor. The constructor picks those
 * tools out of the full tool map by comparing descriptor text, sorts them with the tool bar
 * configuration's comparison and lists them. Up and Down move the selected entry one place; OK
 * stores the list order as the group in the tool bar configuration and rebuilds the tool bar,
 * while Cancel closes without saving. The dialog is shown by doit at the end of the constructor,
 * so every part must be added before that call.
 */
package webtool.gui;

import com.ellelia.gui.ModalDialog;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.GroupMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Orders the tools of a group (the tools of one kind) that share a tool bar button: the first one
 * is the button's default. OK keeps the order in the tool bar configuration and rebuilds the tool
 * bar.
 */
public class MultiToolDialog extends ModalDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_UP = WebtoolConstants.get("up2");
    private static final String STR_DOWN = WebtoolConstants.get("down2");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private final DefaultListModel model = new DefaultListModel();
    private final JList list = new JList(model);

    public MultiToolDialog(GroupMap<Tool> completeTools, final ToolDescriptor descriptor, final WebtoolToolBar bar)
    {
        super(WebtoolApp.getWebtoolApp().getWebtoolConsole(), descriptor.toString());
        // The configuration is read from the application's preferences once and shared by the sort
        // and by the OK handler.
        final ToolBarConfiguration config = WebtoolApp.getWebtoolApp().getWebtoolPreferences().getToolBarConfiguration();
        Vector<Tool> tools = new Vector<Tool>();
        for (Iterator<Tool> it = completeTools.values().iterator(); it.hasNext();) {
            Tool tool = it.next();
            // Tools without a descriptor are skipped; matching is by descriptor text, so two
            // descriptor objects with the same text count as one group.
            if (tool.getDescriptor() != null && descriptor.toString().equals(tool.getDescriptor().toString()))
                tools.add(tool);
        }
        // Sorting with compareTools makes the list start in the order the configuration holds for
        // these tools.
        java.util.Collections.sort(tools, new java.util.Comparator<Tool>() {
            public int compare(Tool a, Tool b) {
                return config.compareTools(a, b);
            }
        });
        for (Tool tool : tools)
            model.addElement(tool);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);

        JPanel side = new JPanel(new java.awt.GridLayout(0, 1));
        JButton up = new JButton(STR_UP);
        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(-1);
            }
        });
        side.add(up);
        JButton down = new JButton(STR_DOWN);
        down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(1);
            }
        });
        side.add(down);
        JPanel east = new JPanel(new BorderLayout());
        east.add(side, BorderLayout.NORTH);
        getContentPane().add(east, BorderLayout.EAST);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Vector ordered = new Vector();
                for (int i = 0; i < model.size(); i++)
                    ordered.add(model.elementAt(i));
                // The whole list, top to bottom, becomes the group's order; when bar is null only
                // the configuration changes and no tool bar is rebuilt.
                config.setGroup(descriptor, ordered);
                if (bar != null)
                    bar.rebuild(true);
                close();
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
        doit();
    }

    /**
     * delta is -1 for Up and +1 for Down. With three entries and index 2 selected, move(1) gives j
     * = 3, which is not below the size, so nothing happens; with index 1 selected, move(-1)
     * removes it, inserts it at 0 and selects 0, so repeated presses keep moving the same tool.
     * With nothing selected, i is -1 and the call returns.
     */
    private void move(int delta)
    {
        int i = list.getSelectedIndex();
        int j = i + delta;
        if (i < 0 || j < 0 || j >= model.size())
            return;
        Object o = model.remove(i);
        model.add(j, o);
        list.setSelectedIndex(j);
    }
}
