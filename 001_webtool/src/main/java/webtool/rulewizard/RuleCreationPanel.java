/*
 * Builds a three-tab editor for a new rule: a rule tab with a dictionary combo, two creation-mode
 * radio buttons and a creation area, a properties tab holding a TargetPane, and a description tab
 * holding a PropertyPane. Choosing a dictionary or a mode swaps the creation area between a node
 * tree pane and an auto-create template panel, each cached per dictionary name and built on first
 * use. Tree selection changes, template updates and mode switches all call the wizard's
 * checkReady, which can then ask isReady whether enough input exists. The last focused control is
 * tracked in one field and given focus again whenever the rule tab is shown.
 */
package webtool.rulewizard;

import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.NextFocusProvider;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.gui.NewFileWizard;

import wizard.autocreate.AutoCreationContext;
import wizard.autocreate.UpdateListener;
import wizard.node.NodeDictionary;
import wizard.node.gui.AnyNodeTree;
import wizard.rule.Rule;
import wizard.rule.RuleMetaData;
import wizard.rule.WizardLicense;
import wizard.rule.gui.DictionaryPopupListener;
import wizard.rule.gui.PropertyPane;
import wizard.rule.gui.TargetPane;

/**
 * Tabbed panel for creating a rule from a dictionary.
 */
class RuleCreationPanel extends JTabbedPane {

  private static final String STR_DICTIONARY =       WebtoolConstants.get("dictionary");
  private static final String STR_RULE_CREATION =       WebtoolConstants.get("rule.creation");
  private static final String STR_BY_NODE =          WebtoolConstants.get("by.node");
  private static final String STR_AUTO_CREATE =      WebtoolConstants.get("auto.create");
  private static final String STR_NODE_SELECTIONS =  WebtoolConstants.get("node.selections");
  private static final String STR_PROPERTIES = WebtoolConstants.get( "properties2");
  private static final String STR_RULE = WebtoolConstants.get( "rule");
  private static final String STR_DESCRIPTION = WebtoolConstants.get( "description2");

  
  /**
   * Caches keyed by dictionary name: nodePanels holds NodeTreePane instances and templates holds
   * AutoCreateTextPanelEx instances, so switching back to a dictionary reuses its earlier panel
   * and selection or text.
   */
  Hashtable nodePanels = new Hashtable();
  Hashtable templates = new Hashtable();

  EngineComboBox dictionaryCombo;
  NodeDictionary previousDictionary;

  NewFileWizard wizard;
  /**
   * The template currently shown or last shown; null until auto-create mode succeeds for a
   * dictionary that supports it.
   */
  AutoCreateTextPanelEx template;
  NodeTreePane nodePane;

  JRadioButton byNodeButton;
  JRadioButton autoCreateButton;
  JPanel currentCreationPanel;
  JPanel rulePanel;

  TargetPane targetPanel;
  PropertyPane infoPanel;
  


  Rule rule;
  /**
   * Supplies the combo's entries and whether auto-create starts selected.
   */
  RuleWizardPlugIn rwPlug;


  /**
   * One shared instance so it can be detached from the old template and attached to the new one on
   * every switch, keeping only the current template wired to checkReady.
   */
  UpdateListener templateListener = new UpdateListener() {
    public void update() {
      wizard.checkReady();
    }
  };

  /**
   * Shared for the same reason as templateListener: only the current tree carries it, moved by
   * setNodeTreeWindow.
   */
  TreeSelectionListener nodeTreeListener = new TreeSelectionListener() {
    public void valueChanged(TreeSelectionEvent e) {
      wizard.checkReady();
    }
  };

  
  /**
   * Set by focus listeners on the combo, both radio buttons, each node tree and each template;
   * setFocus reads it.
   */
  private JComponent currentFocusComponent;

  
  RuleCreationPanel (final NewFileWizard w, RuleWizardPlugIn plug, 
  		String ruleID, String header, String author, String severity) {
    rwPlug = plug;
    rulePanel = new JPanel(new GridBagLayout());
    // Showing the rule tab again, for example after visiting the properties tab, gives focus back
    // to the control used last.
    rulePanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(final ComponentEvent e) {
				setFocus();
			}
    	
    });

    wizard = w;
    GridBagLayout bag = (GridBagLayout)rulePanel.getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.insets = new Insets(4, 4, 4, 4);
    c.gridheight = 1;

    JLabel language = new JLabel(STR_DICTIONARY);
    bag.setConstraints(language, c);
    rulePanel.add(language);
    
    dictionaryCombo = EngineComboBox.create(rwPlug, false);
    // Read once here and reused for every PropertyPane this constructor and its combo listener
    // build.
    final boolean isReadOnly = WizardLicense.isReadOnly();
    infoPanel = new PropertyPane("", isReadOnly);
		
    // With no dictionary selected, targetPanel is left null at this point.
    if(getDictionary()!=null) {
      targetPanel = createTargetPanel(ruleID, header, author, severity);
    }

    c.gridx++;
    bag.setConstraints(dictionaryCombo, c);
    // Focusing the combo records it and resets the template's remembered inner focus, so the
    // template does not keep stale focus from before.
    dictionaryCombo.addFocusListener(new FocusAdapter() {
      public void focusGained(final FocusEvent e) {
        currentFocusComponent = dictionaryCombo;
        if (template != null) {
          template.resetFocusComponent();
        }
      }
    });
    rulePanel.add(dictionaryCombo);

    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 2;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;

    // The radio buttons sit on row 1 spanning both columns, under the label and combo.
    JPanel buttonPanel = createButtonPanel();
    bag.setConstraints(buttonPanel, c);
    DisableableTitledBorder buttonBorder = new DisableableTitledBorder(STR_RULE_CREATION);
    buttonPanel.setBorder(buttonBorder);

    rulePanel.add(buttonPanel);

    // The creation area takes all spare space (weights 1.0, fill BOTH), so the tree or template
    // grows with the window.
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 2;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridheight = 6;
    c.fill = GridBagConstraints.BOTH;

    currentCreationPanel = new JPanel();
    bag.setConstraints(currentCreationPanel, c);

    // Must run after createButtonPanel, because setDictionaryControls reads and changes
    // byNodeButton and autoCreateButton.
    if (getDictionary() != null ) {
      setDictionaryControls(getDictionary());
    }
      
    rulePanel.add(currentCreationPanel);  

    // A dictionary change swaps the creation area, then rebuilds the properties and description
    // tabs so they reflect the new dictionary.
    dictionaryCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(final ItemEvent e) {
        setDictionaryControls(dictionaryCombo.getDictionary());
        // The old tabs are removed and new ones are appended, which keeps the order rule,
        // properties, description; any text in the previous description pane is discarded.
        remove(targetPanel);
        remove(infoPanel);				        	
        if(getDictionary()!=null){
          targetPanel = createTargetPanel(ruleID, header, author, severity);		       	
        }	
        infoPanel = new PropertyPane("", isReadOnly);
        addTab(STR_PROPERTIES, targetPanel);
        addTab(STR_DESCRIPTION, infoPanel);
    wizard.checkReady();
      }
    });
    

		// The tab order fixed here is the same order the combo listener restores.
		addTab(STR_RULE, rulePanel);
		addTab(STR_PROPERTIES, targetPanel);
		addTab(STR_DESCRIPTION, infoPanel);
  }

  /**
   * Focus order: last recorded component, else the current template, else the dictionary combo.
   */
  private void setFocus(){
    if (currentFocusComponent != null) {
      currentFocusComponent.grabFocus();
    } else if (template != null) {
      template.grabFocus();
    } else {
      dictionaryCombo.grabFocus();
    }
  }

	/**
	 * Packs the four metadata strings into a fresh RuleMetaData and pairs it with whichever
	 * dictionary the combo holds now.
	 */
	TargetPane createTargetPanel(final String ruleID, final String header,
			final String author, final String severity) {
		RuleMetaData ruleData = new RuleMetaData();
		ruleData.setId(ruleID);
		ruleData.setHeader(header);
		ruleData.setAuthor(author);
		ruleData.setSeverity(severity);
		return new TargetPane(ruleData, dictionaryCombo.getDictionary(), WizardLicense.isReadOnly());
	}


  /**
   * Exactly one button starts selected, chosen by the plug-in's auto-create default; the
   * ButtonGroup then keeps the two mutually exclusive.
   */
  JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    ButtonGroup group = new ButtonGroup();

    GridBagLayout bag = new GridBagLayout();
    buttonPanel.setLayout(bag);
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;

    byNodeButton = new JRadioButton(STR_BY_NODE);
    if ( ! rwPlug.getAutoCreateByDefault()) {

      byNodeButton.setSelected(true);
    }
    // Kept in a variable so both Enter handlers can call it directly, not only a mouse click.
    final ActionListener byNodeListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {

        setNodeTreeWindow();
        wizard.checkReady();
      }
    };
    byNodeButton.addActionListener(byNodeListener);
    byNodeButton.addFocusListener(new FocusAdapter() {
      public void focusGained(final FocusEvent e) {
        currentFocusComponent = byNodeButton;
      }
    });
    // Enter on the focused radio button toggles between the two creation modes.
    final ActionListener toggleByNodeListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Switches to auto-create only when it is enabled; for a dictionary without auto-creation
        // the button is disabled, so Enter falls to the else branch, keeps by-node and refreshes
        // the tree.
        if (byNodeButton.isSelected() && autoCreateButton.isEnabled()) {
          autoCreateButton.setSelected(true);
          setAutoCreateWindow();
          wizard.checkReady();
          // When setAutoCreateWindow set a template, focus returns to its first field.
          if (template != null) {
            template.resetFocusComponent();
            currentFocusComponent = template;
          }
        } else {
          byNodeButton.setSelected(true);
          byNodeListener.actionPerformed(e);
        }
      }
    };
    // Modifier 0 means plain Enter; WHEN_FOCUSED limits it to the moment this button owns focus.
    KeyStroke byNodeToggleKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    byNodeButton.registerKeyboardAction(toggleByNodeListener, byNodeToggleKey, JComponent.WHEN_FOCUSED);

    bag.setConstraints(byNodeButton, c);
    buttonPanel.add(byNodeButton);

    c.gridx++;
    autoCreateButton = new JRadioButton(STR_AUTO_CREATE);
    if (rwPlug.getAutoCreateByDefault()) {
      autoCreateButton.setSelected(true);
    }
    final ActionListener autoCreateListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        setAutoCreateWindow();
        wizard.checkReady();
        if (template != null) {
          template.resetFocusComponent();
          currentFocusComponent = template;
        }
      }
    };
    autoCreateButton.addActionListener(autoCreateListener);
    final ActionListener toggleAutoCreateListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Mirror of the by-node toggle: from auto-create it moves to by-node if that is enabled,
        // otherwise it re-selects auto-create and rebuilds its panel.
        if (autoCreateButton.isSelected()
            && byNodeButton.isEnabled()) {
          byNodeButton.setSelected(true);
          byNodeListener.actionPerformed(e);
        } else {
          autoCreateButton.setSelected(true);
          autoCreateListener.actionPerformed(e);
        }
      }
    };
    KeyStroke autocreateToggle = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    autoCreateButton.registerKeyboardAction(toggleAutoCreateListener, autocreateToggle, JComponent.WHEN_FOCUSED);

    bag.setConstraints(autoCreateButton, c);
    autoCreateButton.addFocusListener(new FocusAdapter() {
      public void focusGained(final FocusEvent e) {
        currentFocusComponent = autoCreateButton;
      }
    });
    buttonPanel.add(autoCreateButton);

    // Grouping happens after both buttons exist and their initial selection is set.
    group.add(byNodeButton);
    group.add(autoCreateButton);

    return buttonPanel;
  }

  /**
   * Builds a template from the dictionary's auto-creation context and caches it under the
   * dictionary name; with no dictionary nothing is built and template stays as it was.
   */
  void createAutoCreateWindow() {
    final NodeDictionary dictionary = getDictionary();

    if (dictionary != null) {
      final AutoCreationContext context = dictionary.createAutoCreationContext();

      template = new AutoCreateTextPanelEx(context);
      templates.put(getDictionaryName(), template);
    }
  }

  /**
   * Detaches the update listener from the outgoing template, fetches or builds the one for the
   * current dictionary, then makes it the only child of the creation area.
   */
  void setAutoCreateWindow() {
    if (template != null) {
      template.removeUpdateListener(templateListener);
    }
    // Set to the cached entry, possibly null, before any creation, so a failed creation leaves
    // template null and the method returns early.
    template = (AutoCreateTextPanelEx)templates.get(getDictionaryName());
    if (template == null) {
      createAutoCreateWindow();
      if (template == null) {
        return;
      }
      // Registered only when a template is first built, so cached templates never collect
      // duplicate focus listeners.
      template.addFocusListener(new FocusAdapter() {
        public void focusGained(final FocusEvent e) {
          if (template.getCurrentFocusComponent() != null) {
            currentFocusComponent = template.getCurrentFocusComponent();
          }
        }
      });
    }
    NextFocusProvider nfp = new NewFileWizardFocus(wizard);
    template.setNextFocusProvider(nfp);
    // Paired with the removal at the top, so each template holds templateListener only while
    // shown.
    template.addUpdateListener(templateListener);

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    // Clearing first keeps the creation area to exactly one child, the template or the tree pane.
    currentCreationPanel.removeAll();
    currentCreationPanel.setLayout(bag);
    bag.setConstraints(template, c);
    currentCreationPanel.add(template);
    // The children changed after layout, so layout is redone and the area repainted to show the
    // new panel at once.
    template.invalidate();
    template.revalidate();
    currentCreationPanel.revalidate();
    currentCreationPanel.repaint();
  }

  void createNodeTreeWindow() {
    DisableableTitledBorder border = new DisableableTitledBorder(STR_NODE_SELECTIONS);
    final boolean showAllNodes = false;
    // showAllNodes is false here; a null tree leaves nodePane unset and setNodeTreeWindow returns
    // without touching the creation area.
    final ActiveTree nodeTree = AnyNodeTree.create(getDictionary(), showAllNodes);
    if (nodeTree != null){
      nodeTree.addPopupListener(new DictionaryPopupListener(getDictionary(), nodeTree, wizard, true, true, false));
      // This listener stays on the tree for good; while the tree is current nodeTreeListener is
      // also attached, so one selection change calls checkReady twice.
      nodeTree.addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(final TreeSelectionEvent e) {
          wizard.checkReady();
        }
      });
      final JComponent copiedNodeTree = nodeTree;
      nodeTree.addFocusListener(new FocusAdapter() {
        public void focusGained(final FocusEvent e) {
          currentFocusComponent = copiedNodeTree;
        }
      });
      nodePane = new NodeTreePane(nodeTree);
      nodePane.setBorder(border);
      nodeTree.setBorder(new EtchedBorder());
      // Cached under the dictionary name so later visits reuse the tree and keep its selection.
      nodePanels.put(getDictionaryName(), nodePane);
    }
  }
  /**
   * Moves nodeTreeListener from the previous tree to the current dictionary's tree, building that
   * tree on first use, and shows its pane in the creation area.
   */
  void setNodeTreeWindow() {
    ActiveTree nodeTree = null;
    if (nodePane != null) {
      nodeTree = nodePane.getActiveTree();
    }
    if (nodeTree != null){
      nodeTree.removeTreeSelectionListener(nodeTreeListener);
    }

    // nodePane is overwritten with the cached entry, possibly null, so a failed creation below
    // leaves it null and getSelectionPaths returns null.
    nodePane = (NodeTreePane)nodePanels.get(getDictionaryName());
    if (nodePane == null) {
      createNodeTreeWindow();
      if (nodePane == null) {
        return;
      }
    }
    nodeTree = nodePane.getActiveTree();
    nodeTree.addTreeSelectionListener(nodeTreeListener);

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    currentCreationPanel.removeAll();
    currentCreationPanel.setLayout(bag);
    bag.setConstraints(nodePane, c);
    currentCreationPanel.add(nodePane);
    nodePane.invalidate();
    nodePane.revalidate();
    currentCreationPanel.revalidate();
    currentCreationPanel.repaint();
  }

  /**
   * A null dictionary changes nothing; otherwise auto-create is enabled only if the dictionary
   * supports it, and the mode shown follows the buttons.
   */
  void setDictionaryControls(final NodeDictionary dictionary) {
    if (dictionary != null) {
      autoCreateButton.setEnabled(dictionary.supportsAutoCreation());
      if (byNodeButton.isSelected()) {
        setNodeTreeWindow();
      } else if (dictionary.supportsAutoCreation()) {
        setAutoCreateWindow();
        if (template != null) {
          template.setEnabled(true);
        }
      } else {
        // Example: auto-create was selected but the new dictionary lacks auto-creation, so by-node
        // is forced and its tree shown.
        byNodeButton.setSelected(true);
        setNodeTreeWindow();
      }
    }
  }

  /**
   * Returns whether enough input has been given to create the rule:
   * selected nodes, or a non-blank auto-create template.
   */
  boolean isReady() {
    // By-node mode needs at least one selected path. In auto-create mode only a non-null,
    // all-blank text blocks readiness: "  " trims to "" and gives false, while a null template or
    // null text gives true.
    if (byNodeButton.isSelected()) {
      // check selection paths
      if (getSelectionPaths() == null || getSelectionPaths().length == 0) {
        return false;
      }
    } else {
      if (template != null) {
        // check template
        final String text = template.getText();
        if (text != null) {
          if (text.trim().equals("")) {
            return false;
          }
        }
      }
    }
    return true;
  }

  EngineComboBox getCombo() {
    return dictionaryCombo;
  }

  /**
   * Is the engine combo box empty?
   */
  boolean isEmpty() {
    return dictionaryCombo.isEmpty();
  }

  /**
   * returns the dictionary for  the selected engine.
   */
  public NodeDictionary getDictionary() {
    return dictionaryCombo.getDictionary();
  }

  /**
   * returns the dictionary name.
   */
  public String getDictionaryName() {
    // The empty string doubles as the cache key when no dictionary is selected.
    final NodeDictionary nd = getDictionary();
    if (nd != null) {
      return nd.getName();
    } else {
      return "";
    }
  }

  /**
   * true if creating a rule by selected nodes.
   */
  public boolean createByNode() {
    return byNodeButton.isSelected();
  }

  /**
   * selected nodes.
   */
  public TreePath[] getSelectionPaths() {
    // Null when no tree pane has been built or its tree is missing, which isReady treats as no
    // selection.
    ActiveTree nodeTree = null;
    if (nodePane != null) {
      nodeTree = nodePane.getActiveTree();
    }
    if (nodeTree != null) {
      return nodeTree.getSelectionPaths();
    } else {
      return null;
    }
  }


  /**
   * Pushes an existing rule's values into whichever of the two panes currently exists; the
   * description pane gets the extra flag true.
   */
  public void setValues(Rule rule2) {
    
    if(targetPanel!=null) {
      targetPanel.setValues(rule2);
    }
    if(infoPanel!=null){
      infoPanel.setValues(rule2, true);
    }
  }

  /**
   * returns the template panel.
   */
  public AutoCreateTextPanelEx getTemplate() {
    return template;
  }
}
