/*
 * Shows an XML document's node model in a Swing tree and turns mouse, keyboard and popup-menu
 * gestures into edits, clipboard transfers, display toggles and XPath hand-offs to the surrounding
 * tool control. The nodeControl field caches the editor control for the last selected node.
 * Selection changes and mouse presses first apply that control, then rebuild or reuse it and pass
 * it to the builder control. Most edit actions check that the builder is editable and act through
 * the cached control or its node. They then restore the expansion state captured before the change
 * and reselect a node. Keyboard shortcuts and the popup menu lead to the same private methods.
 */
package webtool.xml.builder;

import com.ellelia.app.App;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.GradientViewport;
import com.ellelia.gui.ToolControl;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListenerCollection;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.XMLPreferenceProvider;
import com.ellelia.soap.PopulateListener;
import com.ellelia.swing.TreeUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.Util;
import com.ellelia.xml.schemas.SchemaImportListener;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.xml.IgnoredXPathManager;
import webtool.xml.XPathAdder;

/**
 * The <code>XMLTreeControl</code> class contains a tree control for the nodes
 * of an XML document.
 *
 */
public class XMLTreeControl extends JPanel {
	/**
	 * User-visible labels are looked up once, when the class loads, through WebtoolConstants, and
	 * are used as menu labels, dialog text and dialog option names.
	 */
	private static final String STR_INSERT_NEW = WebtoolConstants.get("insert.new");
	private static final String STR_ELEMENT = WebtoolConstants.get("element2");
	private static final String STR_ATTRIBUTE = WebtoolConstants.get("attribute2");
	private static final String STR_NAMESPACE_DECLARATION = WebtoolConstants.get("namespace.declaration");
	private static final String STR_CUT = WebtoolConstants.get("cut");
	private static final String STR_COPY = WebtoolConstants.get("copy");
	private static final String STR_PASTE = WebtoolConstants.get("paste");
	private static final String STR_MOVE_UP = WebtoolConstants.get("move.up");
	private static final String STR_MOVE_DOWN = WebtoolConstants.get("move.down");
	private static final String STR_REMOVE = WebtoolConstants.get("remove");
	private static final String STR_ENCODE_CHILD_ELEMENTS = WebtoolConstants.get("encode.child.elements");
	private static final String STR_IGNORE = WebtoolConstants.get("setup.ignored.xpath");
	private static final String STR_REMOVE_IGNORE = WebtoolConstants.get("remove.ignore");
	private static final String STR_EXPAND_ALL = WebtoolConstants.get("expand.all");
	private static final String STR_COLLAPSE_ALL = WebtoolConstants.get("collapse.all");
	private static final String STR_ROOT_ELEMENT_CANNOT = WebtoolConstants.get("the.root.element.cannot");
	private static final String STR_CANCEL = WebtoolConstants.get("cancel");
	private static final String STR_REPLACE = WebtoolConstants.get("replace2");
	private static final String STR_ADD_CHILD = WebtoolConstants.get("add.as.child");
	private static final String STR_PASTE_OPTIONS = WebtoolConstants.get("paste.options");
	private static final String STR_REPLACE_OR_ADD = WebtoolConstants.get("replace.or.add.as.child");
	private static final String STR_ADD_XPATH = WebtoolConstants.get("add.xpath");
	private static final String STR_ADD_XPATHS = WebtoolConstants.get("add.xpaths");
	private static final String STR_SHOW_NAMESPACES = WebtoolConstants.get("show.namespaces");
	private static final String STR_SHOW_ATTRIBUTES = WebtoolConstants.get("show.attributes");
	private static final String STR_BEAUTIFY = WebtoolConstants.get("beautify");

	/**
	 * These fixed strings are only appended to AppLogger.firewall messages, never shown in menus
	 * or dialogs.
	 */
	private static final String NL_NOT_DIFF_TOOL_CONTROL = " is not DiffToolControl";
	private static final String NL_NYI_IGNORING_XPATHS = "NYI: Ignoring XPaths of non-element nodes";
	private static final String NL_CANNOT_ADD_XPATHS = "Cannot add XPaths, toolControl is ";
	
	/**
	 * The same limit value is passed to TreeUtil for the initial expansion, for expandAll and for
	 * collapseAll.
	 */
	private static final int MAX_NODES_TO_EXPAND = 500;
	
	/**
	 * Used in place of the plain add-XPath label when getAddXPathMultipleOccursItem also returns
	 * an item, so the two popup entries can be told apart.
	 */
	private static final String STR_XPATH_SINGLE_OCCURRENCE =
		WebtoolConstants.get("add.xpath.for.single.occurrence");
	
	private static final String STR_XPATHS_SINGLE_OCCURRENCES =
		WebtoolConstants.get("add.xpaths.for.single.occurrences");
	private static final String STR_POPULATE = WebtoolConstants.get("populate");

	/**
	 * Label for the item that addOptionalSchemaImportItem adds when the tool control is a
	 * SchemaImportListener.
	 */
	private static final String STR_IMPORT_SCHEMA_ELEMENT = WebtoolConstants.get("import.schema.element");   

	private JTree xmlTree;
	private XMLTreeModel treeModel;
	private final XMLBuilderControl xmlBuilderControl;
	/**
	 * Editor control for the most recently selected node. getSelectedNodeControl reuses it while
	 * the selection stays on the same node, and paste clears it to force a rebuild. It is null
	 * until a node has been selected.
	 */
	private XMLNodeControl nodeControl;
	/**
	 * Null until setChangeListenerCollection is called; every alert site checks for null first, so
	 * no events go out before then.
	 */
	private WizardChangeListenerCollection listenerCollection;

	/**
	 * Creates a new <code>XMLTreeControl</code> instance.
	 *
	 * @param xmlTreeModel the xml tree model
	 * @param xmlBuilderControl the xml builder control
	 * @param selectionMode the tree selection mode
	 */
	public XMLTreeControl(XMLTreeModel xmlTreeModel, XMLBuilderControl xmlBuilderControl, int selectionMode) {
		treeModel = xmlTreeModel;
        this.xmlBuilderControl = xmlBuilderControl;

		setLayout(new BorderLayout());

		// init tree
		xmlTree = new JTree(xmlTreeModel);
		XMLNodeRenderer renderer = new XMLNodeRenderer(xmlBuilderControl);
		xmlTree.setCellRenderer(renderer);
		xmlTree.getSelectionModel().setSelectionMode(selectionMode);
		// Selects the last row that is visible before the expansion below runs.
		xmlTree.setSelectionRow(xmlTree.getRowCount() - 1);
		// A toggle click count of 0 stops clicks from expanding or collapsing nodes, which leaves
		// double-click free for adding XPaths in the mouse listener below.
		xmlTree.setToggleClickCount(0);
		XMLPreferenceProvider preferences = AppPreferenceProvider.getXMLPreferenceProvider();
		// The XML preferences choose between expanding everything or only down to a configured
		// depth, with the same node limit passed in both cases.
		if (preferences.shouldExpandAll()) {
			TreeUtil.expand(xmlTree, MAX_NODES_TO_EXPAND);
		} else {
			TreeUtil.expand(xmlTree, MAX_NODES_TO_EXPAND, preferences.getExpansionDepth());
		}
		
		// On every selection change this listener commits pending edits in the old control, builds
		// or reuses a control for the new node and hands it to the builder control, then notifies
		// wizard listeners. The apply must come first, because getSelectedNodeControl replaces the
		// nodeControl field and the old control is no longer reachable here afterwards.
		xmlTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				if (nodeControl != null) {
					nodeControl.apply();
				}
				XMLNode xmlNode = (XMLNode) xmlTree.
					getLastSelectedPathComponent();
				
				// When the selection is cleared, the previous control stays in nodeControl and in
				// the builder control.
				if (xmlNode != null) {
					nodeControl = getSelectedNodeControl();
					setXMLNodeControl(nodeControl);
				}
				if (listenerCollection != null) {
					listenerCollection.alertListeners(new WizardChangeEvent(event));
				}
			}
		});
		
		xmlTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click notifies listeners and then adds the XPaths of the whole current
				// selection, not just the clicked row.
				if (e.getClickCount() == 2) {
					if (listenerCollection != null) {
						listenerCollection.alertListeners(new WizardChangeEvent(e));
					}
					addSelectedXPaths();
				}
			}

			public void mousePressed(MouseEvent e) {
				// Pending edits are applied on every press, before any selection change below
				// fires the selection listener.
				if (nodeControl != null) {
					nodeControl.apply();
				}
				if (xmlTree.isEnabled()) {
					TreePath mousePath = xmlTree.getPathForLocation(e.getX(), e.getY());
					// Which event counts as a popup trigger depends on the platform, so the check
					// runs on both press and release.
					if (e.isPopupTrigger()) {
						// if current selection contains the node,
						// keep the selection, otherwise,
						// deselect current and only select node.
						TreePath[] currentPaths = xmlTree.getSelectionPaths();
						// A right-click inside a multi-selection keeps it, so the popup acts on
						// all selected nodes, while a right-click elsewhere replaces the selection
						// with the clicked row. Example: with rows A and B selected, a right-click
						// on B keeps both, and a right-click on C selects only C. A right-click on
						// empty space (mousePath null) leaves the selection as it is.
						boolean rightClickedOnSelection = false;
						if (currentPaths != null) {
							for (int i = 0; i < currentPaths.length; i++) {
								if (currentPaths[i].equals(mousePath)) {
									rightClickedOnSelection = true;
									break;
								}
							}
						}
						if (!rightClickedOnSelection && mousePath != null) {
							xmlTree.setSelectionPath(mousePath);
						}
						
					} else {
						// A plain press adds the clicked path to the current selection instead of
						// replacing it.
						xmlTree.addSelectionPath(mousePath);
					}
					triggerPopup(e);
				}
			}

			public void mouseReleased (MouseEvent e) {
				if (xmlTree.isEnabled()) {
					triggerPopup(e);
				}
			}

			// A fresh menu is built for each trigger, so its items reflect the current selection,
			// editability and tool control. No menu appears when getPopupMenu returns null, which
			// happens when nothing is selected.
			private void triggerPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					JPopupMenu popup = getPopupMenu();
					if (popup != null) {
						popup.setInvoker(xmlTree);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});

		xmlTree.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}

			// Shortcuts fire on key release. Delete and Insert work without modifiers, and the
			// Control combinations match the accelerators displayed on the popup menu items.
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removeSelectedItem();
				}			
				else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
					addNewElement();
				}
				
				else if (e.isControlDown()) {
					// Ctrl+H looks up the tool control through the ToolControlDataSourceUser
					// branch, while addSelectedXPaths itself looks it up again by the ToolControl
					// class.
					if (e.getKeyCode() == KeyEvent.VK_H) {
						//H=add XPaths
						ToolControl toolControl = (ToolControl) BranchUtil.getBranch(
							XMLTreeControl.this, ToolControlDataSourceUser.class);
						
						if (toolControl instanceof XPathAdder) {
							addSelectedXPaths();
						}
					} else if (e.getKeyCode() == KeyEvent.VK_E) {
						addNewElement();
					} else if (e.getKeyCode() == KeyEvent.VK_T) {
						addNewAttribute();
					} else if (e.getKeyCode() == KeyEvent.VK_K) {
						addNewNamespace();
					} else if (e.getKeyCode() == KeyEvent.VK_U) {
						moveUp();
					} else if (e.getKeyCode() == KeyEvent.VK_D) {
						moveDown();
					} else if (e.getKeyCode() == KeyEvent.VK_P) {
						expandAll();
					} else if (e.getKeyCode() == KeyEvent.VK_L) {
						collapseAll();
					} else if (e.getKeyCode() == KeyEvent.VK_C) {
						copy();
					} else if (e.getKeyCode() == KeyEvent.VK_X) {
						cut();
					} else if (e.getKeyCode() == KeyEvent.VK_V) {
						paste();
					} else if (e.getKeyCode() == KeyEvent.VK_W) {
						// Ctrl+W, Ctrl+R and Ctrl+B pass the negation of the builder's current
						// flag, so each press toggles it.
						setShowNamespaces(
							!xmlBuilderControl.getXMLBuilder().getShowNamespaces());
					} else if (e.getKeyCode() == KeyEvent.VK_R) {
						setShowAttributes(
							!xmlBuilderControl.getXMLBuilder().getShowAttributes());
					} else if (e.getKeyCode() == KeyEvent.VK_B) {
						setBeautify(
							!xmlBuilderControl.getXMLBuilder().getBeautify());
					} else if (e.getKeyCode() == KeyEvent.VK_G) {
						// Ctrl+G only requires the builder's tool control to be an
						// IgnoredXPathManager, whereas the popup offers the ignore item only for
						// the diff tool class.
						Object toolControl = xmlBuilderControl.getToolControl();
						if (toolControl instanceof IgnoredXPathManager) {
							ignoreSelectedItem();
						}
					}
				}
			}

			public void keyTyped(KeyEvent e) {}
		});
		
		JScrollPane scroll = new JScrollPane();
		// The tree sits in a scroll pane whose viewport is replaced by a GradientViewport wrapping
		// the tree.
		scroll.setViewport(new GradientViewport(xmlTree));

		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Returns the tree popup menu.
	 *
	 * @return the tree popup menu
	 */
	private JPopupMenu getPopupMenu() {
		// There is no menu when nothing is selected. getSelectedNodeControl also creates and
		// caches a control as a side effect.
		if (getSelectedNodeControl() == null) {
			return null;
		}

		JPopupMenu popupMenu = new JPopupMenu();
		// The tool control is found by walking up the component branch, and it decides whether the
		// XPath and diff-ignore items are offered.
		Object toolControl = BranchUtil.getBranch(this, ToolControl.class);
		TreePath[] selectedPaths = xmlTree.getSelectionPaths();
		// Each selected node is classed as an element, an attribute, or otherwise as a namespace.
		// Any node in the last class suppresses the XPath items.
		boolean elementSelected = false;
		boolean namespaceSelected = false;

		final XMLNode[] selectedNodes = new XMLNode[selectedPaths.length];
		for (int i = 0; i < selectedPaths.length; i++) {
			TreePath path = selectedPaths[i];
			XMLNode node = (XMLNode) path.getLastPathComponent();
			selectedNodes[i] = node;
			if (node instanceof XMLElementNode) {
				elementSelected = true;
			} else if (!(node instanceof XMLAttributeNode)) {
				namespaceSelected = true;
			}
		}
		
		// Single selection: getAddXPathMultipleOccursItem returns either null, giving one plain
		// add item, or an all-occurrences item, in which case the plain item is relabelled as
		// single-occurrence. Multiple selection: the all-occurrences item is only tried when
		// XMLNodeUtil.listContainsOnlySiblings accepts the selection.
		if (toolControl instanceof XPathAdder && !namespaceSelected) {
			final JMenuItem addItemMultipleOccurrences;
			final JMenuItem addItem;
			if (selectedNodes.length > 1) {
				addItem = new JMenuItem(STR_ADD_XPATHS);
				
				if (XMLNodeUtil.listContainsOnlySiblings(selectedNodes)) {
					addItemMultipleOccurrences = getAddXPathMultipleOccursItem(selectedNodes);
					if (addItemMultipleOccurrences != null) {
						addItem.setText(STR_XPATHS_SINGLE_OCCURRENCES);
					}
				} else {
					addItemMultipleOccurrences = null;
				}
				
			} else {
				addItemMultipleOccurrences = getAddXPathMultipleOccursItem(
					selectedNodes);
				if (addItemMultipleOccurrences == null) {
					addItem = new JMenuItem(STR_ADD_XPATH);
				} else {
					addItem = new JMenuItem(STR_XPATH_SINGLE_OCCURRENCE);
				}
			}
			
			addItem.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_H, KeyEvent.CTRL_MASK));
			// The listener captures selectedNodes, so it adds the nodes that were selected when
			// the menu was built, even if the selection changes before the click.
			addItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addSelectedXPaths(selectedNodes);
					}
				});
			popupMenu.add(addItem);
			if (addItemMultipleOccurrences != null) {
				popupMenu.add(addItemMultipleOccurrences);
			}

			popupMenu.addSeparator();
		}

		// Clipboard and structural items are offered only for a single selected node. With several
		// nodes the menu holds just the XPath items and the view items.
		if (selectedNodes.length == 1) {
			if (xmlBuilderControl.getXMLBuilder().isEditable()) {
				JMenuItem cutItem = new JMenuItem(STR_CUT);
				cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
				cutItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							cut();
						}
					});
				popupMenu.add(cutItem);
			}

			JMenuItem copyItem = new JMenuItem(STR_COPY);
			copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
			copyItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						copy();
					}
				});
			popupMenu.add(copyItem);

			if (xmlBuilderControl.getXMLBuilder().isEditable()) {
				// Paste, insert and move items appear only for an element, since those actions act
				// only through an XMLElementControl or on element nodes.
				if (elementSelected) {
					JMenuItem pasteItem = new JMenuItem(STR_PASTE);
					// Paste is shown but disabled when the clipboard holds no compatible XMLNode.
					pasteItem.setEnabled(getPasteNode() != null);		
					pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
					pasteItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								paste();
							}
						});
					popupMenu.add(pasteItem);

					popupMenu.addSeparator();

					JMenu insertMenu = new JMenu(STR_INSERT_NEW);
					insertMenu.setMnemonic('I');
					JMenuItem addElementItem = new JMenuItem(STR_ELEMENT);
					addElementItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK));
					addElementItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								addNewElement();
							}
						});
					insertMenu.add(addElementItem);

					JMenuItem addAttributeItem = new JMenuItem(STR_ATTRIBUTE);
					addAttributeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
					addAttributeItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								addNewAttribute();
							}
						});
					insertMenu.add(addAttributeItem);

					JMenuItem addNamespaceItem = new JMenuItem(STR_NAMESPACE_DECLARATION);
					addNamespaceItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK));
					addNamespaceItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								addNewNamespace();
							}
						});
					insertMenu.add(addNamespaceItem);

					popupMenu.add(insertMenu);

					JMenuItem upItem = new JMenuItem(STR_MOVE_UP);
					upItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK));
					upItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								moveUp();
							}
						});
					popupMenu.add(upItem);

					JMenuItem downItem = new JMenuItem(STR_MOVE_DOWN);
					downItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));
					downItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								moveDown();
							}
						});
					popupMenu.add(downItem);
				}

				// Remove is offered for any single node when the builder is editable.
				// removeSelectedItem itself refuses non-editable nodes and the root.
				JMenuItem removeItem = new JMenuItem(STR_REMOVE);
				removeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
				removeItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							removeSelectedItem();
						}
					});
				popupMenu.add(removeItem);

				if (elementSelected) {
					// getEncodeChildren drives the checkbox: 0 gives an unchecked box, any other
					// value a checked one, and 2 also disables it. Example: 1 shows a checked,
					// enabled box, and 2 shows a checked but greyed-out one. Toggling calls
					// encodeElement, which only ever writes 0 or 1.
					final JCheckBoxMenuItem encodeItem = new JCheckBoxMenuItem(STR_ENCODE_CHILD_ELEMENTS);
					encodeItem.setMnemonic('O');
					XMLElementNode elementNode = (XMLElementNode) selectedNodes[0];
					int encode = elementNode.getEncodeChildren();
					encodeItem.setSelected(encode != 0);
					boolean enabled = encode != 2;
					encodeItem.setEnabled(enabled);
		
					encodeItem.addItemListener(new ItemListener() {
							public void itemStateChanged(ItemEvent e) {
								encodeElement(encodeItem.isSelected());
							}
						});
					popupMenu.add(encodeItem);

					// The diff tool class is resolved by name at runtime, so this code needs it
					// only when present. When the class cannot be loaded, the ignore items are
					// omitted.
					final String NL_WEBTOOL_DIFF_TOOL_CONTROL = "webtool.diff.DiffToolControl";
					
					Class diffToolClass = null;
					try {
						diffToolClass = Class.forName(NL_WEBTOOL_DIFF_TOOL_CONTROL);
					} catch (ClassNotFoundException e1) {
						// diff tool not available
					}
					if ((diffToolClass != null) && diffToolClass.isInstance(toolControl)) {
						JMenuItem ignoreItem = new JMenuItem(STR_IGNORE);
						ignoreItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK));
						ignoreItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									ignoreSelectedItem();
								}
							});
						popupMenu.add(ignoreItem);

						// The diff-ignore XPath of the single selected element is computed once
						// and captured by the remove-ignore listener. That item appears only when
						// the XPath is already ignored.
						final String xp = ((XMLElementNode) selectedNodes[0]).getDiffIgnoreXPath().toString();
						final IgnoredXPathManager xPathMan = (IgnoredXPathManager) toolControl;
						if (xPathMan.isIgnored(xp)) {						
							JMenuItem removeIgnoreItem = new JMenuItem(STR_REMOVE_IGNORE);
							removeIgnoreItem.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										xPathMan.removeIgnore(xp);
										repaint();
									}
								});
							popupMenu.add(removeIgnoreItem);
						}
					}
				}
				// These optional items are added only for an editable single selection, and each
				// depends on the type of the builder's tool control.
				addOptionalPopulateItem(popupMenu);
				addOptionalSchemaImportItem(popupMenu);
			}
			popupMenu.addSeparator();
		}

		// Expand, collapse and the show toggles appear for every non-empty selection, single or
		// multiple.
		JMenuItem expandItem = new JMenuItem(STR_EXPAND_ALL);
		expandItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
		expandItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					expandAll();
				}
			});
		popupMenu.add(expandItem);

		JMenuItem collapseItem = new JMenuItem(STR_COLLAPSE_ALL);
		collapseItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
		collapseItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					collapseAll();
				}
			});
		popupMenu.add(collapseItem);
		
		// Checkbox states are read from the builder when the menu is built. The listener passes
		// the box's new state rather than flipping the builder's flag.
		final JCheckBoxMenuItem showNSItem = new JCheckBoxMenuItem(STR_SHOW_NAMESPACES);
        showNSItem.setSelected(
			xmlBuilderControl.getXMLBuilder().getShowNamespaces());
        showNSItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
		showNSItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setShowNamespaces(showNSItem.isSelected());
				}
			});
		popupMenu.add(showNSItem);
		
		final JCheckBoxMenuItem showAttrItem = new JCheckBoxMenuItem(STR_SHOW_ATTRIBUTES);
        showAttrItem.setSelected(
			xmlBuilderControl.getXMLBuilder().getShowAttributes());
        showAttrItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
		showAttrItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setShowAttributes(showAttrItem.isSelected());
				}
			});
		popupMenu.add(showAttrItem);   
		
		// Beautify is offered only when the builder is editable, unlike the show toggles.
		if (xmlBuilderControl.getXMLBuilder().isEditable()) {
			final JCheckBoxMenuItem beautifyItem = new JCheckBoxMenuItem(STR_BEAUTIFY);
			beautifyItem.setSelected(
				xmlBuilderControl.getXMLBuilder().getBeautify());
			beautifyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK));
			beautifyItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setBeautify(beautifyItem.isSelected());
					}
				});
			popupMenu.add(beautifyItem);
		}
		
		return popupMenu;
	}

	/**
	 * Gives the toolcontrol (if ToolControlDataSourceUser and PopulateListener)
	 * a chance to add a "Populate" item to the <code>XMLTree</code>'s popup 
	 * menu.
	 */
	protected void addOptionalPopulateItem(JPopupMenu popupMenu) {
		// This uses the builder's tool control, and nothing is added unless that control is a
		// PopulateListener.
		Object component = xmlBuilderControl.getToolControl();
		if (component instanceof PopulateListener) {
			popupMenu.addSeparator();
			JMenuItem populateItem = new JMenuItem(STR_POPULATE);
			populateItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// The tool control is fetched and checked again on click, in case it
						// differs from the one seen when the menu was built. populate is called
						// with null.
						Object component = xmlBuilderControl.getToolControl();
						if (component instanceof PopulateListener) {
							((PopulateListener)component).populate(null);
						}
					}
				}
			);
			// The item is added even when isPopulateable is false, but it is disabled then.
			populateItem.setEnabled(
				((PopulateListener) component).isPopulateable());
			popupMenu.add(populateItem);
		}
	}
	
  /**
   * Gives the toolcontrol (if ToolControlDataSourceUser and 
   * SchemaImportListener) a chance to add a "Import Schema Element" item 
   * to the <code>XMLTree</code>'s popup menu.
   */   
  protected void addOptionalSchemaImportItem(JPopupMenu popupMenu) {
     // Follows the same pattern as the populate item, but the schema import item is always enabled
     // when present.
     Object component = xmlBuilderControl.getToolControl();
     if (component instanceof SchemaImportListener) {
       popupMenu.addSeparator();
       JMenuItem schemaImportItem = new JMenuItem(STR_IMPORT_SCHEMA_ELEMENT);
       schemaImportItem.addActionListener(
         new ActionListener() {
           public void actionPerformed(ActionEvent event) {
             // As with populate, the tool control is re-read and type-checked at click time.
             Object component = xmlBuilderControl.getToolControl();
             if (component instanceof SchemaImportListener) {
               ((SchemaImportListener)component).importSchema();
             }
           }
           }
           );
           popupMenu.add(schemaImportItem);
      }
   }  	
	
	/**
	 * Returns the "Add XPath For All Occurrences" menu item.
	 *
	 * @param selectedNodes a list of selected nodes.
	 *
	 * @return an item for the menu
	 */
	private JMenuItem getAddXPathMultipleOccursItem(final XMLNode[] selectedNodes) {
		// A lone root node gets no all-occurrences item.
		if (selectedNodes.length == 1 && selectedNodes[0].isRoot()) {
			return null;
		}
		
		// Only the first node's branching point is used, also when several siblings are selected;
		// null or empty means no item. The branch element name is substituted into the label text.
		String branchElement = selectedNodes[0].getXPathBranchingPoint();
		if (branchElement == null || branchElement.length() == 0) {
			return null;
		}
		JMenuItem addItemMultipleOccurrences = new JMenuItem(WebtoolConstants.get("add.xpath.for.all.occurrences", branchElement));
		addItemMultipleOccurrences.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Passing true makes each node add an XPath covering all occurrences.
					addSelectedXPaths(selectedNodes, true);
				}
			});
		return addItemMultipleOccurrences;
	}
	
	private void setXMLNodeControl(XMLNodeControl nodeControl) {
		// Forwards the control to the builder control, and runs after each new control is obtained
		// in the selection listener and after paste.
		xmlBuilderControl.setXMLNodeControl(nodeControl);
	}

	/** {@inheritDoc} */
	public void setEnabled(boolean enabled) {
		// Only the tree is enabled or disabled, not the panel itself. The mouse handlers check the
		// tree's state before acting.
		xmlTree.setEnabled(enabled);
	}

	/**
	 * Returns the current XMLNodeControl.
	 *
	 */
	public XMLNodeControl getSelectedNodeControl() {
		// Returns the cached control when it still belongs to the last selected node. Otherwise it
		// creates one from that node for the builder's tool control and caches it. With no
		// selection it returns null and leaves the cache untouched.
		XMLNode xmlNode = (XMLNode) xmlTree.getLastSelectedPathComponent();
		if (nodeControl != null && nodeControl.getXMLNode() == xmlNode) {
			return nodeControl;
		}
		if (xmlNode != null) {
			nodeControl = (XMLNodeControl) xmlNode.
				createControl(xmlBuilderControl.getToolControl());
			return nodeControl;
		}
		return null;
	}

	/**
	 * Removes the selected item from the xml tree.
	 *
	 */
	private void removeSelectedItem() {
		// Acts on the node of the cached control, which follows the last selected node.
		if (nodeControl != null) {
			XMLNode node = nodeControl.getXMLNode();
			if (!node.isEditable()) {
				return;
			}

			// A node without an element parent is the root. It is not removed, and a message
			// dialog is shown instead.
			XMLElementNode parent = node.getXMLElementParent();
			if (parent == null) {
				JOptionPane.showMessageDialog(xmlBuilderControl, STR_ROOT_ELEMENT_CANNOT);
			} else {
				// The parent is selected first, so the selection listener moves nodeControl off
				// the node being removed. Expansion is captured before the removal and reapplied
				// after updateGUI.
				TreePath path = new TreePath(parent.getPath());
				xmlTree.setSelectionPath(path);
				Enumeration<TreePath> enumr =
					xmlTree.getExpandedDescendants(xmlTree.getPathForRow(0));

				// Each node kind has its own removal call. A node of any other kind stays in
				// place, though the selection has still moved to the parent.
				if (node instanceof XMLElementNode) {
					parent.removeElement((XMLElementNode) node);
				} else if (node instanceof XMLAttributeNode) {
					parent.removeAttribute((XMLAttributeNode) node);
				} else if (node instanceof XMLNamespaceNode) {
					parent.removeNamespace((XMLNamespaceNode) node, true);
				}
				parent.updateGUI();
				restoreTreeExpansionState(enumr);
			}
		}
	}

	/**
	 * Adds a new child element of the selected item.
	 *
	 */
	private void addNewElement() {
		// Only an element control can add children. Selecting the new node afterwards fires the
		// selection listener and creates a control for it.
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		if (nodeControl instanceof XMLElementControl) {			
			// Expansion is captured before the insertion and reapplied after it, then the new node
			// is selected by its path.
			Enumeration<TreePath> enumr =
				xmlTree.getExpandedDescendants(xmlTree.getPathForRow(0));
			XMLNode newNode = ((XMLElementControl) nodeControl).addNewElement();
			restoreTreeExpansionState(enumr);
			TreePath path = new TreePath(newNode.getPath());
			xmlTree.setSelectionPath(path);
		}
	}

	/**
	 * Adds a new child attribute of the selected item.
	 */
	private void addNewAttribute() {
		// Takes the same steps as addNewElement, with the new attribute selected at the end.
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		if (nodeControl instanceof XMLElementControl) {				
			Enumeration<TreePath> enumr =
				xmlTree.getExpandedDescendants(xmlTree.getPathForRow(0));
			XMLNode newNode = ((XMLElementControl) nodeControl).addNewAttribute();
			restoreTreeExpansionState(enumr);
			TreePath path = new TreePath(newNode.getPath());
			xmlTree.setSelectionPath(path);
		}
	}

	/**
	 * Adds a new child namespace of the selected item.
	 */
	private void addNewNamespace() {
		// Takes the same steps as addNewElement, with the new namespace declaration selected at
		// the end.
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		if (nodeControl instanceof XMLElementControl) {				
			Enumeration<TreePath> enumr =
				xmlTree.getExpandedDescendants(xmlTree.getPathForRow(0));
			XMLNode newNode =
				((XMLElementControl) nodeControl).addNewNamespace();
			restoreTreeExpansionState(enumr);
			TreePath path = new TreePath(newNode.getPath());
			xmlTree.setSelectionPath(path);
		}
	}

	/**
	 * Moves the selected item up in the XMLTree.
	 */
	private void moveUp() {
		// Only element nodes below another element move; attributes, namespaces and the root are
		// ignored. The node is reselected after updateGUI so the selection follows it to its new
		// position.
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		if (nodeControl != null) {
			XMLNode node = nodeControl.getXMLNode();
			XMLElementNode parent = node.getXMLElementParent();
			if (parent != null && node instanceof XMLElementNode) {
				parent.moveUp((XMLElementNode) node);
				parent.updateGUI();
				TreePath path = new TreePath(node.getPath());
				xmlTree.setSelectionPath(path);
			}
		}
	}

	/**
	 * Moves the selected item down in the XMLTree.
	 */
	private void moveDown() {
		// Mirrors moveUp and follows the same rules, moving the element one step down.
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		if (nodeControl != null) {
			XMLNode node = nodeControl.getXMLNode();
			XMLElementNode parent = node.getXMLElementParent();
			if (parent != null && node instanceof XMLElementNode) {
				parent.moveDown((XMLElementNode) node);
				parent.updateGUI();
				TreePath path = new TreePath(node.getPath());
				xmlTree.setSelectionPath(path);
			}
		}
	}
	
	/**
	 * Toggles the encoding of the child elements.
	 *
	 * @param encode whether to encode the child elements of the selected item
	 */
	private void encodeElement(boolean encode) {
		// Maps the checkbox state to 1 or 0, so value 2 is never written here. The change is shown
		// by a repaint only, with no structural update.
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		if (nodeControl instanceof XMLElementControl) {
			XMLElementControl control = (XMLElementControl) nodeControl;
			XMLElementNode elementNode = (XMLElementNode) control.getXMLNode();
			int encodeType = encode
				? 1
				: 0;
			elementNode.setEncodeChildren(encodeType);
			xmlTree.repaint();
		}
	}

	/**
	 * Ignore the xpath of the selected item.
	 */
	private void ignoreSelectedItem() {
		// Handles only element nodes when the tool control is an IgnoredXPathManager, and other
		// cases are logged. editXPath receives the node's diff-ignore XPath, and the panel is
		// repainted afterwards.
		Object toolControl = xmlBuilderControl.getToolControl();
		if (nodeControl != null) {
			if (!(toolControl instanceof IgnoredXPathManager)) {
				AppLogger.firewall(toolControl.toString() + NL_NOT_DIFF_TOOL_CONTROL);
				return;
			}
			XMLNode node = nodeControl.getXMLNode();
			if (node instanceof XMLElementNode) {
				String xp = ((XMLElementNode) node).getDiffIgnoreXPath().toString();

				IgnoredXPathManager xPathMan =
					(IgnoredXPathManager) toolControl;
				xPathMan.editXPath(xp);
				repaint();
			} else {
				AppLogger.firewall(NL_NYI_IGNORING_XPATHS);
			}
		}
	}

	/**
	 * Expands all tree nodes.
	 *
	 */
	private void expandAll() {
		// expandAll and collapseAll both pass the same node limit to TreeUtil.
		TreeUtil.expand(xmlTree, MAX_NODES_TO_EXPAND);
	}

	/**
	 * Collapses all tree nodes.
	 *
	 */
	private void collapseAll() {
		TreeUtil.collapse(xmlTree, MAX_NODES_TO_EXPAND);
	}
	
	/**
	 * Copies the current node.
	 */
	private void copy() {
		// The node passes through XMLNodeUtil.copyNamespaces, and the result is wrapped in an
		// XMLNodeClipboardItem on the application clipboard. Nothing happens without a cached
		// control.
		if (nodeControl != null) {
			XMLNode node = nodeControl.getXMLNode();
			XMLNode copy = XMLNodeUtil.copyNamespaces(node);
			App.getApp().setClipboard(new XMLNodeClipboardItem(copy));
		}
	}
	
	/**
	 * Cuts the current node.
	 */
	private void cut() {
		// Copy runs first, so the clipboard holds the node even when removeSelectedItem then
		// refuses to remove it, as for the root or a non-editable node.
		copy();
		removeSelectedItem();
	}
	
	/**
	 * Pastes from the clipboard if it is a compatible <code>XMLNode</code>.
	 */
	private void paste() {
		if (!xmlBuilderControl.getXMLBuilder().isEditable()) {
			return;
		}
		// getPasteNode has already bound the node to this tree model before it is inserted.
		XMLNode node = getPasteNode();
		if (node == null) {
			return;
		}
		
		if (nodeControl instanceof XMLElementControl) {
			XMLElementControl elemControl = (XMLElementControl) nodeControl;
			XMLElementNode elemNode = (XMLElementNode) elemControl.getXMLNode();
			// Pasting an element onto the root asks whether to add it as a child or replace the
			// root. The dialog returns the index of the chosen option: 0 adds it as a child, 1
			// replaces the root through the tree model and 2 cancels. Closing the dialog returns
			// CLOSED_OPTION and also cancels.
			if (elemNode.getXMLElementParent() == null && node instanceof XMLElementNode) {
				int option = JOptionPane.showOptionDialog(this, STR_REPLACE_OR_ADD, STR_PASTE_OPTIONS, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]{STR_ADD_CHILD, STR_REPLACE, STR_CANCEL}, STR_ADD_CHILD);
				switch(option) {
				case JOptionPane.CLOSED_OPTION:
					return;
				case 0:
					elemControl.paste(node);
					break;
				case 1:
					treeModel.setRoot(node);
					break;
				case 2:
					// cancel
					return;
				default:
					AppLogger.firewall("Unknown option");
					return;
				}
			} else {
				elemControl.paste(node);
			}
			// Clearing the cache first forces getSelectedNodeControl to create a new control even
			// when the selection stayed on the same node.
			nodeControl = null;
			nodeControl = getSelectedNodeControl();
			setXMLNodeControl(nodeControl);
		}
		
		// The pasted node's path is expanded so its children are visible.
		xmlTree.expandPath(new TreePath(node.getPath()));
	}

	/**
	 * Returns a new <code>XMLNode</code> from the clipboard or
	 * <code>null</code> if there isn't one available.
	 */
	private XMLNode getPasteNode() {
		// Returns a node only when the clipboard offers a flavor that XMLNodeClipboardItem
		// accepts, the transfer data is a ClipboardItem and its payload is an XMLNode. Any
		// exception while reading the data is logged and yields null.
		Transferable t = App.getApp().getClipboard();
		XMLNodeClipboardItem checker = new XMLNodeClipboardItem();
		DataFlavor flavor = checker.isCompatible(t);
		if (flavor != null) {
			try {
				Object data = t.getTransferData(flavor);
				if (!(data instanceof ClipboardItem)) {
					return null;
				}
				
				Object pasteObj = ((ClipboardItem) data).getClipboardItem();
				if (!(pasteObj instanceof XMLNode)) {
					return null;
				}

				XMLNode node = (XMLNode) pasteObj;
				// The node is attached to this tree model before it is returned. getPopupMenu also
				// calls this method to enable the paste item, so the attachment happens then too.
				node.setXMLTreeModel(treeModel);
				return node;
			} catch (Exception e) {
				AppLogger.firewall(e.getMessage());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Returns the currently selected nodes.
	 */
	private XMLNode[] getSelectedNodes() {
		// Never returns null: with no selection the result is an empty array, otherwise the nodes
		// come in the order of getSelectionPaths.
		XMLNode[] selectedNodes = new XMLNode[0];
		TreePath[] selectedPaths = xmlTree.getSelectionPaths();
		if (selectedPaths != null) {
			selectedNodes = new XMLNode[selectedPaths.length];
			for (int i = 0; i < selectedPaths.length; i++) {
				TreePath path = selectedPaths[i];
				XMLNode node = (XMLNode) path.getLastPathComponent();
				selectedNodes[i] = node;
			}
			return selectedNodes;
		}
		return selectedNodes;
	}

	/**
	 * Adds the XPaths of the selected items to the tool control.
	 */
	void addSelectedXPaths() {
		// Used by double-click and Ctrl+H, and adds single-occurrence XPaths.
		addSelectedXPaths(getSelectedNodes());
	}

	/**
	 * Returns the xpath string of the first selected item,
	 * or <code>null</code> if there is none or it is a namespace.
	 */
	String getSelectedXPath(boolean addIndicesOnlyWhenNeeded) {
		// Only the first selected node counts, and a namespace node or an empty selection gives
		// null. The flag is passed straight to getXPath.
		String ret = null;
		XMLNode[] selectedNodes = getSelectedNodes();
		if (selectedNodes != null && selectedNodes.length > 0) {
			XMLNode xmlNode = selectedNodes[0]; // only the first one
			if (!(xmlNode instanceof XMLNamespaceNode)) {
				ret = xmlNode.getXPath(addIndicesOnlyWhenNeeded).toString();
			}
		}
		return ret;
	}

	/**
	 * Adds the selected nodes to the tool control.
	 */
	private void addSelectedXPaths(XMLNode[] selectedNodes) {
		// Defaults to single-occurrence XPaths.
		addSelectedXPaths(selectedNodes, false);
	}

	/**
	 * Adds the selected nodes to the tool control.
	 * 
	 * @param selectedNodes An array of the selected nodes
	 * @param coverAllOccurrences Specifies whether the added item should cover all occurrences
	 */
	private void addSelectedXPaths(XMLNode[] selectedNodes, boolean coverAllOccurrences) {
		// Nothing happens for an empty selection. The tool control is found by walking up the
		// component branch. When it is not an XPathAdder, the call is logged unless none was
		// found, and nothing is added. Otherwise each node adds its own XPath to the adder, in
		// selection order.
		if (selectedNodes == null || selectedNodes.length == 0) {
			return;
		}
		
		Object toolControl = BranchUtil.getBranch(this, ToolControl.class);
		if (!(toolControl instanceof XPathAdder)) {
			if (toolControl != null) {
				AppLogger.firewall(NL_CANNOT_ADD_XPATHS + Util.debugString(toolControl));
			}
			return;
		}
		
		for (int i = 0; i < selectedNodes.length; i++) {
			XMLNode node = selectedNodes[i];
			node.addXPath((XPathAdder) toolControl, coverAllOccurrences);
		}
	}
	
	/**
	 * Sets whether to show namespaces.
	 *
	 * @param show whether to show namespaces
	 */
	private void setShowNamespaces(boolean show) {
		// Expansion and a node to reselect are captured before the flag changes, and both are
		// reapplied after reload. Example: with an attribute selected, its element is reselected
		// afterwards.
		Enumeration<TreePath> enumr =
			xmlTree.getExpandedDescendants(xmlTree.getPathForRow(0));
		XMLNode selection = getStrippedSelection();
		xmlBuilderControl.getXMLBuilder().setShowNamespaces(show);
		treeModel.reload();
		restoreTreeExpansionState(enumr);
		if (selection != null) {
			xmlTree.setSelectionPath(new TreePath(selection.getPath()));
		}
	}
	
	/**
	 * Takes the same capture, reload and restore steps as setShowNamespaces, applied to the
	 * attribute flag.
	 */
	private void setShowAttributes(boolean show) {
		Enumeration<TreePath> enumr =
			xmlTree.getExpandedDescendants(xmlTree.getPathForRow(0));
		XMLNode selection = getStrippedSelection();
		xmlBuilderControl.getXMLBuilder().setShowAttributes(show);
		treeModel.reload();
		restoreTreeExpansionState(enumr);
		if (selection != null) {
			xmlTree.setSelectionPath(new TreePath(selection.getPath()));
		}
	}
	
	private void setBeautify(boolean b) {
		// Only updates the builder flag; the tree is neither reloaded nor repainted.
		xmlBuilderControl.getXMLBuilder().setBeautify(b);
	}
	
	/**
	 * Restores the tree expansion state to what is defined in the enumeration
	 * specified.
	 *
	 * @param enumr the XMLNode paths that are to be set to expanded states
	 */
	private void restoreTreeExpansionState(Enumeration<TreePath> enumr) {
		// A null enumeration, which getExpandedDescendants returns when the start path is not
		// expanded, restores nothing. Each recorded path is expanded again, and expandPath also
		// opens that path's ancestors.
		if (enumr != null) {
			while(enumr.hasMoreElements()) {
				Object obj = enumr.nextElement();
				TreePath path = (TreePath) obj;
				xmlTree.expandPath(path);
			}
		}
	}

	/**
	 * Returns the selected node, or if it is an <code>XMLAttributeNode</code>,
	 * returns its <code>XMLElementNode</code> parent.
	 *
	 * @return the selected node
	 */
	private XMLNode getStrippedSelection() {
		// Only the first selected node is considered. An attribute is replaced by its element
		// parent, and other nodes are returned as they are. The result is null when nothing is
		// selected.
		XMLNode[] selectedNodes = getSelectedNodes();
		XMLNode selection = null;
		if (selectedNodes != null && selectedNodes.length > 0) {
			selection = selectedNodes[0];
			if (selection instanceof XMLAttributeNode) {
				selection = selection.getXMLElementParent();
			}
		}
		return selection;
	}
	
	/**
	 * Set the listener collection to be alerted if the XMLTreeControl is modified in any way.
	 */
	protected void setChangeListenerCollection(WizardChangeListenerCollection listenerCollection) {
		// Passing null turns off change notifications, since each alert site checks for null.
		this.listenerCollection = listenerCollection;
	}
}
