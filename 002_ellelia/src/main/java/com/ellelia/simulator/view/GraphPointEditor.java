/*
 * Modal dialog for editing one point of a graph: a whole-number y value and a time x value. A
 * caller runs init once to build the widgets, then reset to move to another point without
 * rebuilding. isFirst locks the x field and Previous, and isLast locks Next. Any edit to either
 * field sets the modified flag, which enables Apply. Apply, Enter in the y field, and OK with
 * pending edits push the point to every registered PointEditorListener through notifyListeners,
 * while Previous and Next ask the listeners to change the selection.
 */
package com.ellelia.simulator.view;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.WholeNumberField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("rawtypes")
public class GraphPointEditor extends javax.swing.JDialog implements TimeSelectorListener {

	/**
	 * Registered PointEditorListener objects, notified in the order they were added; duplicates
	 * are not filtered, so a listener added twice gets each event twice.
	 */
	private Vector listeners = new Vector();
	private TextTimeSelector xValueField;
	private WholeNumberField yValueField;
	private javax.swing.JButton prev,next,ok,cancel,apply;
	private GradientPanel editorPanel = new GradientPanel();
	/**
	 * Last accepted values; the change handlers compare against these so that setting a field to
	 * its current value does not mark the point modified.
	 */
	private long xValue;
	private int yValue;
	/**
	 * True once x or y differs from the values given to init or reset; kept in step with the
	 * enabled state of Apply by setModified.
	 */
	private boolean modified;

	public GraphPointEditor() {
		// Owned by the application console and modal.
		super(App.getAppConsole(),true);
	}

	public void init(String title, long x, int y, boolean isFirst, boolean isLast) {
		// Clearing the panel lets init be called again to rebuild every widget from scratch.
		editorPanel.removeAll();
		modified=false;
		xValue=x;
		yValue=y;

		java.awt.GridBagConstraints c=new java.awt.GridBagConstraints();
		java.awt.GridBagLayout bag=new java.awt.GridBagLayout();
		c.insets.left=4;
		c.insets.right=2;
		c.insets.top=2;
		c.insets.bottom=4;
		c.gridx=0;
		c.gridy=0;
		c.anchor=java.awt.GridBagConstraints.WEST;
		editorPanel.setLayout(bag);
		c.gridwidth=c.REMAINDER;
		JLabel msg=new JLabel(ResourceBundleManager.getString("please.enter.point.information"));
		bag.setConstraints(msg,c);
		editorPanel.add(msg);
		c.gridy++;
		c.gridwidth=1;
		JLabel qtyLabel=new JLabel(ResourceBundleManager.getString("y.value"));
		bag.setConstraints(qtyLabel,c);
		editorPanel.add(qtyLabel);
		c.gridx++;
		yValueField=new WholeNumberField(yValue,0,1000,null);
		yValueField.addCustomListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				yValueChanged(yValueField.getValue());
			}
		});
		bag.setConstraints(yValueField,c);
		editorPanel.add(yValueField);
		c.gridy++;
		c.gridx=0;
		c.insets.left=2;
		c.gridwidth=c.REMAINDER;
		xValueField=new TextTimeSelector(ResourceBundleManager.getString("x.value"),xValue);
		// The first point's time cannot be edited; the same flag disables Previous below.
		xValueField.setEnabled(!isFirst);
		// This dialog receives timeValueChanged callbacks from the selector.
		xValueField.addListener(this);
		bag.setConstraints(xValueField,c);
		editorPanel.add(xValueField);

		c.gridy++;
		c.gridx=0;
		JPanel buttonPanel=new JPanel();
		java.awt.GridBagConstraints c2=new java.awt.GridBagConstraints();
		java.awt.GridBagLayout bag2=new java.awt.GridBagLayout();
		c2.insets.left=2;
		c2.insets.right=1;
		c2.insets.top=0;
		c2.insets.bottom=0;
		c2.gridx=0;
		c2.gridy=0;
		buttonPanel.setLayout(bag2);
		prev=new javax.swing.JButton(ResourceBundleManager.getString("previous"));
		prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Enumeration enumr=listeners.elements();
				while(enumr.hasMoreElements()) {
					PointEditorListener listener=(PointEditorListener)enumr.nextElement();
					listener.doSelectPrevious();
					if(!yValueField.isRequestFocusEnabled())
						yValueField.setRequestFocusEnabled(true);
					yValueField.requestFocusInWindow();
				}				
			}
		});
		prev.setMnemonic(java.awt.event.KeyEvent.VK_LEFT);
		prev.setEnabled(!isFirst);
		bag2.setConstraints(prev,c2);
		buttonPanel.add(prev);
		c2.gridx++;
		c2.insets.left=1;
		next=new javax.swing.JButton(ResourceBundleManager.getString("next"));
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Enumeration enumr=listeners.elements();
				while(enumr.hasMoreElements()) {
					PointEditorListener listener=(PointEditorListener)enumr.nextElement();
					listener.doSelectNext();
				}
				if(!yValueField.isRequestFocusEnabled())
					yValueField.setRequestFocusEnabled(true);
				yValueField.requestFocusInWindow();
			}
		});
		next.setMnemonic(java.awt.event.KeyEvent.VK_RIGHT);
		next.setEnabled(!isLast);
		bag2.setConstraints(next,c2);
		buttonPanel.add(next);
		c2.gridx++;
		c2.insets.left=18;
		ok=new javax.swing.JButton(ResourceBundleManager.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no pending edit OK just hides the dialog; otherwise notifyListeners(false)
				// sends the point first and then hides it.
				if(modified)
					notifyListeners(false);
				else
					GraphPointEditor.this.setVisible(false);
			}
		});
		bag2.setConstraints(ok,c2);
		buttonPanel.add(ok);
		c2.gridx++;
		c2.insets.left=1;
		cancel =new javax.swing.JButton(ResourceBundleManager.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GraphPointEditor.this.setVisible(false);
			}
		});
		cancel.setMnemonic(java.awt.event.KeyEvent.VK_ESCAPE);
		bag2.setConstraints(cancel,c2);
		buttonPanel.add(cancel);
		c2.gridx++;
		c2.insets.right=2;
		apply=new javax.swing.JButton(ResourceBundleManager.getString("apply"));
		// Always false here, since init has just cleared modified, so Apply starts disabled.
		apply.setEnabled(modified);
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Apply sends the point but keeps the dialog open, then clears modified so Apply
				// greys out until the next edit.
				notifyListeners(true);
				setModified(false);
			}
		});
		apply.setMnemonic(java.awt.event.KeyEvent.VK_ENTER);
		bag2.setConstraints(apply,c2);
		buttonPanel.add(apply);
		c.anchor=java.awt.GridBagConstraints.EAST;
		c.gridwidth=c.REMAINDER;
		c.gridx=0;
		bag.setConstraints(buttonPanel,c);
		editorPanel.add(buttonPanel);
		
		
		getContentPane().add(editorPanel);
		pack();
		DialogUtil.centerDialog(App.getApp().getConsole(),this);
		setTitle(title+" - "+ResourceBundleManager.getString("edit.point"));
		// Pressing Enter in the y field behaves the same as Apply.
		yValueField.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER) {
					notifyListeners(true);
					setModified(false);
				}
			}
		});
	}

	public void timeValueChanged(long newValue) {
		// Example: selecting the same time again leaves modified unchanged, while moving from 1000
		// to 2000 stores 2000 and enables Apply.
		if(xValue != newValue) {
			xValue=newValue;
			setModified(true);
		}
	}

	private void yValueChanged(int newValue) {
		if(yValue != newValue) {
			yValue=newValue;
			setModified(true);
		}
	}

	@SuppressWarnings("unchecked")
	public void addListener(PointEditorListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners get the stored x but the y read live from the field; afterwards the dialog is
	 * shown when remainActive is true and hidden otherwise.
	 */
	private void notifyListeners(boolean remainActive) {
		Enumeration enumr=listeners.elements();
		while(enumr.hasMoreElements()) {
			PointEditorListener listener=(PointEditorListener)enumr.nextElement();
			listener.pointChanged(xValue,yValueField.getValue());
		}	       
		setVisible(remainActive);
	}

	/**
	 * Moves the editor to another point while reusing the widgets built by init, so init must have
	 * run first; it refreshes both fields and the navigation buttons, and clears modified.
	 */
	public void reset(long x, int y, boolean isFirst, boolean isLast) {
		xValue=x;
		yValue=y;
		xValueField.reset(x);
		xValueField.setEnabled(!isFirst);
		yValueField.setValue(y);
		prev.setEnabled(!isFirst);
		next.setEnabled(!isLast);
		setModified(false);
	}

	/**
	 * Keeps the flag and the Apply button in step; use this rather than assigning the field
	 * directly.
	 */
	private void setModified(boolean modified) {
		this.modified=modified;
		apply.setEnabled(modified);
	}
	
}
