/*
 * Hosts a rule viewer in a result window and switches the shown component between the viewer alone
 * and a vertical split pane with an auto-creation panel above the viewer. The constructor picks
 * the mode from whether the auto-creation context has any creators. showAutoCreateWindow and
 * closeAutoCreatorWindow switch between the modes, and refresh asks the rule wizard plug-in to
 * show the window again. The split pane's divider position is saved to the plug-in on each pane
 * property change, when leaving auto-create mode and on close, and it is restored when a pane is
 * built. recreateRule rebuilds the rule from the context, keeps the old ID and registers an undo
 * action. The location methods map a source location to rule components and select them in the
 * viewer.
 */
package webtool.rulewizard;

import com.ellelia.file.FileProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.Saveable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import webtool.app.WebtoolConstants;

import wizard.autocreate.AutoCreateFailedException;
import wizard.autocreate.AutoCreationContext;
import wizard.autocreate.AutoCreator;
import wizard.autocreate.SourceLocation;
import wizard.node.NodeDictionary;
import wizard.rule.GenericRule;
import wizard.rule.NodeComponent;
import wizard.rule.Rule;
import wizard.rule.RuleComponent;
import wizard.rule.RuleFragment;
import wizard.rule.RuleMetaData;
import wizard.rule.UndoAction;
import wizard.rule.WizardLicense;
import wizard.rule.gui.RuleComponentUI;

/**
 * Window for viewing a rule under construction.
 */
public class RuleViewWindow extends ResultWindow implements Saveable,
	FileProvider {

	private static final String STR_RULE_VIEWER =
		WebtoolConstants.get("rule.viewer");

	private static final String name = STR_RULE_VIEWER;

	protected SiteRulerViewer viewer;

	protected RuleViewerCreationPanel autoCreatorPanel;

	protected RuleWizardManager manager;

	protected JComponent mainComponent;

	protected boolean autoCreateWindowIsPresent = false;

	protected AutoCreationContext context;

	public RuleViewWindow(
	    SiteRulerViewer v,
	    RuleWizardManager m,
	    AutoCreationContext context) {
		super(name + "                         ");
		this.context = context;

		viewer = v;
		// Gives the viewer a back-reference to this window before anything else uses it.
		viewer.setRuleViewWindow(this);
		manager = m;

		// Auto-create mode needs a context with at least one creator. Otherwise only the viewer's
		// component is shown and autoCreateWindowIsPresent stays false.
		if (context != null && context.getCreators() != null
			&& context.getCreators().size() != 0) {
			showAutoCreateWindow();
		} else {
			mainComponent = viewer.getComponent();
		}
	}

	/**
	 * Returns true if the Auto-Create window is present
	 */
	public boolean isAutoCreateWindowPresent() {
		return autoCreateWindowIsPresent;
	}

	/**
	 * Shows the auto-creator window
	 */
	public void showAutoCreateWindow() {
		// A window built without a context gets one from the dictionary here. After that,
		// getComponentsForLocation and isComponentMappingEnabled see a non-null context.
		if (context == null) {
			context = getDictionary().createAutoCreationContext();
		}

		// An existing panel is reused. closeAutoCreatorWindow nulls it, so the next call builds a
		// new one.
		if (autoCreatorPanel == null) {
			autoCreatorPanel = new RuleViewerCreationPanel(this, context);
		}

		/* copy sample from context */
		String text = context.getSample();
		if (text != null) {
			autoCreatorPanel.setText(text);
		}

		/* set rule for recreation */
		RuleFragment fragment = viewer.getRuleFragment();
		// Only a Rule is passed to the context; any other GenericRule leaves the context's rule as
		// it was.
		if (fragment != null) {
			GenericRule r = fragment.getRule();
			if (r instanceof Rule) {
				context.setRule((Rule) r);
			}
		}

		// Replaces mainComponent with a new split pane and drops the previous component.
		createSplitPane();
	}

	/**
	 * Returns true if the viewer is ready to be closed. If not, 'close()' must
	 * not be called.
	 */
	public boolean isReadyToClose() {
		return viewer.isReadyToClose();
	}

	/**
	 * Closes the window.
	 */
	public void close() {
		super.close();
		// Runs after super.close but before the manager and viewer are told. It saves only while
		// mainComponent is still a split pane.
		storeDividerLocation();
		manager.viewerClosing(viewer);
		viewer.close();
	}

	public String getText() {
		throw new NotYetImplementedException();
	}

	public JComponent getComponent() {
		return mainComponent;
	}

	public String getTitle() {
		// Builds "dictionary - " followed by "** " if the rule is dirty, then the rule name or the
		// manager's unnamed name. For example, dictionary "Web" and a dirty rule "Foo" give "Web -
		// ** Foo". With no fragment, the title ends at " - ".
		StringBuffer title = new StringBuffer(viewer.getDictionary().getName());

		title.append(" - ");

		Rule rule = null;
		RuleFragment fragment = viewer.getRuleFragment();
		if (fragment != null) {
			// The cast requires the fragment's rule to be a Rule.
			rule = (Rule) fragment.getRule();
		}

		if (rule != null) {
			if (rule.isDirty()) {
				title.append("** ");
			}

			if (rule.isUntitled()) {
				title.append(manager.getUnnamedFileName(viewer));
			} else {
				title.append(rule.getName());
			}
		}

		return title.toString();
	}

	public void updateTitle() {
		manager.updateTitle();
	}

	public void write(Writer out) throws IOException {
		throw new UnreachableCodeException();
	}

	public boolean allowSave() {
		// Both the license and the rule must be writable. This expects the viewer to hold a
		// fragment.
		if (!WizardLicense.isReadOnly()
			&& !viewer.getRuleFragment().getRule().isReadOnly()) {
			return true;
		} else {
			return false;
		}
	}

	public NodeDictionary getDictionary() {
		return viewer.getDictionary();
	}

	/**
	 * @see com.ellelia.gui.Saveable#save()
	 */
	public void save() {
		// Uses the same checks as allowSave and passes false. saveAs passes true and does not make
		// these checks.
		if (!WizardLicense.isReadOnly()
			&& !viewer.getRuleFragment().getRule().isReadOnly()) {
			viewer.saveRuleAs(false);
		}
	}

	/**
	 * @see com.ellelia.gui.Saveable#saveAs()
	 */
	public void saveAs() {
		viewer.saveRuleAs(true);
	}

	public SiteRulerViewer getViewer() {
		return viewer;
	}

	/**
	 * Returns null when there is no viewer, fragment or rule. Otherwise it returns the rule's own
	 * file.
	 */
	public File getFile() {
		File file = null;
		if (viewer != null) {
			Rule rule = null;
			RuleFragment fragment = viewer.getRuleFragment();
			if (fragment != null) {
				rule = (Rule) fragment.getRule();
			}
			if (rule != null) {
				file = rule.getFile();
			}
		}
		return file;
	}

	/**
	 * Closes the autocreator window, moving back to plain view mode.
	 */
	public void closeAutoCreatorWindow() {
		// Must run before mainComponent is replaced, because storeDividerLocation reads only a
		// split pane.
		storeDividerLocation();

		mainComponent = null;
		mainComponent = viewer.getComponent();
		autoCreatorPanel = null;

		autoCreateWindowIsPresent = false;

		refresh();
	}

	/**
	 * Refreshes the window.
	 */
	public void refresh() {
		// Looks up the plug-in through AppFeatureProvider and has it show this window again with
		// the new mainComponent.
		RuleWizardPlugIn p =
			(RuleWizardPlugIn) AppFeatureProvider
				.getAppFeature(RuleWizardPlugIn.class);
		p.showResults(this, false);
	}

	/**
	 * Recreates the rule using the given auto-creation context, keeping the
	 * original rule ID.
	 */
	public void recreateRule(AutoCreationContext context) {

		// With no fragment, the method logs a message and returns without changing anything.
		if (viewer.getRuleFragment() == null) {
			final String STR_FRAGMENT_SHOULD_NOT_BE_NULL =
				"Fragment should not be null.";

			AppLogger.firewall(STR_FRAGMENT_SHOULD_NOT_BE_NULL);
			return;
		}

		try {
			/* build a new rule from the context */
			final Rule rule = (Rule) viewer.getRuleFragment().getRule();

			// Captures the old ID, metadata and head before createRule replaces the context's
			// rule, so the ID can be restored and the undo action can bring back the old state.
			String oldId = rule.getMetaData().getId();

			final RuleMetaData oldMetaData = rule.getMetaData();
			final NodeComponent oldHeadComponent =
				rule.getRuleFragment().getHead();

			context.createRule();

			Rule newRule = context.getRule();

			File f = rule.getFile();
			// The new rule takes over the old file only if it exists on disk.
			if (f != null && f.exists()) {
				newRule.setFile(f);
			}

			// The viewer now shows the new fragment, while the old rule object gets the new
			// metadata. The next line puts the old ID back onto that metadata.
			viewer.setRuleFragment(newRule.getRuleFragment());
			rule.setMetaData(newRule.getMetaData());

			/* set the original ID back onto the rule metadata */
			rule.getMetaData().setId(oldId);

			/* set up an undo action to undo the recreation */
			if (oldHeadComponent != null) {
				// An undo action is registered only when there was an old head. It puts the old
				// head onto the viewer's current fragment and the old metadata onto its rule.
				viewer.addUndoAction(new UndoAction() {
					public void fire() {
						viewer.getRuleFragment().setHead(oldHeadComponent);
						viewer.getRuleFragment().getRule().setMetaData(
							oldMetaData);
						viewer.ruleFragmentChanged();

						if (autoCreatorPanel != null) {
							autoCreatorPanel.resetButtonPanel();
						}
					}
				});
			}
		} catch (InterruptedException e1) {
			// ignore
		} catch (AutoCreateFailedException e1) {
			// On failure, the error is logged and shown, and the method returns before the viewer
			// is updated.
			AppLogger.logException(e1);

			final String NL_MESSAGE =
				WebtoolConstants
					.get(
						"error.creating.rule.compound",
						Util.getMessage(e1));

			AppLogger.showMessage(
				NL_MESSAGE,
				1);

			return;
		}

		/* update the viewer */
		viewer.ruleFragmentChanged();

		if (autoCreatorPanel != null) {
			autoCreatorPanel.resetButtonPanel();
		}

		// Repaints whichever component is current, either the split pane or the viewer alone.
		mainComponent.repaint();
	}

	/**
	 * Puts a split pane in place with the rule viewer below the autocreator
	 * panel.
	 */
	private void createSplitPane() {
		// Auto-creation panel on top, viewer below.
		mainComponent =
			new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				autoCreatorPanel,
				viewer.getComponent());

		// Any property change on the pane, including a divider move, saves the location.
		PropertyChangeListener listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				storeDividerLocation();
			}
		};
		((JSplitPane) mainComponent).addPropertyChangeListener(listener);

		// Stays at the default position when the value is not positive, such as the -1 returned
		// when there is no plug-in.
		int dividerLocation = retrieveDividerLocation();
		if (dividerLocation > 0) {
			((JSplitPane) mainComponent).setDividerLocation(dividerLocation);
		}

		autoCreateWindowIsPresent = true;
	}

	/**
	 * Stores the divider location for the auto-create window.
	 */
	private void storeDividerLocation() {
		if (mainComponent instanceof JSplitPane) {
			RuleWizardPlugIn plugIn = RuleWizardPlugIn.getPlugIn();
			if (plugIn != null) {
				plugIn
					.setAutoCreateWindowDividerLocation(((JSplitPane) mainComponent)
						.getDividerLocation());
			}
		}
	}

	/**
	 * Retrieves the divider location for the auto-create window.
	 */
	private int retrieveDividerLocation() {
		RuleWizardPlugIn plugIn = RuleWizardPlugIn.getPlugIn();
		if (plugIn != null) {
			return plugIn.getAutoCreateWindowDividerLocation();
		} else {
			return -1;
		}
	}

	/**
	 * Returns the auto-creator panel, if there is one.
	 */
	public RuleViewerCreationPanel getAutoCreatorPanel() {
		return autoCreatorPanel;
	}

	/**
	 * Without a context, returns a new empty vector.
	 */
	public Vector getComponentsForLocation(SourceLocation location) {
		if (context != null) {
			return context.getComponentsForLocation(location);
		} else {
			return new Vector();
		}
	}

	/**
	 * Clears the current selection, then selects the UI of each matched component without clearing
	 * again.
	 */
	public void showComponentsForLocation(SourceLocation location) {
		if (context != null) {
			Vector components = getComponentsForLocation(location);

			viewer.clearCurrentSelections();

			Iterator iter = components.iterator();
			RuleComponentUI top = null;
			int i = 0;
			while (iter.hasNext()) {
				RuleComponent next = (RuleComponent) iter.next();
				RuleComponentUI compUI = next.getUI();

				// The counter marks only the first component. Its UI becomes the scroll target
				// even if it is null, and a null target means no scroll.
				if (i == 0) {
					top = compUI;
					i++;
				}

				if (compUI != null) {
					viewer.addCurrentSelection(compUI, false);
				}
			}

			// Scrolls only when the first component is not already in view.
			if (top != null && !viewer.isComponentInView(top)) {
				viewer.scrollComponentToTop(top, true);
			}

		}
	}

	/**
	 * Returns false when there is no context or no current creator.
	 */
	public boolean isComponentMappingEnabled() {
		if (context == null) {
			return false;
		}

		AutoCreator creator = context.getCurrentCreator();

		if (creator == null) {
			return false;
		}

		return creator.isComponentMappingEnabled();
	}

}
