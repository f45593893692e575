/*
 * Builds a Swing editor for an ordered list of report options. A list of titles sits on the left,
 * and a card panel on the right holds one editor view per option, keyed by the option's ID string.
 * Picking a title flips to its card and recomputes which of the move and delete buttons are
 * enabled. Subclasses supply the starting options and build new ones. init must run before the
 * panel is shown, since the constructor only stores the parent; apply pushes each card's edits,
 * then hands the list's current order to the parent view.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.ReportOption;

public abstract class ReportOptionsView extends ApplyableView {

	private static final String STR_GRAPH = WebtoolConstants.get("graph") + " ";
	private static final String STR_MOVE_UP = WebtoolConstants.get("move.up");
	private static final String STR_MOVE_DOWN = WebtoolConstants.get("move.down");
	private static final String STR_NEW = WebtoolConstants.get("new3");
	private static final String STR_DELETE = WebtoolConstants.get("delete");
	
	/**
	 * Last ID handed out by getID, in epoch milliseconds; 0 until the first call.
	 */
	protected long prevID = 0;

	protected ReportGraphView parentView;
	/**
	 * Cards are added under the option's ID, and each component is named with the same ID, which
	 * is how the delete handler finds the card to remove.
	 */
	protected JPanel optionsCards = new JPanel();
	protected CardLayout layout = new CardLayout();
	protected JList titleList = new JList();
	protected JButton moveUpBtn = new JButton(STR_MOVE_UP);
	protected JButton moveDownBtn = new JButton(STR_MOVE_DOWN);
	protected JButton newBtn = new JButton(STR_NEW);
	protected JButton deleteBtn = new JButton(STR_DELETE);
	/**
	 * Replaced by apply with the options in list order; init does not set it.
	 */
	protected Vector options = new Vector();
	protected Vector<ReportOptionView> optionViews = new Vector<ReportOptionView>();
	
	public ReportOptionsView(ReportGraphView view) {
		parentView = view;
	}

	public void init() {
		Vector options = getReportOptions();
		init(options);
	}

	public ReportGraphView getParentView() {
		return parentView;
	}
	
	/**
	 * Derives a unique ID from the wall clock. If the current millisecond equals the last one
	 * issued, it waits in 1 ms steps until the clock moves on, so options created in the same
	 * millisecond still differ: with a last ID of 5000 and a clock reading of 5000, the loop runs
	 * until it reads 5001 and returns "5001".
	 */
	protected String getID() {
		long id = System.currentTimeMillis();
		Object wait = new Object();
		if (id == prevID) {
			synchronized(wait) {
				while (id == prevID) {
					try {
						wait.wait(1);
					} catch (InterruptedException ie) {
					}
					id = System.currentTimeMillis();
				}
			}
		}
		prevID = id;
		return String.valueOf(id);
	}
	
	/**
	 * Each list model entry and its card share the same ID, so reordering the model never has to
	 * touch the cards.
	 */
	protected void init(Vector options) {
		setLayout(new BorderLayout());
		optionsCards.setLayout(layout);

		DefaultListModel model = new DefaultListModel();
		Iterator iter = options.iterator();
		while (iter.hasNext()) {
			ReportOption option = (ReportOption)iter.next();
			model.addElement(option);
			ReportOptionView optionView = option.createView(this);
			optionViews.add(optionView);
			optionView.setName(option.getID());
			optionsCards.add(optionView, option.getID());
		}
		titleList.setModel(model);
		titleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		titleList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					JList theList = (JList)e.getSource();
					int index = theList.getSelectedIndex();
					// Guards against -1 when the selection is cleared; the buttons are still
					// re-evaluated, so they disable.
					if (index >= 0 && index < titleList.getModel().getSize()) {
						DefaultListModel model = (DefaultListModel)titleList.getModel();
						ReportOption option = (ReportOption)model.elementAt(index);
						layout.show(optionsCards, option.getID());
					}
					adjustControls();
				}
			}
		});
		// Keeps the list pane at least 100 pixels wide, even when titles are short or the list is
		// empty.
		Dimension prefSize = titleList.getPreferredSize();
		if (prefSize.width < 100) {
			titleList.setPreferredSize(new Dimension(100, prefSize.height));
		}
		JSplitPane mainView = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, titleList, optionsCards);
		mainView.setBorder(new EtchedBorder());
		add(mainView, BorderLayout.CENTER);
		JPanel controlPanel = new JPanel();
		moveUpBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int sel = titleList.getSelectedIndex();
				DefaultListModel model = (DefaultListModel)titleList.getModel();
				// Swaps the selected entry with the one above it. Reselecting fires the selection
				// listener, which shows the same card and updates the buttons. Index 0 is skipped
				// because nothing is above it.
				if (sel > 0 && sel < model.getSize()) {
					Object obj = model.elementAt(sel-1);
					Object obj2 = model.elementAt(sel);
					model.set(sel, obj);
					model.set(sel-1, obj2);
					titleList.setSelectedIndex(sel-1);
				}
			}
		});
		moveDownBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int sel = titleList.getSelectedIndex();
				DefaultListModel model = (DefaultListModel)titleList.getModel();
				// Same swap downward; the last entry is excluded because size-1 is the upper
				// bound.
				if (sel >= 0 && sel < model.getSize()-1) {
					Object obj = model.elementAt(sel+1);
					Object obj2 = model.elementAt(sel);
					model.set(sel, obj);
					model.set(sel+1, obj2);
					titleList.setSelectedIndex(sel+1);
				}
			}
		});
		newBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The title counts from the current size: with three entries, the new one is the
				// graph label plus "4". The ID comes from getID, and selecting the new entry shows
				// its card.
				ReportOption newOption = createOption(STR_GRAPH + String.valueOf(model.getSize()+1));
				newOption.setID(getID());
				ReportOptionView optionView = newOption.createView(ReportOptionsView.this);
				optionView.setName(newOption.getID());
				optionViews.add(optionView);
				optionsCards.add(optionView, newOption.getID());
				model.addElement(newOption);
				titleList.setSelectedIndex(model.getSize()-1);
			}
		});
		deleteBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultListModel model = (DefaultListModel)titleList.getModel();
				// The last remaining option can never be deleted; adjustControls also disables the
				// button then, and when nothing is selected.
				if (model.getSize() > 1) {
					int sel = titleList.getSelectedIndex();
					boolean isLast = (sel == model.getSize()-1);
					ReportOption opt = (ReportOption)model.getElementAt(sel);
					model.removeElementAt(sel);
					// Finds the card by the component name set to the option ID, and drops it from
					// both the card panel and optionViews.
					Component[] comps = optionsCards.getComponents();
					for (int i = 0; i < comps.length; i++) {
						if (opt.getID().equals(comps[i].getName())) {
							optionsCards.remove(comps[i]);
							optionViews.remove(comps[i]);
							break;
						}
					}
					// Keeps the selection on the same position, which now holds the following
					// entry. Deleting index 1 of four selects the former index 2; deleting the
					// last of four selects the new last, index 2.
					if (isLast) {
						titleList.setSelectedIndex(model.getSize()-1);
					}
					else {
						titleList.setSelectedIndex(sel);
					}
				}
			}
		});
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		controlPanel.setLayout(bag);
		c.gridx = 0;
		c.gridy = 0;
		controlPanel.add(moveUpBtn, c);
		c.gridx++;
		controlPanel.add(moveDownBtn, c);
		c.gridx++;
		controlPanel.add(newBtn, c);
		c.gridx++;
		controlPanel.add(deleteBtn, c);
		add(controlPanel, BorderLayout.SOUTH);
		// Selecting the first entry triggers the listener, which shows its card and sets the
		// buttons; on an empty list, JList ignores the call.
		titleList.setSelectedIndex(0);
	}
	
	/**
	 * Up is off at the top and down is off at the bottom. All three are off with a single entry or
	 * no selection. The new button is never changed here.
	 */
	protected void adjustControls() {
		int index = titleList.getSelectedIndex();
		if (titleList.getModel().getSize() == 1) {
			moveUpBtn.setEnabled(false);
			moveDownBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
		}
		else if (index < 0 || index >= titleList.getModel().getSize()) {
			moveUpBtn.setEnabled(false);
			moveDownBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
		}
		else if (index == 0) {
			moveUpBtn.setEnabled(false);
			moveDownBtn.setEnabled(true);
			deleteBtn.setEnabled(true);
		}
		else if (index == titleList.getModel().getSize()-1) {
			moveUpBtn.setEnabled(true);
			moveDownBtn.setEnabled(false);
			deleteBtn.setEnabled(true);
		}
		else {
			moveUpBtn.setEnabled(true);
			moveDownBtn.setEnabled(true);
			deleteBtn.setEnabled(true);
		}
	}
	
	/**
	 * Forces the list to re-render its cells, which show each option's toString, without changing
	 * the model.
	 */
	public void refreshList() {
		titleList.revalidate();
		titleList.repaint();
	}
	
	/**
	 * Cards apply their edits first, so the option objects are up to date before the list order is
	 * collected and passed to the parent view.
	 */
	public void apply() {
		Component[] comps = optionsCards.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof ApplyableView) {
				((ApplyableView)comps[i]).apply();
			}
		}
		DefaultListModel model = (DefaultListModel)titleList.getModel();
		Vector newOptions = new Vector();
		for (int i = 0; i < model.size(); i++) {
			newOptions.add(model.elementAt(i));
		}
		parentView.setReportOptions(newOptions);
		options = newOptions;
	}
	
	/**
	 * No check is done at this level; the result is always null.
	 */
	public String canApply() {
		return null;
	}

	/**
	 * Moves the selection to the final entry, which through the listener also shows its card.
	 */
	public void setLastIndex() {
		if (titleList != null) {
			DefaultListModel model = (DefaultListModel) titleList.getModel();
			titleList.setSelectedIndex(model.size() - 1);
		}
	}
	
	/**
	 * Returns an option carrying the given title; the caller assigns its ID afterwards.
	 */
	protected abstract ReportOption createOption(String title);
	
	/**
	 * Supplies the options that init() loads into the list and cards.
	 */
	protected abstract Vector getReportOptions();
	
	/**
	 * Selects the tab at the given index.
	 * @param index Index of the tab.
	 */
	public abstract void selectTab(int index);
}
