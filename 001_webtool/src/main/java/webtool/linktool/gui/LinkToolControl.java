/*
 * Builds the settings panel for a link-checking tool: it copies the tool's current options into
 * checkboxes, text fields and a list of URLs to report, and apply() writes them back. addSubpanels
 * lays out one row at a time by advancing the shared grid constraints c and layout bag from the
 * superclass. Controls for HTML-only options are created only when the tool's showHTMLItems flag
 * is true, and apply and setEnabled test the same flag before touching them. The add, edit and
 * import actions all feed the report list through addBadURL, which keeps it sorted by URL and
 * skips entries it already holds.
 */
package webtool.linktool.gui;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.SortableDefaultListModel;
import com.ellelia.util.Sorter;
import com.ellelia.util.ThreadUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.linktool.BrokenLinkURL;
import webtool.linktool.LinkTool;

public class LinkToolControl
	extends HelpfulToolControl
{
	private static final String STR_VERIFY_MISSING_PAGES = WebtoolConstants.get("verify.missing.pages");
	
	private static final String STR_CHECK_MAILTO_ADDRESSES = WebtoolConstants.get("check.mailto.addresses");
	
	private static final String STR_CHECK_EMAIL_AS = WebtoolConstants.get("check.email.as");
	
	private static final String STR_FOLLOW_META_REFRESH = WebtoolConstants.get("follow.meta.refresh");
	
	private static final String STR_MAXIMUM_REFRESH_DELAY = WebtoolConstants.get("maximum.refresh.delay.seconds");
	
	private static final String STR_INVALID_REFRESH_DELAY = WebtoolConstants.get("invalid.refresh.delay.entered");
	
	private static final String STR_MALFORMED_URL = WebtoolConstants.get("malformed.url3");
	
	private static final String STR_UNREACHABLE_HOST = WebtoolConstants.get("unreachable.host");
	
	private static final String STR_BAD_ANCHORS = WebtoolConstants.get("bad.anchors");
	
	private static final String STR_MISSING_HOST = WebtoolConstants.get("missing.host2");
	
	private static final String STR_BROKEN_LINK = WebtoolConstants.get("broken.link");
	
	private static final String STR_PAGE_BEYOND_ROOT = WebtoolConstants.get("page.beyond.root.of2");
	
	private static final String STR_PAGE_BEYOND_SITE = WebtoolConstants.get("page.beyond.site.tree2");
	
	private static final String STR_SERVER_CONNECTION_ERROR = WebtoolConstants.get("server.connection.error2");
	
	private static final String STR_CHECK_FOLLOWING_CATEGORIES = WebtoolConstants.get("check.the.following.categories");
	
	private static final String STR_REPORT_LINKS_THESE = WebtoolConstants.get("report.links.to.these");
	
	private static final String STR_ADD = WebtoolConstants.get("add3");
	
	private static final String STR_EDIT = WebtoolConstants.get("edit2");
	
	private static final String STR_REMOVE = WebtoolConstants.get("remove");
	
	private static final String STR_IMPORT = WebtoolConstants.get("import2");
	
	private static final String STR_URL = WebtoolConstants.get("url");
	
	private static final String STR_ADD_URL = WebtoolConstants.get("add.url");
	
	private static final String STR_EDIT_URL = WebtoolConstants.get("edit.url");
	
	private static final String STR_IMPORT_URLS = WebtoolConstants.get("import.urls");
	
	private static final String STR_TEXT_FILES = WebtoolConstants.get("text.files");
	
	/**
	 * BorderLayout constraint names, passed to add(String, Component) for the report panel's list
	 * and button row.
	 */
	private static final String NL_CENTER = "Center";
	
	private static final String NL_SOUTH = "South";
	
	/**
	 * Extension given to the import dialog's file filter.
	 */
	private static final String NL_TXT = "txt";
	
	JCheckBox checkMailTo;
	JCheckBox verifyMissingPage;
	TextFieldPanel fromAddress;
	JCheckBox followMetaRefresh;
	TextFieldPanel refreshDelay;
	JCheckBox checkBadURL;
	JCheckBox checkHostNotReached;
	JCheckBox checkMissingAnchor;
	JCheckBox checkMissingHost;
	JCheckBox checkMissingPage;
	JCheckBox checkPageBeyondRoot;
	JCheckBox checkPageBeyondSiteTree;
	JCheckBox checkServerConnect;
	/**
	 * Titled borders whose enabled state setEnabled switches along with the controls they
	 * surround.
	 */
	DisableableTitledBorder categoryBorder;
	DisableableTitledBorder reportBorder;
	/**
	 * Panel-side copy of the tool's report list; the tool's own list changes only when apply
	 * copies this model back.
	 */
	SortableDefaultListModel badURLs;
	JList list;
	JButton add;
	JButton edit;
	JButton remove;
	JButton imp;
	/**
	 * Orders report entries by their URL string, so insert keeps the model sorted as entries are
	 * added.
	 */
	Sorter<BrokenLinkURL> sorter;
	/**
	 * Decides whether the HTML-only controls exist; when false those fields stay null, so every
	 * use of them is guarded by this flag.
	 */
	boolean showHTMLItems;
	
	public LinkToolControl(LinkTool aTool) {
		super(aTool, "checkli.htm");
		showHTMLItems = aTool.showHTMLItems();
	}
	
	protected void addSubpanels() {
		super.addSubpanels();
		
		LinkTool linkTool = (LinkTool)tool;
		// Read again here so the layout follows the tool's value at the moment the panel is built.
		showHTMLItems = linkTool.showHTMLItems();
		sorter = new Sorter<BrokenLinkURL>() {
			public int compare(BrokenLinkURL left, BrokenLinkURL right) {
				return left.getURL().compareTo(right.getURL());
			}
		};
		
		// Option rows get no extra vertical space; only the report panel further down sets weighty
		// to 1 and grows with the window.
		c.weighty = 0.0;
		c.gridy++;
		verifyMissingPage = new JCheckBox(STR_VERIFY_MISSING_PAGES, linkTool.getVerifyMissingPage());
		bag.setConstraints(verifyMissingPage, c);
		this.add(verifyMissingPage);
		
		if (showHTMLItems) {
			c.gridy++;
			checkMailTo = new JCheckBox(STR_CHECK_MAILTO_ADDRESSES, linkTool.getCheckMailTo());
			bag.setConstraints(checkMailTo, c);
			this.add(checkMailTo);
			
			// The from-address field is usable only while mail-to checking is selected.
			checkMailTo.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						fromAddress.setEnabled(checkMailTo.isSelected());
					}
				}
			);
			
			c.gridy++;
			fromAddress = new TextFieldPanel(STR_CHECK_EMAIL_AS, linkTool.getFromAddress());
			fromAddress.getTextField().setColumns(20);
			fromAddress.setEnabled(checkMailTo.isSelected());
			bag.setConstraints(fromAddress, c);
			this.add(fromAddress);
			
			c.gridy++;
			followMetaRefresh = new JCheckBox(STR_FOLLOW_META_REFRESH, linkTool.getFollowMetaRefresh());
			bag.setConstraints(followMetaRefresh, c);
			this.add(followMetaRefresh);
			
			// The delay field is usable only while meta refresh following is selected.
			followMetaRefresh.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						refreshDelay.setEnabled(followMetaRefresh.isSelected());
					}
				}
			);
			
			c.gridy++;
			String delay = String.valueOf(linkTool.getRefreshDelay());
			refreshDelay = new TextFieldPanel(STR_MAXIMUM_REFRESH_DELAY, delay);
			refreshDelay.addFocusListener(
				new FocusAdapter() {
					// Only warns when the text is not an integer; the text is left as typed, and
					// apply later decides whether to use it.
					public void focusLost(FocusEvent e) {
						try {
							Integer.parseInt(refreshDelay.getText());
						} catch(NumberFormatException nfe) {
							AppLogger.showMessage(STR_INVALID_REFRESH_DELAY, 0);
						}
					}
				}
			);
			refreshDelay.getTextField().setColumns(2);
			refreshDelay.setEnabled(followMetaRefresh.isSelected());
			bag.setConstraints(refreshDelay, c);
			this.add(refreshDelay);
		}
		
		c.gridy++;
		// These weight and fill settings stay in c for every later row, including the report
		// panel.
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		// Four rows of two cells: with HTML items there are eight category boxes and the grid is
		// full; without them there are six, and the last row stays empty.
		JPanel p = new JPanel(new GridLayout(4, 2));
		checkBadURL = new JCheckBox(STR_MALFORMED_URL, linkTool.getCheckBadURL());
		p.add(checkBadURL);
		checkHostNotReached = new JCheckBox(STR_UNREACHABLE_HOST, linkTool.getCheckHostNotReached());
		p.add(checkHostNotReached);
		checkMissingAnchor = new JCheckBox(STR_BAD_ANCHORS, linkTool.getCheckMissingAnchor());
		p.add(checkMissingAnchor);
		checkMissingHost = new JCheckBox(STR_MISSING_HOST, linkTool.getCheckMissingHost());
		p.add(checkMissingHost);
		checkMissingPage = new JCheckBox(STR_BROKEN_LINK, linkTool.getCheckMissingPage());
		p.add(checkMissingPage);
		
		if (showHTMLItems) {
			checkPageBeyondRoot = new JCheckBox(STR_PAGE_BEYOND_ROOT, linkTool.getCheckPageBeyondRoot());
			p.add(checkPageBeyondRoot);
			
			checkPageBeyondSiteTree = new JCheckBox(STR_PAGE_BEYOND_SITE, linkTool.getCheckPageBeyondSiteTree());
			p.add(checkPageBeyondSiteTree);
		}
		
		checkServerConnect = new JCheckBox(STR_SERVER_CONNECTION_ERROR, linkTool.getCheckServerConnect());
		p.add(checkServerConnect);
		categoryBorder = new DisableableTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), STR_CHECK_FOLLOWING_CATEGORIES);
		p.setBorder(categoryBorder);
		bag.setConstraints(p, c);
		this.add(p);
		
		c.gridy++;
		c.weighty = 1;
		p = new JPanel(new BorderLayout());
		reportBorder = new DisableableTitledBorder(new EtchedBorder(EtchedBorder.LOWERED), STR_REPORT_LINKS_THESE);
		p.setBorder(reportBorder);
		badURLs = new SortableDefaultListModel();
		
		// Seeds the list through addBadURL so entries arrive sorted and each is added once.
		Iterator<BrokenLinkURL> it = linkTool.getBadURLs();
		while(it.hasNext()) {
			addBadURL(it.next());
		}
		
		list = new JList(badURLs);
		list.setVisibleRowCount(6);
		list.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Skips the events sent while a selection drag is still under way and reacts
					// only to the final selection.
					if(e.getValueIsAdjusting()) {
						return;
					}
					int[] idx = list.getSelectedIndices();
					// Edit needs exactly one selected row; remove accepts any non-empty selection.
					edit.setEnabled(idx != null && idx.length == 1);
					remove.setEnabled(idx != null && idx.length > 0);
				}
			}
		);
		list.setCellRenderer(
			new DefaultListCellRenderer() {
				// For report entries, shows the entry's type name in italics in front of the
				// default label, drawn in the same colours so selection highlighting covers both
				// parts.
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				  JLabel defaultLabel = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				  if(value instanceof BrokenLinkURL) {
				  	defaultLabel.setBorder(null);
				  	BrokenLinkURL bad = (BrokenLinkURL)value;
				  	JLabel typeLabel = new JLabel(BrokenLinkURL.OPTIONS[bad.getType()] + ":") {
				  		// Every type label is made at least as wide as the widest type name plus
				  		// 10 pixels, so the URLs line up in one column. If the widest name with
				  		// its colon measures 60 pixels, each type label is at least 70 pixels
				  		// wide.
				  		public Dimension getPreferredSize() {
				  			Dimension d = super.getPreferredSize();
				  			FontMetrics metrics = this.getFontMetrics(this.getFont());
				  			for(int i = 0; i < BrokenLinkURL.OPTIONS.length; i++) {
				  				d.width = Math.max(d.width, 
				  					10 + metrics.stringWidth(BrokenLinkURL.OPTIONS[i] + ":")
			  					);
				  			}
				  			return d;
				  		}
				  	};
				  	typeLabel.setForeground(defaultLabel.getForeground());
				  	typeLabel.setBackground(defaultLabel.getBackground());
				  	typeLabel.setFont(defaultLabel.getFont().deriveFont(Font.ITALIC));
				  	typeLabel.setOpaque(true);
				  	JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				  	p.setOpaque(false);
				  	p.add(typeLabel);
				  	p.add(defaultLabel);
						return p;
				  }
				  else {
				  	return defaultLabel;
				  }
				}	
			}
		);
		JScrollPane scroll = new JScrollPane(list);
		p.add(NL_CENTER, scroll);
		
		JPanel buttons = new JPanel();
		
		add = new JButton(STR_ADD);
		add.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addURL();
				}
			}
		);
		buttons.add(add);
		
		edit = new JButton(STR_EDIT);
		edit.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					edit(list.getSelectedIndex());
				}
			}
		);
		edit.setEnabled(false);
		buttons.add(edit);
		
		remove = new JButton(STR_REMOVE);
		remove.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Walks from the last index down so a removal cannot shift the indices still
					// to be checked; with rows 1 and 3 selected, removing 3 first leaves row 1
					// where it was.
					for(int i = badURLs.size() - 1; i >= 0; i--) {
						if(list.isSelectedIndex(i)) {
							badURLs.remove(i);
						}
					}
				}
			}
		);
		remove.setEnabled(false);
		buttons.add(remove);
		
		imp = new JButton(STR_IMPORT);
		imp.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					importURLs();
				}
			}
		);
		buttons.add(imp);
		
		p.add(NL_SOUTH, buttons);
		bag.setConstraints(p, c);
		this.add(p);
	}
	
	/**
	 * Accepts text only if the java.net.URL constructor parses it, so a string with no protocol
	 * such as "example.com" is rejected; null and empty text are rejected before parsing.
	 */
	boolean checkURL(String url) {
		if(url == null || url.length() == 0) {
			return false;
		}
		try {
			new URL(url);
			return true;
		} catch(MalformedURLException e) {
			return false;
		}
	}
	
	/**
	 * A null entry makes modifyURL open the add dialog instead of the edit dialog.
	 */
	void addURL() {
		modifyURL(null);
	}
	
	/**
	 * Out-of-range indices, including -1 when nothing is selected, are ignored.
	 */
	void edit(int i) {
		if(i >= 0 && i < badURLs.size()) {
			modifyURL((BrokenLinkURL)badURLs.elementAt(i));
		}
	}
	
	/**
	 * Shows a modal dialog with a type chooser and a URL field, filled in from the given entry
	 * when editing. On OK the trimmed text is stored as a new entry; when editing, the old entry
	 * is taken out first. If the edited value matches another entry already in the list, addBadURL
	 * skips it, so the two collapse into one.
	 */
	void modifyURL(final BrokenLinkURL badURL) {
		JPanel p = new JPanel();
		p.add(new JLabel(STR_URL + " "));
		final JComboBox matches = new JComboBox(BrokenLinkURL.OPTIONS);
		if(badURL != null) {
			matches.setSelectedIndex(badURL.getType());
		}
		p.add(matches);
		final JTextField field = new JTextField(30);
		field.requestDefaultFocus();
		if(badURL != null) {
			field.setText(badURL.getURL());
		}
		p.add(field);
		
		// ensure that the textfield gets the focus
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					while(!field.isShowing()) {
						ThreadUtil.sleep(50);
					}
					field.requestFocus();
				}
			}
		);
		
		if(JOptionPane.showConfirmDialog(this, p, badURL == null ? STR_ADD_URL : STR_EDIT_URL, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			String text = field.getText();
			String url = text.trim();
			if(url != null && url.length() > 0) {
				// Only type index 0 needs text that parses as a URL; any other type accepts any
				// non-empty text, so "foo" is stored for type 1 but rejected for type 0.
				if(matches.getSelectedIndex() > 0 || checkURL(url)) {
					if(badURL != null) {
						badURLs.removeElement(badURL);
					}
					addBadURL(new BrokenLinkURL(url, matches.getSelectedIndex()));
				}
				else {
					// The message quotes the untrimmed text as the user typed it.
					AppLogger.showMessage(WebtoolConstants.get("url.is.malformed.compound2", text), 
															 0);
				}
			}
		}
	}
	
	/**
	 * Reads a text file one line per URL. Each trimmed line that parses as a URL is added with
	 * type 0, and other lines are skipped without comment.
	 */
	void importURLs() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(STR_IMPORT_URLS);
		chooser.setFileFilter(new ExtensionFileFilter(NL_TXT, STR_TEXT_FILES));
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if(file == null) {
				return;
			}
			try {
				int ct = 0;
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line;
					while((line = reader.readLine()) != null) {
						if(checkURL(line.trim())) {
							addBadURL(new BrokenLinkURL(line.trim(), 0));
							// Counts every line that passes checkURL, including lines addBadURL
							// skips as already present, so the message below appears only when no
							// line parsed at all.
							ct++;
						}
					}
				} finally {
					// Closing in finally releases the file even when a read fails partway; entries
					// added before the failure stay in the list.
					reader.close();
				}
				if(ct == 0) {
					AppLogger.showMessage(WebtoolConstants.get("file.does.not.compound4", file), 
															 0);
				}
			} catch(IOException ioe) {
				// Read errors are only logged; the user gets no dialog for them.
				AppLogger.logException(ioe);
			}
		}
	}
	
	/**
	 * Copies the panel's values into the tool after the superclass has applied its own.
	 */
	public void apply() {
		super.apply();
		LinkTool linkTool = (LinkTool)tool;

		showHTMLItems = linkTool.showHTMLItems();

		linkTool.setVerifyMissingPage(verifyMissingPage.isSelected());
		if (showHTMLItems) {
			linkTool.setCheckMailTo(checkMailTo.isSelected());
			linkTool.setFromAddress(fromAddress.getText());
			linkTool.setFollowMetaRefresh(followMetaRefresh.isSelected());
		}
		if (showHTMLItems) {
			try {
				// If the delay text is not an integer, the exception is swallowed and the tool
				// keeps its previous delay.
				linkTool.setRefreshDelay(Integer.parseInt(refreshDelay.getText()));
			} catch(NumberFormatException e) {
			}
		}
		linkTool.setCheckBadURL(checkBadURL.isSelected());
		linkTool.setCheckHostNotReached(checkHostNotReached.isSelected());
		linkTool.setCheckMissingAnchor(checkMissingAnchor.isSelected());
		linkTool.setCheckMissingHost(checkMissingHost.isSelected());
		linkTool.setCheckMissingPage(checkMissingPage.isSelected());
		if (showHTMLItems) {
			linkTool.setCheckPageBeyondRoot(checkPageBeyondRoot.isSelected());
			linkTool.setCheckPageBeyondSiteTree(checkPageBeyondSiteTree.isSelected());
		}
		linkTool.setCheckServerConnect(checkServerConnect.isSelected());
		
		// Replaces the tool's report list with the model's entries in their sorted order, so
		// removals made in the panel take effect here.
		linkTool.clearBadURLs();
		Enumeration<?> elements = badURLs.elements();
		while(elements.hasMoreElements()) {
			BrokenLinkURL badURL = (BrokenLinkURL)elements.nextElement();
			linkTool.addBadURL(badURL);
		}
	}
	
	/**
	 * Duplicate check uses the model's contains, then the sorter places the entry at its sorted
	 * position.
	 */
	void addBadURL(BrokenLinkURL bad) {
		if(!badURLs.contains(bad)) {
			badURLs.insert(sorter, bad);
		}
	}
	
	/**
	 * Dependent text fields are enabled only when the panel is enabled and their controlling
	 * checkbox is selected. Edit and remove are not touched here; their state stays with the
	 * list's selection listener.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		verifyMissingPage.setEnabled(enabled);
		if (showHTMLItems) {
			checkMailTo.setEnabled(enabled);
			fromAddress.setEnabled(enabled && checkMailTo.isSelected());
			followMetaRefresh.setEnabled(enabled);
			refreshDelay.setEnabled(enabled && followMetaRefresh.isSelected());
		}
		checkBadURL.setEnabled(enabled);
		checkHostNotReached.setEnabled(enabled);
		checkMissingAnchor.setEnabled(enabled);
		checkMissingHost.setEnabled(enabled);
		checkMissingPage.setEnabled(enabled);
		if (showHTMLItems) {
			checkPageBeyondRoot.setEnabled(enabled);
			checkPageBeyondSiteTree.setEnabled(enabled);
		}
		checkServerConnect.setEnabled(enabled);
		list.setEnabled(enabled);
		add.setEnabled(enabled);
		imp.setEnabled(enabled);
		reportBorder.setEnabled(this, enabled);
		categoryBorder.setEnabled(this, enabled);
	}
}
