/*
 * Swing panel that edits a diff tool's name and mode and shows one card per differ in a
 * CardLayout, each card built lazily the first time its mode is chosen. Picking a mode in the
 * combo box runs modeChanged, which applies the outgoing card's edits, then shows the card for the
 * new differ or creates it. The index field and the controls array are shared state: apply, clear,
 * enable and init calls all go to the card at the current index, and null slots are skipped by
 * instanceof checks. Ignored-XPath management always works on the differ at position 2, cast to
 * XMLDiffer, which holds a local list and a combined list.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.ClipboardUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;
import webtool.xml.IgnoredXPathManager;

public class DiffToolControl extends HelpfulToolControl implements IgnoredXPathManager {
  private static final String STR_NAME = WebtoolConstants.get("name2");
  private static final String STR_MODE = WebtoolConstants.get("diff.mode");

  private static final String STR_WOULD_LIKE_REMOVE = WebtoolConstants.get("would.you.like.to8");

  private static final String STR_XPATH_IGNORED_BY_SHARED = WebtoolConstants.get("xpath.ignored.by.a.shared.property");
  private static final String STR_CAN_REMOVED_PROPERTY_PANEL = WebtoolConstants.get("can.be.removed.in.the.shared.property.panel");
  private static final String STR_CANNOT_REMOVE_IGNORED = WebtoolConstants.get("cannot.remove.ignored.xpath.entry");

    /**
     * Tells if we are adding repeated XPath elements to ignore list
     * For instance, maybe we don't want a compound XPath that has
     * two or more occurrences of a same element (//mode[1]/testcase[1]/etc.)
     *
     * This flag is used to turn on/off the querying mechanism that checks
     * against repeated entries on ignore lists.
     */
    public static boolean ADD_IGNORE_WARNING = false;

  private DiffTool diffTool;

  private JLabel nameLabel;
  private JTextField toolNameField;
  private JLabel modeLabel;
  private JComboBox modeBox;
  private JPanel modePanel;
  private CardLayout modesLayout;

  private AbstractDiffer selectedDiffer;
  private boolean dataSourceAvailable;
  /**
   * One slot per differ, in combo-box order, and null until modeChanged builds that differ's card.
   */
  private Component[] controls;
  /**
   * Position of the selected differ in both modeBox and controls; it is 0 during the first
   * modeChanged call.
   */
  private int index;

  /**
   * Mirrors the disabled state so that a card created later by a queued runnable starts with the
   * right enabled flag.
   */
  private boolean locked = false;

  public DiffToolControl(DiffTool diffTool) {
    super(diffTool, false, "diff.htm");
    this.diffTool = diffTool;
    dataSourceAvailable = isDataSourceAvailable();
    // Sized before createComponents because createComponents calls modeChanged, which indexes this
    // array.
    controls = new Component[diffTool.getDiffers().length];
    createComponents();
    layoutComponents();
    selectedDiffer = (AbstractDiffer)modeBox.getSelectedItem();
  }

  public boolean getDataSourceAvailable() {
    return dataSourceAvailable;
  }

  private final void createComponents(){

    nameLabel      = new JLabel(STR_NAME);
    toolNameField  = new JTextField(diffTool.getName());

    toolNameField.getDocument().addDocumentListener(new DocumentListener(){
      public void changedUpdate(DocumentEvent e) {}
      public void insertUpdate(DocumentEvent e) {  textChanged();    }
      public void removeUpdate(DocumentEvent e) {    textChanged();    }
    });

    ClipboardUtil.addMenu(toolNameField);
    c.weightx = 1;

    modeLabel    = new JLabel(STR_MODE);
    modeBox      = new JComboBox(diffTool.getDiffers());
    // The selection is set before the listener is added, so it fires nothing; the explicit
    // modeChanged call below builds the first card instead.
    modeBox.setSelectedIndex(diffTool.getMode());

    modeBox.addItemListener(new ItemListener(){
      public void itemStateChanged(ItemEvent e) {
        // JComboBox also fires DESELECTED for the old item, and filtering on SELECTED keeps
        // modeChanged to one run per switch.
        if(e.getStateChange() == e.SELECTED)
                modeChanged();
      }
    });

    modesLayout = new CardLayout();
    modePanel = new JPanel(modesLayout);
    modeChanged();
  }

  private void layoutComponents(){

    c.anchor = c.WEST;
    c.gridx = c.gridy = c.RELATIVE;
    c.fill = c.HORIZONTAL;

    // Labels get weight 0 so that the fields beside them absorb the extra width.
    c.weightx = 0;
    add(nameLabel, false);
    c.weightx = 1;
    if(isDataSourceAvailable())
      add(getDataSourcePanel(toolNameField), true);
    else
      add(toolNameField, true);
    c.weightx = 0;
    add(modeLabel, false);
    c.weightx = 1;
    add(modeBox, false);
    c.weightx = 1;
    // An empty label fills the rest of the mode row.
    add(new JLabel(), true);

    // The card panel stretches both ways and takes all vertical weight.
    c.fill = c.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    add(modePanel, true);
  }

    public void initComponents() {
        // Only cards built so far are initialised, because null slots fail the instanceof test.
        for(int i =0;i<controls.length;i++) {
            if(controls[i] instanceof DifferControl)
                ((DifferControl)controls[i]).initComponents();
        }
    }

    AbstractDiffer getSelectedDiffer() {
        return selectedDiffer;
    }

    protected void modeChanged() {

        // At this point index still points at the outgoing card, so its edits are pushed into its
        // differ before the switch, unless a regression was created.
        if(!diffTool.getCreatedRegression() && controls[index] instanceof Applyable) {

            final Applyable control = (Applyable)controls[index];
            control.apply();
        }

        selectedDiffer = (AbstractDiffer)modeBox.getSelectedItem();
        index = modeBox.getSelectedIndex();

        if(controls[index] == null) {
            // The runnable uses the mode captured when it is queued. The card is shown only if
            // that mode is still selected when it runs.
            final int cardIndex = index;
            final AbstractDiffer cardDiffer = selectedDiffer;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // If two switches to the same mode queue runnables, only the first one builds
                    // the card.
                    if (controls[cardIndex] != null) {
                        return;
                    }

                    controls[cardIndex] = cardDiffer.createControl(DiffToolControl.this);
                    modePanel.add(controls[cardIndex], cardDiffer.toString());
                    // The new card is only brought forward if the user has not picked another mode
                    // meanwhile; otherwise it is just added as a hidden card.
                    if (cardIndex == index) {
                        modesLayout.show(modePanel, cardDiffer.toString());
                    }
                    modePanel.revalidate();
                    modePanel.repaint();
                    // A card created while the panel is disabled starts disabled too.
                    controls[cardIndex].setEnabled(!locked);
                }
            });

        } else {
            modesLayout.show(modePanel, selectedDiffer.toString());
            
            // An existing card is re-initialised each time it is shown again, and only the first
            // matching branch runs.
            if  (controls[index] instanceof MultiXMLDifferControl) {
            	((MultiXMLDifferControl)controls[index]).initComponents();
            } else if (controls[index] instanceof DifferControl) {
            	((DifferControl)controls[index]).initComponents();
            }
        }
    }

    /**
     * Passes the current column names to every card built so far, so cards created later receive
     * none from this call.
     */
    public void dataSourceChanged() {
        List<String> vec = getColumnNames();
        for(int i = 0; i < controls.length; i++) {
        	if (controls[i] instanceof DifferControl) {
        		((DifferControl)controls[i]).dataSourceChanged(vec);
        	} else if (controls[i] instanceof MultiXMLDifferControl) {
        		((MultiXMLDifferControl)controls[i]).dataSourceChanged(vec);
        	}
        }
    }

  public void setMode(int mode){
    // setSelectedItem fires the item listener synchronously when the item changes, so
    // selectedDiffer is already updated when the next line stores it; an out-of-range mode throws.
    modeBox.setSelectedItem(diffTool.getDiffers()[mode]);
    diffTool.setMode(selectedDiffer);
  }

  public int getMode(){
        return diffTool.getMode();
    }

    /**
     * Forwarded to the selected differ, not to its card.
     */
    public void updateControl(ControlKey key, Object obj){
        selectedDiffer.updateControl(key, obj);
    }

    public void setInputSource(int source){
        selectedDiffer.setInputSource(source);
    }

    public void setCreatedRegression(boolean arg){
        diffTool.setCreatedRegression(arg);
    }

    /**
     * Clears the selected differ and, if its card exists and is a DifferControl, that card as
     * well.
     */
    public void clearControls(){
        selectedDiffer.clearControls();
        if(controls[index] instanceof DifferControl) {
            ((DifferControl)controls[index]).clearControls();
        }
    }

    /**
     * Order: superclass apply, then store the selected differ as the tool's mode, then push the
     * visible card's edits.
     */
    public void apply(){
        super.apply();
        diffTool.setMode(selectedDiffer);
        if( controls[index] instanceof Applyable) {
            ((Applyable)controls[index]).apply();
        }
    }

  public int getWeightY(){
          return 1;
  }

    public void setEnabled(boolean enabled) {
        // Stored first so that a card-building runnable still pending sees the new state.
        locked = !enabled;
        super.setEnabled(enabled);
        nameLabel.setEnabled(enabled);
        toolNameField.setEnabled(enabled);
        modeLabel.setEnabled(enabled);
        modeBox.setEnabled(enabled);
        modePanel.setEnabled(enabled);
        
        if (controls[index] != null) {
            controls[index].setEnabled(enabled);
        }
    }

    public String getName() {
        // Returns null while the name field has not been created yet.
        if (toolNameField != null) {
        	return toolNameField.getText();
        }
        
        return null;
    }

    public void setName(String str) {
        toolNameField.setText(str);
    }

    public DiffTool getDiffTool() {
    return diffTool;
  }

    public void removeListeners() {
        super.removeListeners();

        // Only MultiXMLDifferControl cards have listeners removed here.
        for(int i=0; i<controls.length; i++) {
            if  (controls[i] instanceof MultiXMLDifferControl) {
                ((MultiXMLDifferControl)controls[i]).removeListeners();
            }
        }
    }

    // =====================================================================
    // IgnoredXPathManager interface methods
    // =====================================================================

    public void addIgnoredXPath(IgnoredXPath xpath) {
    	// Appends to the local list and writes it back to the XML differ, so a ClassCastException
    	// follows if position 2 holds another differ type.
    	Vector v = getLocalIgnoredXPaths();
        v.add(xpath);
        XMLDiffer xmlDiffer = ((XMLDiffer)diffTool.getDiffers()[2]);
        xmlDiffer.setIgnoredXPaths(v);
    }


    /**
     * Finds or creates the ignored entry for xp and opens an IgnoredXPathControl on it; a match in
     * the combined list makes it read-only unless a local entry also matches.
     */
    public void editXPath(String xp) {
    	IgnoredXPath xpath = null;
    	Vector v = getAllIgnoredXPaths();
    	IgnoredXPath ix = null;
    	boolean editable = true;
    	boolean alreadyIgnored = false;

      for (Iterator itr = v.iterator(); itr.hasNext();) {
        ix = (IgnoredXPath) itr.next();
        // If line is already being ignored, stop here.
        if (ix.match(xp, null, null)) {
          xpath = ix;
          editable = false;
          alreadyIgnored = true;
          break;
        }
        // the user wasn't in the "warning" mode, or there was no repeated element
        // on the editor. Continue...
        if (!ADD_IGNORE_WARNING || (!xp.startsWith(ix.getXPath()) && !ix.getXPath()
            .startsWith(xp))) {
          continue;
        }

        // Warning mode on AND overlapping entry detected: ask whether to remove it.
        int selection = JOptionPane.showConfirmDialog(this,
            WebtoolConstants.get("is.already.ignored.compound", ix.getXPath())
                + "\n" + STR_WOULD_LIKE_REMOVE);
        // Yes removes the overlapping entry from the list being scanned, Cancel drops the whole
        // edit, and No or closing the dialog continues the scan.
        switch (selection) {
          case JOptionPane.YES_OPTION:
            itr.remove();
            break;

          case JOptionPane.CANCEL_OPTION:
            return;
		  }
	    }
	    
	    // A local match overrides the read-only result above, because local entries are the ones
	    // this control may edit.
	    Vector local = getLocalIgnoredXPaths();
        for (Iterator itr = local.iterator(); itr.hasNext();) {
        	IgnoredXPath ix2 = (IgnoredXPath)itr.next();
        	if (ix2.match(xp, null, null)) {
        		editable = true;
        		xpath = ix2;
        		break;
        	}
        }
    	
    	boolean newXpath = false;
        if(xpath == null) {
        	xpath = new IgnoredXPath(xp);
            newXpath = true;
        }
        
        // The repeated-element check runs only for entries not already ignored that can be edited;
        // a result of -1 cancels the edit.
        if (!alreadyIgnored && editable) {
          int userSelection = RepeatedIgnoredXPathUtil.handleRepeatedElements(xpath,
              SwingRepeatedIgnoredXPathHandler.getInstance());
          if (userSelection == -1) {
            return;
          }
        }
        
        IgnoredXPathControl ixc = new IgnoredXPathControl(null, xpath, editable);
        
        if(ixc.getUserAction() == 1) {
            XMLDiffer xmlDiffer = ((XMLDiffer)diffTool.getDiffers()[2]);
            // Editing while the differ's share mode is 1 switches it to 2.
            if(editable && xmlDiffer.getShareMode() == 1)
                xmlDiffer.setShareMode(2);

            // Only a freshly created entry is added; an existing local entry was handed to the
            // control as the same object.
            if(newXpath){
                addIgnoredXPath(xpath);
            }
        }
    }

    /**
     * Retrieves all ignored XPaths known to this Control's XMLDiffer.
     */
    private Vector getAllIgnoredXPaths() {
        // Used for matching and read-only checks, while edits and removals go to the local list.
        return ((XMLDiffer)diffTool.getDiffers()[2]).getAllIgnoredXPaths();
    }

    /**
     * Retrieves the IgnoredXPaths held local to this Control. This
     * returns the local Vector of IgnoredXPath items stored in this Control's
     * XMLDiffer instance.
     */
    private Vector getLocalIgnoredXPaths() {
        return ((XMLDiffer)diffTool.getDiffers()[2]).getIgnoredXPaths();
    }

    /**
       @param xpath the xpath to test
       @return true if the xpath is in the list of XPaths to
       ignore, matching the key; false otherwise
     */
    public boolean isIgnored(String xpath) {
    	// A null combined list means nothing is ignored; the first entry whose match accepts the
    	// path returns true.
    	Vector v = getAllIgnoredXPaths();
		if (v != null) {
			for (Iterator itr = v.iterator(); itr.hasNext();) {
				IgnoredXPath ix = (IgnoredXPath) itr.next();
				boolean ignored = ix.match(xpath, null, null);
				if (ignored) {
					return true;
				}
			}
		}
		return false;
    }

    /**
       Remove the xpath from the local xpath to ignore collection.
       If xpath is not matched locally, a dialog about the shared property
       is shown.
     */
    public void removeIgnore(String xpath) {
    	// Only the first matching local entry is removed, and the method returns right after it.
    	Vector v = getLocalIgnoredXPaths();
		if (v != null) {
			for (Iterator itr = v.iterator(); itr.hasNext();) {
				IgnoredXPath ix = (IgnoredXPath) itr.next();
				if (ix.match(xpath, null, null)) {
					itr.remove();
					return;
				}
            }
        }

        // Reached whenever no local entry matches, including when the path is not ignored
        // anywhere.
        JOptionPane.showMessageDialog(this,
                STR_XPATH_IGNORED_BY_SHARED + "\n" + STR_CAN_REMOVED_PROPERTY_PANEL,
                STR_CANNOT_REMOVE_IGNORED, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns false, so this panel is not wrapped in a scroll pane.
     */
    public boolean embedInScrollPane() {
		return false;
	}
}
