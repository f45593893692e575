/*
 * Shows a sequence's invocation keys in a list and, below it, the control of the selected
 * invocation, rebuilding that control on each selection change. The constructor creates the list
 * and a selection listener, reselects the sequence's last selected key, lays out the panel and
 * then shows the selection. When WebtoolApp.isMelriRix() is true, the list and an invocation
 * scroll pane share a vertical split pane, and a resize listener keeps the lower pane's minimum
 * size in step. Otherwise the invocation control fills a plain BorderLayout panel. apply() writes
 * back both the selected key and the invocation control's own state.
 */
package webtool.traffic;

import com.ellelia.gui.Applyable;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * A control showing the requests of a sequence.
 */
public class SequenceControl extends JPanel implements Applyable
{
   ////////////////////////////////////////////////////////////////
   //	Constants.
   ////////////////////////////////////////////////////////////////

   private final static int VISIBLE_LIST_ROWS = 5;


   ////////////////////////////////////////////////////////////////
   //	Variables.
   ////////////////////////////////////////////////////////////////

   private final static String STR_SEQUENCE_ROW;
   static {
      // Read once when the class is initialized and shared by every instance as the list label.
      STR_SEQUENCE_ROW = WebtoolConstants.get("request.url");
   }

   /**
    * The sequence being shown.
    */
   private Sequence seq;

   /**
    * The label for the sequence rows listing.
    */
   private JLabel seqRowLabel;

   /**
    * The sequence rows listing.
    */
   private JList seqRowList;

   /**
    * The region to show the invocation controls...
    */
   private JComponent invPanel;

   /**
    * The control for the selected invocation.
    */
   private Component invControl;


   ////////////////////////////////////////////////////////////////
   //	Constructors.
   ////////////////////////////////////////////////////////////////

   /**
    * Create a control for the given sequence.
    */
   public SequenceControl(Sequence sequence)
   {
      this.seq = sequence;
      createComponents();
      initComponents();
      layoutComponents();
      showSelection(false);
   }

   /**
    * Create all the components.
    */
   private void createComponents()
   {
      // This panel can be replaced by a JScrollPane in layoutComponents, so showSelection checks
      // its type before adding a control.
      invPanel = new JPanel();
      seqRowLabel = new JLabel(STR_SEQUENCE_ROW);
      InvocationKey[] keys = seq.getInvocationKeys();
      seqRowList = new JList(keys);

      // Watch for url selection change.  When the selection changes, redisplay the
      // invocation's data.
      ListSelectionListener listener = new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            // Passing true makes the outgoing invocation control apply its edits before it is
            // replaced.
            showSelection(true);
         }
      };

      seqRowList.addListSelectionListener(listener);
   }

   /**
    * Initialize all the components.
    */
   private void initComponents()
   {
      // The listener is already attached, so selecting here runs showSelection(true) against the
      // first invPanel. A null or unlisted key leaves no row selected.
      Object key = seq.getLastSelectedInvKey();
      seqRowList.setSelectedValue(key, true);
   }

   /**
    * Layout all the components.
    */
   private void layoutComponents()
   {
      setOpaque(false);
      seqRowLabel.setOpaque(false);
      seqRowList.setOpaque(false);

      GridBagConstraints c = new GridBagConstraints();
      GridBagLayout gbl = new GridBagLayout();
      setLayout(gbl);
      c.anchor = GridBagConstraints.NORTH;
      c.fill   = GridBagConstraints.HORIZONTAL;
      c.insets.top = 2;
      int row = 0;

      c.weightx = 0.0;
      c.weighty = 0.0;
      Component addComponent = null;
      int count = seqRowList.getModel().getSize();
      // Both branches set addComponent, which is placed below the label row when there is one, or
      // at row 0 otherwise.
      if(WebtoolApp.isMelriRix()) {
         SwingUtil.addComponent(this, seqRowLabel, gbl, c, row++, 0, 1, 1);
         invPanel = new JScrollPane();
         // Caps the list height at five rows: 3 keys give 3 rows, 8 keys give 5 rows and 0 keys
         // give 0.
         if (count > VISIBLE_LIST_ROWS) {
            seqRowList.setVisibleRowCount(VISIBLE_LIST_ROWS);
         }
         else {
            seqRowList.setVisibleRowCount(count);
         }

         final FontMetrics metrics
               = seqRowList.getFontMetrics(seqRowList.getFont());
         ListModel model = seqRowList.getModel();
         int maxLength = 0;
         String longestString = "";

         // Picks the item with the most characters, not the widest in pixels, and measures that
         // string's pixel width below.
         for (int i = 0; i < model.getSize(); i++) {
            String anItem = model.getElementAt(i).toString();
            int length = anItem.length();
            if (length > maxLength) {
               maxLength = length;
               longestString = anItem;
            }
         }

         JScrollPane scrollPane = new JScrollPane();
         JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);

         final JViewport viewport = scrollPane.getViewport();
         // Gives the list viewport a minimum size that fits the longest item's width and the
         // visible rows: a 16 px font with 5 rows needs 80 px of height.
         viewport.setMinimumSize(
               new Dimension(
                     metrics.stringWidth(longestString),
                     metrics.getHeight() * seqRowList.getVisibleRowCount()
               )
         );
         viewport.setView(seqRowList);
         viewport.setBackground(Color.WHITE);

         // A zero minimum lets the grid bag layout shrink the split pane below the size its
         // children would otherwise require.
         splitPane.setMinimumSize(new Dimension(0, 0));
         splitPane.setTopComponent(scrollPane);
         splitPane.setBottomComponent(invPanel);

         // Keep the invocation panel's minimum size in step with the
         // parent's size whenever an ancestor is resized or moved.
         HierarchyBoundsListener listener =
               new HierarchyBoundsListener()
               {
                  public void ancestorResized(HierarchyEvent e)
                  {
                     setSizes();
                  }

                  public void ancestorMoved(HierarchyEvent e)
                  {
                     setSizes();
                  }

                  private void setSizes()
                  {
                     // getParent() resolves to this SequenceControl's parent, because the
                     // anonymous listener has no getParent of its own.
                     if (getParent() != null) {
                        // Only the visible rows count here, e.g. parent 600 px, font 16 px, 5
                        // visible rows: 600 - 16*5*1.4 = 488.
                        double height = getParent().getHeight() -
                              (metrics.getHeight() * seqRowList.getVisibleRowCount() * NL_HEIGHT_FACTOR);
                        // The width is taken from the list's viewport so that the invocation pane
                        // matches the list column.
                        double width = scrollPane.getViewport().getWidth();

                        invPanel.setMinimumSize(
                              new Dimension((int) width, (int) height));
                     }
                  }
               };
         // Registered on this panel, so resizing or moving any ancestor triggers setSizes.
         addHierarchyBoundsListener(listener);
         addComponent = splitPane;
      }
      else {
         invPanel.setLayout(new BorderLayout());
         addComponent = invPanel;
      }

      // Applied after the branch because invPanel may by now be a new JScrollPane.
      invPanel.setOpaque(false);
      c.fill = GridBagConstraints.BOTH;
      // Full weight and BOTH fill give the list or split pane all the space left below the label.
      c.weightx = 1.0;
      c.weighty = 1.0;
      SwingUtil.addComponent(this, addComponent, gbl, c, row, 0, 1, 1);
   }

   /**
    * Show the invocation selection.
    */
   private void showSelection(boolean apply)
   {
      // Apply if changed.
      if (apply && (invControl instanceof Applyable)) {
         ((Applyable) invControl).apply();
      }

      // Obtain the invocation selection:
      InvocationKey key = (InvocationKey) seqRowList.getSelectedValue();
      // With no selection, or no invocation for the key, the previously shown control is kept.
      if(key != null) {
         Invocation inv = seq.getInvocation(key);
         if(inv != null) {
            invControl = inv.createControl();
            // The panel type chosen in layoutComponents decides whether the control is added at
            // the centre or set as the scroll view.
            if(invPanel instanceof JPanel) {
               invPanel.removeAll();
               invPanel.add(invControl, BorderLayout.CENTER);
            }
            else {
               ((JScrollPane) invPanel).setViewportView(invControl);
            }
         }
      }
      // Needed so the layout picks up the new child after it is swapped.
      revalidate();
   }

   /**
    * Store the states of the components back into the model.
    */
   public void apply()
   {
      // The saved key is what initComponents reselects when a new control is built for this
      // sequence.
      seq.setLastSelectedInvKey((InvocationKey) seqRowList.getSelectedValue());

      if (invControl instanceof Applyable) {
         ((Applyable) invControl).apply();
      }
   }

   /**
    * Set the enabled state of the control.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      seqRowLabel.setEnabled(enabled);
      seqRowList.setEnabled(enabled);
      invPanel.setEnabled(enabled);

      // invControl stays null until a selected key resolves to an invocation.
      if (invControl != null) {
         invControl.setEnabled(enabled);
      }
   }

  /**
   * Removes listeners
   */
  public void removeListeners() {
    // Only an InvocationControl receives the call, so any other control type is left alone.
    if (invControl instanceof InvocationControl) {
      ((InvocationControl)invControl).removeListeners();
    }
  }

   /**
    * Scales the list's row area in setSizes before it is subtracted from the parent height.
    */
   final private static double NL_HEIGHT_FACTOR = 1.4;
}
