package webtool.test;

import com.ellelia.gui.DefaultBranchingWizardState;
import com.ellelia.gui.ExecutableConfigurationWizardState;
import com.ellelia.gui.ExecutableListConfiguration;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.ToolUserWizardCommand;
import com.ellelia.gui.WizardModelState;
import com.ellelia.property.PropertiesManager;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.wspolicy.WSPolicyBank;
import com.ellelia.wspolicy.WSPolicyManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.encoder.CustomEncoder;
import webtool.security.KeyStoreData;
import webtool.tool.NamedInputUsable;

/**
 * Captures the basic user interface for creating and managing global named objects.
 */
public abstract class GlobalPropertiesManager implements ToolListUser {

  private static final String STR_ADD_ENCODING = WebtoolConstants.get("add.encoding");
  private static final String STR_ADD_ENCODING_DESCRIPTION = WebtoolConstants.get("add.encoding.description");
  protected static final String STR_ADD_GLOBAL = WebtoolConstants.get("add.global");
  private static final String STR_ADD_GLOBAL_DESCRIPTION = WebtoolConstants.get("add.global.description");
  private static final String STR_ADD_GLOBAL_TOOL_DESCRIPTION = WebtoolConstants.get("add.global.tool.description");
  private static final String STR_GLOBAL_TOOLS = WebtoolConstants.get("global.tools");
  protected static final String STR_ADD_INPUT = WebtoolConstants.get("add.input");
  private static final String STR_ADD_INPUT_DESCRIPTION = WebtoolConstants.get("add.input.description");
  protected static final String STR_ADD_KEY_STORE = WebtoolConstants.get("add.key.store");
  private static final String STR_ADD_KEY_STORE_DESCRIPTION = WebtoolConstants.get("add.key.store.description");
  protected static final String STR_ADD_POLICY_BANK = WebtoolConstants.get("add.ws.policy.bank");
  protected static final String STR_ADD_PROPERTY = WebtoolConstants.get("add.property");
  private static final String STR_ADD_PROPERTY_DESCRIPTION = WebtoolConstants.get("add.property.description");
  protected static final String STR_ADD_TOOL = WebtoolConstants.get("add.tool");
  private static final String STR_EXTRACT_FROM_WSDL = WebtoolConstants.get("extract.policy.description.from.wsdl.file");
  private static final String STR_UNTITLED = WebtoolConstants.get("untitled2");


  private static final String NL_ENCODING_ICON = "XSLT";

  protected static final String NL_GLOBAL_ICON = "AddGlobal";

  private static final String NL_INPUT_ICON = "Editor";
  private static final String NL_KEY_STORE_ICON = "keyTemp";
  private static final String NL_PROPERTY_ICON = "AddProperty";
  protected static final String NL_WS_POLICY_ICON = "WSPolicy";


  /**
   * @return Does this object allow the GUI to add data sources?
   */
  public abstract boolean getAllowDataSources();

  /**
   * @return Does this object allow the GUI to add key stores?
   */
  public abstract boolean getAllowKeystores();

  /**
   * @return Does this object allow the GUI to add named references?
   */
  public abstract boolean getAllowNamedReferences();

  /**
   * @return Does this object allow the GUI to add encodings?
   */
  public abstract boolean getAllowEncodings();

  /**
   * @return Does this object allow the GUI to add WS Policy banks?
   */
  public abstract boolean getAllowPolicyBanks();

  /**
   * Gets the Test Suite which holds tests which are created with the created global objects
   * @return Test Suite which holds tests which are created with the created global objects
   */
  public abstract TestSuite getSuite();

  /**
   * Add a created property to the tree(s)
   * @param property Property to add to the tree(s)
   */
  protected abstract void addPropertyToTree(Property property);

  /**
   * Add a created key store to the tree(s)
   * @param keyStore Key store to add to the tree(s)
   */
  protected abstract void addKeyStoreToTree(KeyStoreData keyStore);

  /**
   * Add a created input to the tree(s)
   * @param input Input to add to the tree(s)
   */
  protected abstract void addInputToTree(NamedInputUsable input);

  /**
   * Add a created encoder to the tree(s)
   * @param encoder Encoder to add to the tree(s)
   */
  protected abstract void addEncoderToTree(CustomEncoder encoder);

  /**
   * Add a created WS-Policy Bank to the tree(s)
   * @param policyBank Policy bank to add to the tree(s)
   */
  protected abstract void addPolicyBankToTree(WSPolicyBank policyBank);

  /**
   * Gets the wizard command ("finish" command) to be run after using the Wizard
   * @return Wizard command to be run upon finishing with a wizard
   */
  protected abstract ToolUserWizardCommand getToolWizardCommand();

  /**
   * Creates a wizard gui model for dealing with global named objects
   * @return Added wizard states
   */
  public WizardModelState createState() {
    // The order of the addWizardState calls below sets the order of the choices in the wizard.
    DefaultBranchingWizardState addGlobalState = new DefaultBranchingWizardState(STR_ADD_GLOBAL, STR_ADD_GLOBAL_DESCRIPTION, NL_GLOBAL_ICON);
    // Reports no next step only when this is the current state and its own branches offer nothing
    // further; in every other case it claims a next step.
    DefaultBranchingWizardState propertyState = new DefaultBranchingWizardState(STR_ADD_PROPERTY, STR_ADD_PROPERTY_DESCRIPTION, NL_PROPERTY_ICON) {
      public boolean hasNext() {
        if ((this == wizardModel.getCurrentState()) && !(super.hasNext())) {
          return false;
        } else {
          return true;
        }
      }
    };

    // Each property type appears twice: nested here with full descriptions, and directly under
    // addGlobalState as minimal entries that show only the name.
    propertyState.addWizardStates(getPropertiesStates(false));
    addGlobalState.addWizardState(propertyState);

    addGlobalState.addWizardStates(getPropertiesStates(true));

    if (getAllowKeystores()) {
      TerminalWizardState state = new TerminalWizardState(STR_ADD_KEY_STORE,
          STR_ADD_KEY_STORE_DESCRIPTION, NL_KEY_STORE_ICON) {
        public void execute() {
          doKeyStores();
        }
      };
      addGlobalState.addWizardState(state);
    }

    // Tools and inputs both depend on named references. The tools state is added first, so it is
    // listed before inputs.
    if (getAllowNamedReferences()) {
      addGlobalState.addWizardState(getGlobalToolsState());
    }

    if (getAllowNamedReferences()) {
      TerminalWizardState state = new TerminalWizardState(STR_ADD_INPUT,
          STR_ADD_INPUT_DESCRIPTION, NL_INPUT_ICON) {
        public void execute() {
          doInputs();
        }
      };
      addGlobalState.addWizardState(state);
    }

    if (getAllowEncodings()) {
      TerminalWizardState state = new TerminalWizardState(STR_ADD_ENCODING,
          STR_ADD_ENCODING_DESCRIPTION, NL_ENCODING_ICON) {
        public void execute() {
          doEncodings();
        }
      };
      addGlobalState.addWizardState(state);
    }

    if (getAllowPolicyBanks()) {
      TerminalWizardState state = new TerminalWizardState(STR_ADD_POLICY_BANK,
          STR_EXTRACT_FROM_WSDL, NL_WS_POLICY_ICON) {
        public void execute() {
          doPolicyBank();
        }
      };
      addGlobalState.addWizardState(state);
    }

    return addGlobalState;
  }

  /**
   * Creates a simpler wizard model for the created property only
   * @return Added wizard state
   */
  public WizardModelState createSimpleState() {
    DefaultBranchingWizardState propertyState = new DefaultBranchingWizardState(STR_ADD_PROPERTY, STR_ADD_PROPERTY_DESCRIPTION, NL_PROPERTY_ICON);

    propertyState.addWizardStates(getPropertiesStates(false));

    return propertyState;
  }

  /**
   * Gets the terminal wizard states for configuring a property
   * @return Terminal wizard states for configuring a property
   */
  private Vector getPropertiesStates(final boolean useSmallIcons) {
    // Returns an empty vector when no PropertiesManager feature is registered or when it offers no
    // property types.
    Vector ret = new Vector();
    Collection types = null;
    PropertiesManager manager = (PropertiesManager)AppFeatureProvider.getAppFeature(PropertiesManager.class);
    if (manager != null) {
      types = manager.getAvailablePropertyTypes();
    }
    if (types != null && types.size() > 0) {
      Iterator itr = types.iterator();
      while (itr.hasNext()) {
        // Declared final so each anonymous state captures its own type rather than the last one
        // iterated.
        final PropertyType type = (PropertyType) itr.next();
        TerminalWizardState state = new TerminalWizardState(type.getTypeName(),
            type.getDescription(), NL_PROPERTY_ICON) {
          public void execute() {
            doProperties(type);
          }

          public boolean isMinimal() {
            return useSmallIcons;
          }

          public String getDescription() {
            // Minimal entries repeat the name in place of the type's description.
            return (useSmallIcons ? getName() : super.getDescription());
          }

        };
        ret.add(state);
      }
      return ret;
    }
    return ret;
  }

  /**
   * Performs actions to add a key store
   */
  protected void doKeyStores() {
    // When there is no suite, nothing is created. Otherwise the key store is registered with the
    // suite before it is shown in the tree.
    TestSuite suite = getSuite();
    if (suite != null) {
      KeyStoreData keyStoreData = new KeyStoreData(STR_UNTITLED);
      suite.addKeyStoreData(keyStoreData);
      addKeyStoreToTree(keyStoreData);
    }
  }

  /**
   * Performs actions to add a named input
   */
  protected void doInputs() {
    // When there is no suite, nothing is created. Otherwise the input is added to the suite, then
    // to the tree.
    TestSuite suite = getSuite();
    if (suite != null) {
      NamedInputUsable input = new NamedInputUsable();
      suite.addInput(input);
      addInputToTree(input);
    }
  }

  /**
   * Performs actions to add an encoding
   */
  protected void doEncodings() {
    TestSuite suite = getSuite();
    if (suite != null) {
      // When there is no suite, nothing is created. The encoder gets the suite as its parent
      // branch before it is shown in the tree.
      CustomEncoder custEnc = new CustomEncoder(STR_UNTITLED);

      custEnc.setParentBranch(suite);

      addEncoderToTree(custEnc);
    }
  }

  /**
   * Performs actions to create and add a new WS-Policy Bank
   */
  protected void doPolicyBank() {
    WSPolicyManager manager = (WSPolicyManager)AppFeatureProvider.getAppFeature(WSPolicyManager.class);
    WSPolicyBank registry = manager.createWSPolicyBank();
    doPolicyBank(registry);
  }

  /**
   * Performs actions to add a WS-Policy Bank
   */
  protected void doPolicyBank(WSPolicyBank policyBank) {
    TestSuite suite = getSuite();
    if (suite != null) {
      // Policy banks belong to the top-level suite, not to the current one. If there is no top
      // suite, nothing happens. A bank already present is neither added again nor shown in the
      // tree a second time.
      TestSuite topSuite = suite.getTopTestSuite();
      if (topSuite != null && !topSuite.containsPolicyBank(policyBank)) {
        topSuite.addPolicyBanks(policyBank);
        addPolicyBankToTree(policyBank);
      }
    }
  }

  /**
   * Performs actions to add a property
   * @param type Type of property to add
   */
  private void doProperties(PropertyType type) {
    // When there is no suite, no property is created. Otherwise the property is added to the
    // suite, then to the tree.
    TestSuite suite = getSuite();
    if (suite != null) {
      Property property = type.createNewProperty();
      suite.addProperty(property);
      addPropertyToTree(property);
    }
  }

  /**
   * Make a wizard state which allows addition of global tools.
   * @return Generated wizard state
   */
  protected WizardModelState getGlobalToolsState() {
    ExecutableListConfiguration tools = new ExecutableListConfiguration(STR_GLOBAL_TOOLS);
    // This object is passed as the ToolListUser, together with the finish command from
    // getToolWizardCommand, when filling the tool list.
    TestTreeUtil.addAvailableTools(TestTreeUtil.getTestToolDescriptors(), this, tools, STR_GLOBAL_TOOLS, getToolWizardCommand());
    Vector toolVector = new Vector();
    toolVector.add(tools);
    ExecutableConfigurationWizardState toolState = new ExecutableConfigurationWizardState(STR_ADD_TOOL, STR_ADD_GLOBAL_TOOL_DESCRIPTION, toolVector);
    toolState.setIconName("AddTest");
    return toolState;
  }
}
