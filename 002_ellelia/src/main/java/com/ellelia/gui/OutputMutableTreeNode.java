/*
 * A Swing tree node that wraps a model object, such as a tool, a tool descriptor or an output
 * provider, and shows that object's outputs as child nodes. Adding outputs records provider/output
 * pairs in targetedOutputs, and apply() clears the providers' outputs and calls connect on each
 * pair still present in the tree. Every child goes through add(), which inserts it into the
 * panel's DefaultTreeModel and runs the panel's cycle check. The node builds its editing control
 * from the panel on first use, fills popup menus for new tool, sort, delete and add output, and
 * opens wizard dialogs whose commands add new or existing outputs under it. AddNode wraps adding a
 * child as an undoable application command.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.file.ClassDescriptor;
import com.ellelia.gui.wizard.AddOutputWizardContainerFactory;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingExectuableConfigurationWizardContainerFactory;
import com.ellelia.tool.AggregateOutputProvider;
import com.ellelia.tool.NamedObjectUtil;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolFactory;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;
import com.ellelia.tool.wizard.OutputProviderWizardModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NameProvider;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.NamedObjectWrapper;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Sorter;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.Util;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class  OutputMutableTreeNode extends ActiveMutableTreeNode implements Applyable {
	public static final String NL_GLOBAL_TOOL_ICON = "AddTest"; //$NON-NLS-1$

	private static final String NL_DEFAULTTOOL = "DefaultTool"; //$NON-NLS-1$

	/**
	 * Sentinel meaning "control not built yet"; getControl() compares against it by identity,
	 * while a null control means the user object is not a ControlFactory.
	 */
	protected static final Component UNINIT = new Label();
	protected TreePanel treePanel;
	protected Component control;
	protected String oldName = null;
	protected boolean cycle = false;
	/**
	 * Edited copy produced by newUserObject(); toString() shows its name when the control is not a
	 * NameProvider.
	 */
	protected Tool modifiedTool = null; // for new tool
	/**
	 * Name of the NamedOutputProvider that owns this node's output; toString() shows it as a
	 * "source->name" prefix, and hasChild() and contains() use it to tell apart same-named outputs
	 * of different providers.
	 */
	protected String outputSourceName = null;
	protected String identifier;

	/**
	 * Filled by addNamedOutput() and addOutputs(); apply() connects the pairs whose node is still
	 * a child and drops the others from this list.
	 */
	protected Vector targetedOutputs = new Vector(); //Vector of OwnedObject

	private AddOutputHelper outputHelper;

	public OutputMutableTreeNode(Object c, TreePanel tp, String aIdentifier) {
		this(c, tp, UNINIT, aIdentifier);
	}

	/**
	 * A real ui is registered at once as a card under the identifier when the panel is a
	 * ToolTreePanel; null or UNINIT leave control as UNINIT, so it is built on the first
	 * getControl() call.
	 */
	public OutputMutableTreeNode(Object c, TreePanel tp, Component ui, String aIdentifier) {
		super(c);
		treePanel = tp;
		identifier = aIdentifier;
		if (ui != null && ui != UNINIT) {
			control = ui;
			if (treePanel instanceof ToolTreePanel) {
				((ToolTreePanel) treePanel).addCard(getIdentifier(), control);
			}
		} else {
			control = UNINIT;
		}
		outputHelper = new SwingAddOutputHelper(this);
	}

	/* (non-Javadoc)
	 * @see Applyable#apply()
	 */
	public void apply() {
		// because we have redone outputs we have to remove all the outputs in each outputprovider
		if (userObject instanceof OutputProvider) {
			OutputProvider op = (OutputProvider) userObject;
			op.removeOutputs();
		}

		// A user object that is both a provider and a provider-provider is cleared by both blocks,
		// so every output is gone before the pairs are reconnected.
		if (userObject instanceof OutputProviderProvider) {
			OutputProviderProvider opp = (OutputProviderProvider) userObject;
			Iterator it = opp.getOutputProviders();
			while (it.hasNext()) {
				OutputProvider op = (OutputProvider) it.next();
				op.removeOutputs();
			}
		}

		//the outputs in the model should be the same as the outputs in the gui
		//so we make sure they are
		Vector children = getOutputs();

		//first we connect any outputs that have been selected before
		//if it isn't in the tree any more then it was cut before the apply
		//in that case we drop it
		Iterator it = targetedOutputs.iterator();
		// children holds the user objects of all child nodes, and each connected pair removes its
		// branch from it. Example: three child outputs, two pairs still present, so one object is
		// left over and gets logged below.
		while (it.hasNext()) {
			OwnedObject owned = (OwnedObject) it.next();
			if (contains(owned)) {
				owned.connect();
				//remove this from children;
				children.remove(owned.branch);
			} else {
				// Removing the pair here means an output whose node was cut before apply is not
				// connected again on a later apply.
				it.remove();
			}
		}

		//if there are still children here then something is wrong
		//as the outputs should only have been added through addNamedOutput or addOutputs
		//and connected or removed by the code above
		if (!children.isEmpty() && (userObject instanceof OutputProvider || userObject instanceof OutputProviderProvider)) {
			AppLogger.firewall("Outputs out of sync: " + Util.debugCollection(children)); //$NON-NLS-1$
		}

		// The control is applied last, and only when enabled, after the outputs have been
		// reconnected.
		if (control != null && control instanceof Applyable && control.isEnabled()) {
			((Applyable) control).apply();
		}
	}

	public void notifyChanged() {
		DefaultTreeModel treeModel = (DefaultTreeModel) treePanel.getTree().getModel();
		treeModel.nodeChanged(this);
	}

	public Component getControl() {
		// The control is built only while it is still UNINIT; later calls pass false, and a
		// ToolReference node then rebuilds its control on each call.
		return getControl(control == UNINIT);
	}

	/**
	 * With create true, control becomes the panel-built component or null. With create false and a
	 * non-null control, a ToolReference node gets a new control and its old card is swapped out. A
	 * null control stays null.
	 */
	protected Component getControl(boolean create) {
		if (create) {
			if (userObject instanceof ControlFactory) {
				control = treePanel.createControl((ControlFactory) userObject, getIdentifier());
			} else {
				control = null;
			}
		}
		else if (control != null) {
			if (userObject instanceof ToolReference) {
				Component oldControl = control;
				control = treePanel.createControl((ToolReference) userObject, getIdentifier());

				if (treePanel instanceof ToolTreePanel) {
					((ToolTreePanel) treePanel).removeCard(oldControl);
					((ToolTreePanel) treePanel).addCard(getIdentifier(), control);
				}
			}
		}
		// Runs on every call, so a reused or rebuilt control is bound again to the panel and this
		// node.
		if(control instanceof TreePanelUser){
			((TreePanelUser) control).setTreePanel(treePanel, this);
		}

		return control;
	}

	public final String getIdentifier() {
		return identifier;
	}

	/**
	 * Unwraps NamedObjectWrapper layers recursively until an OutputProvider is found; returns null
	 * for anything else.
	 */
	protected static OutputProvider getOutputProvider(Object obj) {
		OutputProvider op = null;
		if (obj instanceof OutputProvider) {
			op = (OutputProvider) obj;
		} else if (obj instanceof NamedObjectWrapper) {
			NamedObjectWrapper wrapper = (NamedObjectWrapper) obj;
			op = getOutputProvider(wrapper.getNamedObject());
		}
		return op;
	}

	protected JMenuItem createDeleteMenu() {
		JMenuItem ret = new JMenuItem(GuiConstants.get("delete")); //$NON-NLS-1$
		ret.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean userConfirmation = true;

				// confirmDeletion() returns false here, so no dialog is shown unless an override
				// returns true.
				if (confirmDeletion()) {
					userConfirmation = ToolSetPanel.getDeletionConfirmed(OutputMutableTreeNode.this);
				}

				if (userConfirmation) {
					// The selection and the panel are cleared only after the node has been
					// removed.
					performDeleteAction();
					treePanel.getTree().clearSelection();
					treePanel.clear();
				}
			}
		});
		return ret;
	}

	public boolean confirmDeletion() {
		return false;
	}

	protected void performDeleteAction() {
		// The parent cast assumes every node in this tree is an OutputMutableTreeNode. When the
		// parent groups a ToolDescriptor and this is its only child, the whole group node is
		// deleted, so no empty descriptor node is left behind.
		OutputMutableTreeNode parentNode = (OutputMutableTreeNode) getParent();
		if (parentNode != null
			&& parentNode.getUserObject() instanceof ToolDescriptor
			&& parentNode.getChildCount() == 1) {
			parentNode.delete();
		} else {
			delete();
		}
	}

	protected void addClipboardMenu(JPopupMenu menu) {
		// isRemovable() is true only for nodes with a parent, so the root never gets a Delete
		// item.
		if (isRemovable() && allowDelete()) {
			menu.add(createDeleteMenu());
		}
	}

	/**
	 * the output mutable tree node's delete
	 * remove the output mutable node
	 */
	public void delete() {
		// The panel is told before the node detaches; removeFromParent() then refreshes the tree.
		treePanel.removed(this);
		removeFromParent();
	}

	protected JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		if (userObject instanceof ToolDescriptor) {
			final ToolDescriptor descriptor = (ToolDescriptor) userObject;
			JMenuItem item = new JMenuItem(GuiConstants.get("new.tool")); //$NON-NLS-1$
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The new tool's name is made unique from the descriptor's text, then the tool
					// is configured against the App and handed to the panel.
					Tool newTool = descriptor.createTool();
					UniqueNameProvider provider =
						treePanel.getUniqueNameProvider();
					String name = provider.getUniqueName(descriptor.toString(), newTool);
					newTool.setName(name);
					newTool.configure(App.getApp());
					treePanel.addTool(newTool);
				}
			});
			menu.add(item);

			// The sort item is offered only when there are at least two children.
			if (getChildCount()>1) {
				item = new JMenuItem(GuiConstants.get("sort.by.name"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						sort();
					}
				});
				menu.add(item);
			}
		}
		addClipboardMenu(menu);
		addOutputConfigurations(menu);
		return menu;
	}

	protected void addOutputConfigurations(JPopupMenu menu) {
		Vector outputConfigurations = getOutputProviderConfigurations();

		// The add item appears when the helper yields configurations or the wrapped object can
		// supply an add-output wizard model.
		if (outputConfigurations.size() > 0 || getAddOutputWizardModelProvider() != null) {
			addOutputItem(outputConfigurations, menu);
		}
	}

	public TreePanel getPanel() {
		return this.treePanel;
	}

	protected void addOutputItem(final Vector outputConfigurations, JPopupMenu menu) {
		JMenuItem addOutputItem = new JMenuItem(GuiConstants.get("add.output"), App.getAppIcon(NL_GLOBAL_TOOL_ICON)); //$NON-NLS-1$
		addOutputItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
		addOutputItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showAddOutputMenu(outputConfigurations);
				}
			});
		menu.add(addOutputItem);

		if (userObject instanceof SpecificPopupMenuProvider) {
			((SpecificPopupMenuProvider) userObject).addSpecificPopupMenuItems(menu);
		}
	}

	public void showAddMenu() {
		showAddOutputMenu(getOutputProviderConfigurations());
	}

	public void showAddOutputMenu(Vector outputConfigurations) {
		WizardModel model = null;
		CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory(new SwingExectuableConfigurationWizardContainerFactory());

		// Helper configurations take precedence. The provider's wizard path also adds
		// AddOutputWizardContainerFactory, and if neither path gives a model no dialog is created.
		if (outputConfigurations.size() > 0) {
			model = new OutputProviderWizardModel(outputConfigurations);
		} else {
			AddOutputWizardModelProvider provider = getAddOutputWizardModelProvider();

			if (provider != null) {
				model = provider.getAddOutputWizardModel(outputHelper, null);
				factory.addFactory(new AddOutputWizardContainerFactory());
			}
		}

		if (model != null) {
			new WizardDialog(App.getAppConsole(), GuiConstants.get("add.output"), model, factory); //$NON-NLS-1$
		}
	}

	/**
	 * Only an object wrapped in a NamedObjectWrapper is checked; a user object that implements the
	 * interface itself is not returned.
	 */
	private AddOutputWizardModelProvider getAddOutputWizardModelProvider() {
		if (userObject instanceof NamedObjectWrapper) {
			NamedObject object = ((NamedObjectWrapper) userObject).getNamedObject();

			if (object instanceof AddOutputWizardModelProvider) {
				return (AddOutputWizardModelProvider) object;
			}
		}

		return null;
	}

	protected Vector getOutputProviderConfigurations() {
		return outputHelper.getOutputProviderConfigurations();
	}

	public void setupOutputConfigurations(AggregateOutputProvider aop, Vector ret) {
		outputHelper.setupOutputConfigurations(aop, ret);
	}

	Iterator<NamedObject> getNamedObjects() {
		return treePanel.getNamedObjects();
	}

	/**
	 * The output is created on the first execute and kept, so a redo after undo re-adds the same
	 * branch instead of a fresh one. toolConfig is applied only when the output is a Tool.
	 */
	WizardCommand createNewOutputWizardCommand(final OutputProvider outputProvider, final Object outputType, final ExecutableToolConfiguration toolConfig) {
		return new WizardCommand() {
			private OutputMutableTreeNode node;
			private RelocatableBranch output;

			public void execute() {
				if (output == null) {
					output = outputProvider.createOutput(outputType);

					if (output instanceof Tool && toolConfig != null) {
						toolConfig.configureTool((Tool) output);
					}
				}

				node = addNewOutput(outputProvider, output);
			}

			public void undo(Object data) {
				if (node != null) {
					node.delete();
				}
			}
		};
	}

	WizardCommand createExistingOutputWizardCommand(final OutputProvider outputProvider, final NamedObject namedObject) {
		return new WizardCommand() {
			private OutputMutableTreeNode node;

			public void execute() {
				// Each execute wraps the named object in a new reference, so a redo adds a fresh
				// reference object.
				RelocatableBranch output = outputProvider.createOutput(new DefaultNamedObjectReference(namedObject));
				node = addNamedOutput(outputProvider, output);

					// Expand tree to show added node
					treePanel.getTree().expandPath(treePanel.getTree().getSelectionPath());

				// node is null when the provider returned a null output, because addNamedOutput()
				// then adds nothing.
				if (node != null) {
					// update tree
					node.updateSourceName(outputProvider);
					DefaultTreeModel model = treePanel.getTreeModel();
					model.nodeChanged(node);
				}
			}

			public void undo(Object data) {
				if (node != null) {
					node.delete();
				}
			}
		};
	}

	/**
	 * Lookup order is IconNameProvider, then IconProvider, then the default icon name for a
	 * ClassDescriptor's class; any other object yields null.
	 */
	protected Icon findIcon(Object obj) {
		Icon ret = null;
		if (obj instanceof IconNameProvider) {
			ret = getBestIcon(((IconNameProvider) obj).getIconName());
		} else if (obj instanceof IconProvider) {
			ret = ((IconProvider) obj).getIcon();
		} else if (obj instanceof ClassDescriptor) {
			Class cl = ((ClassDescriptor) obj).getDescribedClass();
			ret = getBestIcon(IconUtil.getDefaultIconName(cl));
		}
		return ret;
	}

	protected Icon getBestIcon(String name) {
		// Falls back to the DefaultTool icon when the named icon cannot be found.
		Icon ret = App.getAppIcon(name, false);
		if (ret == null) {
			ret = App.getAppIcon(NL_DEFAULTTOOL);
		}
		return ret;
	}

	protected void setDefaultIcon(IconNameProvider provider, JMenuItem item) {
		item.setIcon(getBestIcon(provider.getIconName()));
	}

	public OutputMutableTreeNode addNewOutput(OutputProvider outputProvider, RelocatableBranch output) {
		OutputMutableTreeNode outputMutableNode = addNamedOutput(outputProvider, output);

		// Adds the node, then configures the output. The expansion below uses the tree's current
		// selection path, not this node's path.
		configureNewOutput(output);

		// Expand tree to show added node
		treePanel.getTree().expandPath(
			treePanel.getTree().getSelectionPath());

		// update tree
		if (outputMutableNode != null) {
			outputMutableNode.updateSourceName(outputProvider);
			DefaultTreeModel model = treePanel.getTreeModel();
			model.nodeChanged(outputMutableNode);
		}

		return outputMutableNode;
	}

	protected void configureNewOutput(RelocatableBranch branch) {
		if (branch instanceof Tool) {
			Tool tool = (Tool)branch;
			// The tool is configured with itself as the argument.
			tool.configure(branch);
		}
	}

	public void updateSourceName(OutputProvider outputProvider) {
		if (outputProvider instanceof NamedOutputProvider) {
			outputSourceName = ((NamedOutputProvider)outputProvider).getOutputProviderName();
		}
	}

	protected boolean isLegalReference(OutputProvider provider, NamedObject namedObject) {		
		String providerName = null;
		if (provider instanceof NamedOutputProvider) {
			providerName = ((NamedOutputProvider)provider).getOutputProviderName();
		}
		
		// Three checks, and the first failure wins: a same-named child from the same provider, a
		// type mismatch, then a cycle. Example: provider "src" and an existing child "A" whose
		// source is "src", so referencing "A" again returns false.
		if (hasChild(namedObject.getName(), providerName)) {
			return false;
		}

		// if the named object does not match a type requirement, it's not a legal reference
		if (!NamedObjectUtil.isLegalReference(provider, namedObject)) {
			return false;
		}

		// if there is a cycle, it's not a legal reference.
		return !TreePathFinder.find(namedObject, this, treePanel);
	}

	public OutputMutableTreeNode addNamedOutput(OutputProvider provider, RelocatableBranch output) {
		OutputMutableTreeNode ret = null;
		if (output != null) {
			// The parent branch is set and the pair recorded before the node is built, so apply()
			// will connect it. References keep their target's name, and other named outputs are
			// renamed to be unique.
			output.setParentBranch(provider);

			targetedOutputs.add(new OwnedObject(provider, output));

			//ensure the name is unique, if the output is named
			if (output instanceof NamedObject && !(output instanceof NamedObjectReference)) {
				NamedObject namedOutput = (NamedObject) output;
				UniqueNameProvider nameProvider = treePanel.getUniqueNameProvider();
				namedOutput.setName(nameProvider.getUniqueName(namedOutput.getName(), namedOutput));
			}
			OutputMutableTreeNode node = treePanel.createNode(output);
			// add() inserts into the model and runs the cycle check before the tree is refreshed.
			add(node);
			treePanel.updateTree();
			ret = node;
		}
		return ret;
	}

	public void addOutputs() {
		if (userObject instanceof OutputProviderProvider) {
			Iterator it = ((OutputProviderProvider) userObject).getOutputProviders();
			while (it.hasNext()) {
				OutputProvider provider = (OutputProvider) it.next();
				addOutputs(provider);
			}
		} else if (userObject instanceof OutputProvider) {
			addOutputs((OutputProvider) userObject);
		}
	}

	/**
	 * Fills the node from the provider's existing outputs, recording each pair for apply(). Unlike
	 * addNamedOutput(), this does not rename outputs or refresh the tree.
	 */
	public void addOutputs(OutputProvider provider) {
		Iterator outputs = provider.getOutputs();
		while (outputs.hasNext()) {
			RelocatableBranch branch = (RelocatableBranch) outputs.next();
			OutputMutableTreeNode node = treePanel.createNode(branch);
			node.updateSourceName(provider);
			targetedOutputs.add(new OwnedObject(provider, branch));
			add(node);
		}
	}

	public Vector getOutputs() {
		Vector outputs = new Vector();
		Enumeration kids = children();
		while (kids.hasMoreElements()) {
			// The cast assumes all children are OutputMutableTreeNode; the result is their user
			// objects in child order.
			OutputMutableTreeNode node = (OutputMutableTreeNode) kids.nextElement();
			outputs.addElement(node.getUserObject());
		}
		return outputs;
	}

	protected boolean hasChild(String name, String sourceName) {
		Enumeration kids = children();
		while (kids.hasMoreElements()) {
			OutputMutableTreeNode node = (OutputMutableTreeNode) kids.nextElement();
			Object kidUser = node.getUserObject();
			// With a null sourceName, any named child matches by name alone. Otherwise only
			// children from that same source match, and a child with no source never does.
			if (kidUser instanceof NamedObject
				&& ((sourceName != null && sourceName.equals(node.outputSourceName))
					|| sourceName == null)) {
				NamedObject nob = (NamedObject) kidUser;
				if (name.equals(nob.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public Tool getModifiedTool() {
		return modifiedTool;
	}

	/**
	 * Returns the object the edits should go into. A ToolFactory control supplies a new tool. For
	 * a Tool, a fresh instance of the same class is made once by reflection, given the control's
	 * name, and returned. Any other case returns userObject unchanged, including a reflection
	 * failure, which is only logged.
	 */
	public Object newUserObject() {
		try {
			if (control instanceof ToolControl
				&& !(userObject instanceof NamedObjectReference)) {
				ToolControl tc = (ToolControl) control;
				if (tc instanceof ToolFactory) {
					modifiedTool = ((ToolFactory) tc).getNewTool();
					return modifiedTool;
				} else if (userObject instanceof Tool) {
					if (modifiedTool == null) {
						Class theClass = userObject.getClass();
						modifiedTool = (Tool) theClass.newInstance();
					}
					tc.setTool(modifiedTool);
					UniqueNameProvider provider = tc.getUniqueNameProvider();
					// The control's unique name provider is detached while applyName writes into
					// the copy. Afterwards the control is pointed back at the original tool and
					// the provider is restored.
					tc.setUniqueNameProvider(null);
					tc.applyName(); //sets name in modified tool
					tc.setTool((Tool) userObject);
					tc.setUniqueNameProvider(provider);
					((Tool) userObject).setName(tc.getName()); //update name in the original tool
					return modifiedTool;
				}
			}
		} catch (InstantiationException e) {
			AppLogger.logException(e);
		} catch (IllegalAccessException e) {
			AppLogger.logException(e);
		}
		return userObject;
	}

	public boolean isRemovable() {
		if (getParent() != null) {
			return true;
		}
		return false;
	}

	public void removeFromParent() {
		super.removeFromParent();
		treePanel.updateTree();
	}

	protected int getInsertionIndex(OutputMutableTreeNode newChild) {
		//new children go last
		return getChildCount() - 1;
	}

	protected void selectAddedNode(TreeNode node) {
		JTree tree = treePanel.getTree();
		int rows = tree.getRowCount();
		// Only visible rows are scanned, so a node under a collapsed parent is not selected.
		for (int i = 0; i < rows; i++) {
			TreePath path = tree.getPathForRow(i);
			Object obj = path.getLastPathComponent();
			if (obj == node) {
				tree.setSelectionRow(i);
				tree.scrollRowToVisible(i);
				return;
			}
		}
	}

	public OutputMutableTreeNode addNode(Object newUserObject) {
		OutputMutableTreeNode newNode = treePanel.createNode(newUserObject);
		// Unlike addNewOutput(), this expands this node's own path rather than the current
		// selection.
		add(newNode);

		// Expand parent tree node
		TreePath thisPath = new TreePath(getPath());
		treePanel.getTree().expandPath(thisPath);
		treePanel.updateTree();

		return newNode;
	}

	public void add(MutableTreeNode newChild) {
		super.add(newChild);
		DefaultTreeModel model = treePanel.getTreeModel();
		OutputMutableTreeNode kid = (OutputMutableTreeNode) newChild;
		model.insertNodeInto(kid, this, getInsertionIndex(kid));
		// The cycle check runs after every insertion, including the re-adds done by sort().
		treePanel.checkForCycle(kid);
	}

	public void refreshNamedObject() {
		if (userObject instanceof NamedObjectReference) {
			NamedObjectReference ref = (NamedObjectReference) userObject;
			ref.refresh(treePanel);
		}
	}

	public String toString() {
		String result = null;
		// The name comes from a NameProvider control, otherwise from modifiedTool, otherwise from
		// the superclass.
		if (control instanceof NameProvider) {
			result = ((NameProvider) control).getName();
		} else {
			if (modifiedTool != null) {
				result = modifiedTool.getName();
			} else {
				result = super.toString();
			}
		}
		// oldName stores the bare name. When it changes, the model is told and the cycle check
		// runs again. Example: a source "src" and the name "A" display as "src->A".
		if (oldName == null) {
			oldName = result;
		} else if (result != null && !result.equals(oldName)) {
			oldName = result;
			treePanel.getTreeModel().nodeChanged(this);
			treePanel.checkForCycle(this);
		}
		if (outputSourceName != null) {
			result = outputSourceName + "->" + result; //$NON-NLS-1$
		}
		return result;
	}

	boolean contains(OwnedObject object) {
		// A match needs an equal user object and a source name equal to the owner's provider name,
		// or to null when the owner is not a NamedOutputProvider. Example: the same branch added
		// from providers "x" and "y" gives two children, and only the one labelled "x" matches a
		// pair owned by "x".
		for (int i = 0; i < getChildCount(); i++) {
			OutputMutableTreeNode node = (OutputMutableTreeNode) getChildAt(i);
			if (node.getUserObject().equals(object.branch)) {
				String name2 = null;
				if (object.owner instanceof NamedOutputProvider) {
					name2 = ((NamedOutputProvider) object.owner).getOutputProviderName();
				}
				if (Util.equals(node.outputSourceName, name2)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getOutputSourceName() {
		return outputSourceName;
	}

	public void sort() {
		Vector v = new Vector();
		for(int i=0; i<getChildCount(); i++){
			v.add(getChildAt(i));
		}

		// Sorting uses toString() ignoring case, so any "source->" prefix takes part in the order.
		VectorUtil.sort(v, new Sorter() {
		public int compare(Object a, Object b) {
			return a.toString().compareToIgnoreCase(b.toString());
		}
		});

		// Children are removed and re-added through add(), so each one fires a model insert and a
		// cycle check.
		removeAllChildren();
		for (int i = 0; i < v.size(); i++) {
			add((MutableTreeNode) v.elementAt(i));
		}

		treePanel.updateTree();
	}

	public boolean allowDelete(){
		// A Tool decides for itself, and a ToolDescriptor group allows delete only when every
		// child allows it; every other object allows it.
		if(userObject instanceof Tool){
			return ((Tool) userObject).allowDelete();
		}
		else if (userObject instanceof ToolDescriptor){
			for(int i=0; i<getChildCount(); i++){
				OutputMutableTreeNode node = (OutputMutableTreeNode) getChildAt(i);
				if(!node.allowDelete()){
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * The constructor runs the command at once through doCommand. It remembers the grandparent so
	 * a later execute can reattach the parent.
	 */
	protected static class AddNode implements AppCommand {
		private Object object;
		private OutputMutableTreeNode grandparent;
		private OutputMutableTreeNode parent;
		private OutputMutableTreeNode node;

		public AddNode(OutputMutableTreeNode aParent, Object aObject) {
			object = aObject;
			parent = aParent;
			if (parent != null) {
				grandparent = (OutputMutableTreeNode) parent.getParent();
			}
			App.getApp().doCommand(this);
		}

		/* (non-Javadoc)
		 * @see com.ellelia.app.AppCommand#execute()
		 */
		public void execute() {
			if (parent != null) {
				// If the parent has been detached from the grandparent since, it is re-added
				// before the child.
				if (grandparent != null && !grandparent.isNodeChild(parent)) {
					grandparent.add(parent);
				}
				// The first run creates the node with addNode(); later runs re-add that same node,
				// so undo and redo act on one object.
				if (node == null) {
					node = parent.addNode(object);
				} else {
					parent.add(node);
					
					// Expand tree to show added node
					TreePath thisPath = new TreePath(parent.getPath());
					node.getPanel().getTree().expandPath(thisPath);
					node.getPanel().updateTree();
				}
				
				parent.selectAddedNode(node);
			}
		}

		/* (non-Javadoc)
		 * @see AppCommand#undo(Object)
		 */
		public void undo(Object context) {
			// Undo removes only the added node, clearing the selection first; a parent reattached
			// by execute stays in the tree.
			if (node != null) {
				node.getPanel().getTree().clearSelection();
				node.delete();
			}
		}	
	}
}
