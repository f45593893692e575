/*
 * Dialog for expanding links below a BrowserItem. It collects the PotentialPath entries stored
 * under "BWLINKS" in each container of the walker's context, keeps those the walker does not
 * classify as type 2, and lists them sorted by link identifier, with type 0 entries preselected.
 * The user picks a depth (1 to 10, unlimited, or a typed value), new or all links, and whether to
 * update children. onOk then runs walker.visitPath with an ExpandLinksPathAction on a background
 * thread. The static expand first walks the item's path through PathUtil and builds the dialog
 * only if that walk succeeds, handing it the walker that was used.
 */
package webtool.path.gui;

import com.ellelia.app.App;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableDefaultListModel;
import com.ellelia.util.Sorter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.html.LinkIdentifier;
import webtool.path.BrowserItem;
import webtool.path.ExpandLinksPathAction;
import webtool.path.KnowledgeablePathAction;
import webtool.path.PathUtil;
import webtool.path.PathWalker;
import webtool.path.PotentialPath;

/**
 * Implements Sorter so the dialog itself can serve as the ordering passed to
 * SortableDefaultListModel.insert.
 */
public class ExpandLinksDialog extends OkCancelDialog implements Sorter {
    private static final String STR_EXPAND_LINKS = WebtoolConstants.get("expand.links2"); //$NON-NLS-1$
    private static final String STR_UNLIMITED = WebtoolConstants.get("unlimited"); //$NON-NLS-1$
    private static final String STR_DEPTH = WebtoolConstants.get("depth3"); //$NON-NLS-1$
    private static final String STR_NEW_LINKS = WebtoolConstants.get("new.links"); //$NON-NLS-1$
    private static final String STR_ALL_LINKS = WebtoolConstants.get("all.links"); //$NON-NLS-1$
    private static final String STR_UPDATE_CHILDREN = WebtoolConstants.get("update.children"); //$NON-NLS-1$
    private static final String STR_LINKS = WebtoolConstants.get("links"); //$NON-NLS-1$
    private static final String STR_NOTHING_DO = WebtoolConstants.get("nothing.to.do"); //$NON-NLS-1$

    JList list;
    BrowserItem item;
    PathWalker walker;
    JComboBox depth;
    JCheckBox update;
    JRadioButton allLinks, newLinks;
    /**
     * True when the item has a non-null, non-empty child collection; the update-children checkbox
     * can be enabled only then.
     */
    boolean hasChildren;

    public ExpandLinksDialog(BrowserItem browserItem, PathWalker pathWalker) {
        super(STR_EXPAND_LINKS);
        this.item = browserItem;
        this.walker = pathWalker;

        // init must run before display so that every control and the content panel exist when the
        // dialog is shown.
        init();
        display();
    }

    private void init() {
        this.hasChildren = this.item.getChildren() != null
                && this.item.getChildren().size() > 0;

        // Indices 0 to 9 hold Integers 1 to 10 and index 10 holds the unlimited label; the combo
        // is editable, so any other text can be typed in as well.
        Object[] obj = new Object[11];

        for (int i = 0; i < 10; i++) {
            obj[i] = new Integer(i + 1);
        }
        obj[10] = STR_UNLIMITED;

        this.depth = new JComboBox(obj);
        this.depth.setEditable(true);
        // Matches the preselected index 0 (value 1) and is passed to update further down, so the
        // dialog opens with the link-choice radios and the children checkbox disabled.
        int defDepth = 1;

        // select the "1" item
        this.depth.setSelectedIndex(0);

        // Maps the combo text to a depth used only to enable controls: the unlimited label becomes
        // -1, numbers below 1 are raised to 1 (typing "0" or "-3" gives 1), and non-numeric text
        // is also treated as 1.
        this.depth.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                int d = 0;

                try {
                    String value = ExpandLinksDialog.this.depth.getSelectedItem().toString();

                    if (value.equals(STR_UNLIMITED)) {
                        d = -1; // infinite
                    } else {
                        d = Integer.parseInt(value);

                        if (d < 1) {
                            d = 1;
                        }
                    }
                } catch (NumberFormatException ex) {
                    // user just typed some junk -- assume 1
                    d = 1;
                }

                update(d);
            }
        });

        JPanel dp = new JPanel();

        dp.add(new JLabel(STR_DEPTH));
        dp.add(this.depth);
        this.newLinks = new JRadioButton(STR_NEW_LINKS, true);
        this.newLinks.setMnemonic('n');
        this.allLinks = new JRadioButton(STR_ALL_LINKS, false);
        this.allLinks.setMnemonic('a');

        ButtonGroup bg = new ButtonGroup();

        bg.add(this.newLinks);
        bg.add(this.allLinks);

        // Axis value 1 is BoxLayout.Y_AXIS, so the two radio buttons stack vertically.
        Box radios = new Box(1);

        radios.add(this.newLinks);
        radios.add(this.allLinks);

        JPanel rp = new JPanel(new BorderLayout());

        rp.setBorder(new EtchedBorder());
        rp.add("Center", radios); //$NON-NLS-1$

        SortableDefaultListModel sdlm = new SortableDefaultListModel();
        BrowserContext context = this.walker.getContext();
        Enumeration enumr = context.getContainers();

        while (enumr.hasMoreElements()) {
            BrowserContainer win = (BrowserContainer) enumr.nextElement();
            // Containers with no "BWLINKS" data add nothing to the list.
            java.util.Vector v = (java.util.Vector) win.getData("BWLINKS"); //$NON-NLS-1$

            if (v != null) {
                Iterator it = v.iterator();

                while (it.hasNext()) {
                    PotentialPath pp = (PotentialPath) it.next();
                    int type = this.walker.getType(this.item, pp);

                    if (type != 2) {
                        sdlm.insert(this, pp);
                    }
                }
            }
        }

        this.list = new javax.swing.JList(sdlm);

        // A second pass over the sorted model asks the walker for each path's type again and
        // selects the rows of type 0.
        for (int i = 0; i < sdlm.size(); i++) {
            PotentialPath pp = (PotentialPath) sdlm.elementAt(i);

            if (this.walker.getType(this.item, pp) == 0) {
                this.list.addSelectionInterval(i, i);
            }
        }

        JScrollPane scroll = new javax.swing.JScrollPane(this.list);

        scroll.setPreferredSize(new java.awt.Dimension(300, 300));

        this.update = new javax.swing.JCheckBox(STR_UPDATE_CHILDREN, false);
        this.update.setMnemonic('u');

        if (!this.hasChildren) {
            this.update.setEnabled(false);
        }

        // Grid: the list panel spans rows 0 and 1 of column 0 and grows both ways; the depth panel
        // sits at (1,0), the radio panel at (1,1) filling horizontally, and the checkbox at (0,2).
        GridBagLayout bag = new GridBagLayout();
        JPanel p = new JPanel(bag);
        GridBagConstraints c = new GridBagConstraints();

        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.;
        c.weighty = 1.;

        JPanel sp = new JPanel(new BorderLayout());

        sp.add("North", new JLabel(STR_LINKS)); //$NON-NLS-1$
        sp.add("Center", scroll); //$NON-NLS-1$
        bag.setConstraints(sp, c);
        p.add(sp);
        // Zero weights from here on leave all extra space to the list panel.
        c.weightx = 0.;
        c.weighty = 0.;
        c.gridx = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        bag.setConstraints(dp, c);
        p.add(dp);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(rp, c);
        p.add(rp);
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        bag.setConstraints(this.update, c);
        p.add(this.update);

        JPanel jp = new JPanel(new BorderLayout());

        jp.add("Center", p); //$NON-NLS-1$
        update(defDepth);
        addContent(jp);

        // Queued on the event thread; a fixed cell height equal to the font's line height saves
        // JList from measuring each cell.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ExpandLinksDialog.this.list.setFixedCellHeight(ExpandLinksDialog.this.list
                        .getFontMetrics(ExpandLinksDialog.this.list.getFont()).getHeight());
            }
        });
    }

    /**
     * Compares two potential paths by their link identifiers.
     * 
     * @return LinkIdentifier.compare of the two identifiers
     */
    //---------------------------------------------------------------------------------------------
    public int compare(Object first, Object second) {
        PotentialPath pp1 = (PotentialPath) first;
        PotentialPath pp2 = (PotentialPath) second;

        return LinkIdentifier.compare(pp1.getIdentifier(), pp2.getIdentifier());
    }

    //---------------------------------------------------------------------------------------------
    protected void onOk() {
        // Unlike the combo listener, this parse does not clamp: a typed 0 or negative number is
        // passed on unchanged, while non-numeric text shows a message and leaves the dialog open.
        int d = 0;

        try {
            String value = this.depth.getSelectedItem().toString();

            if (value.equals(STR_UNLIMITED)) {
                d = -1; // infinite
            } else {
                d = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            AppLogger.showMessage(WebtoolConstants.get("bad.depth.compound", this.depth.getSelectedItem() //$NON-NLS-1$
                    .toString()), 0);
            return;
        }

        final Object[] selected = this.list.getSelectedValues();

        // The dialog stays open only when no link is selected and the update checkbox is clear;
        // ticking update alone is enough to proceed.
        if ((selected == null || selected.length == 0) && !this.update.isSelected()) {
            AppLogger.showMessage(STR_NOTHING_DO, 0);
            return;
        }

        final int toDepth = d;

        // The walk runs on its own thread so the dialog can close without blocking the event
        // thread; the radio and checkbox states are read when that thread builds the action, and
        // an interrupt ends the thread silently.
        new Thread() {
            @Override
            public void run() {
                try {
                    ExpandLinksDialog.this.walker.visitPath(ExpandLinksDialog.this.item,
                            new ExpandLinksPathAction(ExpandLinksDialog.this.item, toDepth, selected,
                                    ExpandLinksDialog.this.newLinks.isSelected(), 
                                    ExpandLinksDialog.this.update.isSelected()));
                } catch (InterruptedException e) {
                }
            }
        }.start();

        App.getApp().getConsole().setEnabled(true);
        setVisible(false);
        dispose();
    }

    /**
     * Walks to the item first with an action that does nothing per page, and builds the dialog
     * only if that walk ends with success, passing it the walker that did the walk.
     */
    public static void expand(final BrowserItem item) {
        KnowledgeablePathAction action = new KnowledgeablePathAction() {
            @Override
            public void endAction(boolean success) {
                if (success) {
                    new ExpandLinksDialog(item, getPathWalker());
                }
            }

            @Override
            public void everyPageAction() {
            }
        };
        PathUtil.visitPath(item, action, STR_EXPAND_LINKS, false);
    }

    //---------------------------------------------------------------------------------------------
    public void update(int newDepth) {
        // Depth 1 disables all three options; any other value, including -1 for unlimited, enables
        // the radios, and enables the checkbox only if the item has children.
        if (newDepth != 1) {
            this.allLinks.setEnabled(true);
            this.newLinks.setEnabled(true);

            if (this.hasChildren) {
                this.update.setEnabled(true);
            }
        } else {
            this.allLinks.setEnabled(false);
            this.newLinks.setEnabled(false);
            this.update.setEnabled(false);
        }
    }
}
