/*
 * Shows the classes collected from the wizard model's chosen class as a checkbox list, with every
 * row ticked at first, plus buttons to tick or untick every row. The list's selection stands for
 * the ticks. A custom selection model makes a click toggle one row instead of replacing the
 * selection, and the renderer draws each row's checkbox from its selected state.
 * getDependenciesOptions reads the ticked rows back as a set of classes.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.SortableDefaultListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import webtool.app.WebtoolConstants;

public class DependenciesOptionsPanel extends WizardPanel{
	// text strings
	private static final String STR_GENERATE = WebtoolConstants.get("generate.tables.for.classes");
	private static final String STR_SELECT_ALL = WebtoolConstants.get("select.all");
	private static final String STR_CLEAR_ALL = WebtoolConstants.get("clear.all");
	
	private JButton selectAll;
	private JButton clearAll;
	private JList classList;
    private SortableDefaultListModel model;

	public DependenciesOptionsPanel(DataSourceWizardModel dsModel){
		super(new GridBagLayout());

		GridBagLayout bag = (GridBagLayout) getLayout();
		GridBagConstraints c = new GridBagConstraints();
	
		// Default constraints
		c.anchor = GridBagConstraints.WEST;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		
		
		JLabel label;
		JPanel panel;
		
		c.fill = GridBagConstraints.BOTH;
				
		// Label
		c.weightx = 0;
		label = new JLabel(STR_GENERATE);
		c.weightx = 1;
		SwingUtil.addComponent(this, label, bag, c, 0, 0, 1, 1);
		
		// The class set is read only once, here. A changed class is picked up only because the
		// state builds a whole new panel.
		HashSet classes = dsModel.getClasses();
				
		model = new SortableDefaultListModel();
		Iterator it = classes.iterator();
		while(it.hasNext()){
			model.addElement(it.next());
		}
		
		classList = new JList(model);
		classList.setCellRenderer(new MyCellRenderer());
		JScrollPane pane = new JScrollPane(classList);
        // clicking toggles a row; dragging applies the first row's toggle to the others
        classList.setSelectionModel(new DefaultListSelectionModel() {
                boolean dragging = false;
                boolean removing = false;

                // A range call (index0 != index1) adds the range if its first row is already
                // selected and removes it otherwise. A single-row call decides add or remove only
                // at the start of a gesture, from that row's current state, and keeps that choice
                // for every row reached while dragging. Example: pressing on ticked row 3 sets
                // removing, so dragging over rows 4 and 5 unticks them too.
                public void setSelectionInterval(int index0, int index1) {
                    if(index0 != index1){
                        if(isSelectedIndex(index0)){
                            super.addSelectionInterval(index0, index1);
                        } else {
                            super.removeSelectionInterval(index0, index1);
                        }
                    } else {
                        if (!dragging) {
                            removing = isSelectedIndex(index0);
                        }
                        if (removing) {
                            super.removeSelectionInterval(index0, index1);
                        } else {
                            super.addSelectionInterval(index0, index1);
                        }
                    }
                    // Set after every call; only setValueIsAdjusting(false), at the end of a
                    // gesture, clears it, so the next press starts a fresh decision.
                    dragging = true;
                }

                // Used only to detect the end of a gesture; the flag is not passed on to the
                // superclass.
                public void setValueIsAdjusting(boolean isAdjusting) {
                    if (!isAdjusting) {
                        dragging = false;
                    }
                }
            });
		// Must follow the selection model swap, since the ticks live in that model. The call goes
		// through addSelectionInterval, so it bypasses the toggling in setSelectionInterval.
		selectAll();

		SwingUtil.addComponent(this, pane, bag, c, 1, 0, 1, 1);
		
		panel = new JPanel(bag);
		
        // Select All
        selectAll=new JButton(STR_SELECT_ALL);
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
            	selectAll();
            }
        });		
	    SwingUtil.addComponent(panel, selectAll, bag, c, 0, 0, 1, 1);
	
        // Clear All
        clearAll=new JButton(STR_CLEAR_ALL);
        clearAll.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
            	classList.clearSelection();
            }
        });
        
		// Clear All
        c.weightx = 0;
    	SwingUtil.addComponent(panel, clearAll, bag, c, 1, 0, 1, 1);
			

		// Bottom Panel
		c.weightx = 1;
		// Bottom Panel
		SwingUtil.addComponent(this, panel, bag, c, 1, 1, 1, 1);
	}
	
	/**
	 * Builds a new set from the rows selected at the moment of the call, so later ticks do not
	 * change an options object already returned. With no rows ticked the set is empty.
	 */
	public DependenciesOptions getDependenciesOptions(){
		HashSet classes = new HashSet();
		
		int[] selected = classList.getSelectedIndices();
		for(int i = 0; i < selected.length; i++){
			int index = selected[i];
			classes.add(model.getElementAt(index));			
		}
		
		return new DependenciesOptions(classes);
	}
	
    public void apply(){
    }
	
    /**
     * For an empty list the range is (0, -1). The default selection model ignores an index of -1,
     * so nothing is selected.
     */
    public void selectAll(){
        classList.addSelectionInterval(0, classList.getModel().getSize() - 1);
    }
    
    /**
     * One checkbox instance paints every row. Its text is the element's toString, and its tick
     * mirrors whether the row is selected.
     */
    private class MyCellRenderer extends JCheckBox implements ListCellRenderer {
    
        public MyCellRenderer() {
            this.setSelected(true);
        } 
        
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            
            this.setText(value.toString());
            this.setSelected(isSelected);
                
            return this;
        }
    }
    
}
