package com.ellelia.tool;

import com.ellelia.file.ClassDescriptor;
import com.ellelia.tool.wizard.ToolConfigurationWizardBasedExecutor;
import com.ellelia.util.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * This class describes a tool for instantiation.
 */
public class ToolDescriptor extends ClassDescriptor {
  /**
   * Name of the optional hook that canAccept looks up on the described class. The hook must be a
   * public static method taking one ToolUsable and returning a Boolean.
   */
  private static final String NL_CAN_ACCEPT = "canAccept"; //$NON-NLS-1$

  /**
   * A static value indicating that a tool does not need to be added to to
   * the toolbar.
   */
  public static final int TOOLBAR_NONE = 0;

  /**
   * A static value indicating that a tool should be added to the toolbar and
   * only one instance of the tool should appear in the toolbar.
   */
  public static final int TOOLBAR_SINGLE = 1;

  /**
   * A static value indicating that a tool should be added to the toolbar and
   * multiple instances of the tool may be added to the toolbar.
   */
  public static final int TOOLBAR_MULTIPLE = 2;

  private boolean defaultToolBar;

  private int toolBarConstraints;

  private ToolVisibility showInToolList;

  private ToolVisibility showInOutputList;

  private List<String> featureSet;

  private ToolConfigurationWizardBasedExecutor toolConfiguration;

  private boolean isCustomTool;

  private String detailedDescription;

  /**
   * Constructs a descriptor for a tool which should show in tool list and in output list.
   *
   * @param description short human readable description.
   * @param theClass class of tool
   * @param toolBarConstraints toolbar constraints
   * @param defaultToolBar whether it is a dafault toolbar
   * @param toolConfiguration tool configuration
   *
   * @see #TOOLBAR_NONE
   * @see #TOOLBAR_SINGLE
   * @see #TOOLBAR_MULTIPLE
   *
   */
  public ToolDescriptor(String description,
                        Class<?> theClass,
                        int toolBarConstraints,
                        boolean defaultToolBar,
                        ToolConfigurationWizardBasedExecutor toolConfiguration) {
    // Defaults: visible in both the tool list and the output list, with a null feature set.
    this(description, theClass, toolBarConstraints, defaultToolBar, toolConfiguration, ToolVisibility.ALL, ToolVisibility.ALL, null);
  }

  /**
   * Constructs a descriptor for a tool
   *
   * @param description short human readable description.
   * @param theClass class of tool
   * @param toolBarConstraints toolbar constraints
   * @param defaultToolBar whether it is a dafault toolbar
   * @param toolConfiguration tool configuration
   * @param showInToolList whether the tool should appear in the tool list
   * @param showInOutputList whether the tool should appear in output list
   * @param featureSet feature set needed to view the tool from tool list
   *
   * @see #TOOLBAR_NONE
   * @see #TOOLBAR_SINGLE
   * @see #TOOLBAR_MULTIPLE
   *
   */
  public ToolDescriptor(String description, Class<?> theClass, int toolBarConstraints,
                        boolean defaultToolBar,
                        ToolConfigurationWizardBasedExecutor toolConfiguration,
                        ToolVisibility showInToolList, ToolVisibility showInOutputList, List<String> featureSet) {
      // Defaults: not a custom tool and no detailed description.
      this(description, theClass, toolBarConstraints, defaultToolBar, toolConfiguration, showInToolList, showInOutputList, featureSet, false, null);
  }

  /**
   * Constructs a descriptor for a tool
   *
   * @param description short human-readable description.
   * @param theClass class of tool
   * @param toolBarConstraints toolbar constraints
   * @param defaultToolBar whether it is a dafault toolbar
   * @param toolConfiguration tool configuration
   * @param showInToolList whether the tool should appear in the tool list
   * @param showInOutputList whether the tool should appear in output list
   * @param featureSet feature set needed to view the tool from tool list
   * @param isCustomTool whether this is a custom tool or not
   * @param detailedDescription text description of operation
   *
   * @see #TOOLBAR_NONE
   * @see #TOOLBAR_SINGLE
   * @see #TOOLBAR_MULTIPLE
   *
   */
  public ToolDescriptor(String description, Class<?> theClass, int toolBarConstraints,
        boolean defaultToolBar, ToolConfigurationWizardBasedExecutor toolConfiguration,
        ToolVisibility showInToolList, ToolVisibility showInOutputList, List<String> featureSet, boolean isCustomTool, String detailedDescription) {
      // Arguments are stored as given. toolBarConstraints is not checked against the TOOLBAR_*
      // values, and the featureSet list is kept by reference, not copied.
      super(description, theClass);
      this.toolBarConstraints = toolBarConstraints;
      this.defaultToolBar = defaultToolBar;
      this.showInToolList = showInToolList;
      this.showInOutputList = showInOutputList;
      this.featureSet = featureSet;
      this.toolConfiguration = toolConfiguration;
      this.isCustomTool = isCustomTool;
      this.detailedDescription = detailedDescription;
  }

  /**
   * Returns how this tool should be represented in the toolbar.
   *
   * @return a value indicating how the tool should be represented in the
   *         toolbar.
   * @see #TOOLBAR_NONE
   * @see #TOOLBAR_SINGLE
   * @see #TOOLBAR_MULTIPLE
   */
  public int getToolBarConstraints() {
    return toolBarConstraints;
  }

  /**
   * Returns if this tool should be default in toolbar.
   *
   * @return true if tool should be default, else false.
   */
  public boolean isDefaultToolBar() {
      return defaultToolBar;
   }

  /**
   * Returns the visibility of this tool in the tool list.
   *
   * @return the visibility of this tool in the tool list.
   */
  public ToolVisibility getShowInToolList() {
      return showInToolList;
  }

  /**
   * Returns the visibility of this tool in the output list.
   *
   * @return the visibility of this tool in the output list.
   */
  public ToolVisibility getShowInOutputList() {
      return showInOutputList;
  }

  /**
   * Creates an instance of this tool.
   *
   * @return a newly created tool.
   */
  public Tool createTool() {
    // The cast throws ClassCastException if the described class does not implement Tool.
    Tool returnValue = (Tool) createObject();
    return returnValue;
  }

  /**
   * Returns the tool configuration.
   *
   * @return tool configuration
   */
  public ToolConfigurationWizardBasedExecutor getToolConfiguration() {
    return toolConfiguration;
   }

  /**
   * Determines whether this tool can or should accept the input based on the input type and class.
   */
  public boolean canAccept(ToolUsable usable) {
      Class<?> cl = getDescribedClass();
      try {
          // getMethod finds only public methods, inherited ones included, whose single parameter
          // type is exactly ToolUsable. A hook declared with a subtype or supertype parameter is
          // not found.
          Method method = cl.getMethod(NL_CAN_ACCEPT, new Class[] { ToolUsable.class });
          if (method == null) {
              return true;
          }
          // The null receiver means the hook must be static. An instance method would make invoke
          // throw a NullPointerException, which is not caught here.
          Object obj = method.invoke(null, new Object[] {usable});
          // A result that is not a Boolean is logged and treated as acceptance.
          if (!(obj instanceof Boolean)) {
              AppLogger.firewall("Unexpected return type: " + (obj == null ? "null" : obj.getClass().getName())); //$NON-NLS-1$ //$NON-NLS-2$
              return true;
          }
          return ((Boolean) obj).booleanValue();
      } catch (NoSuchMethodException e) {
          return true;
      } catch (IllegalAccessException e) {
        // Access failures are logged and treated as acceptance.
        AppLogger.logException(e);
        return true;
    } catch (InvocationTargetException e) {
        // Exceptions thrown by the hook itself are logged, and the input is still accepted.
        AppLogger.logException(e);
        return true;
    }
  }

  /**
   * Returns a list of features which are needed to view the tool.
   *
   * @return a list of features needed by this tool.
   */
    public List<String> getFeatureSet() {
        // This is null for descriptors built with the five-argument constructor.
        return featureSet;
    }

    /**
     * Returns the extended description.
     *
     * @return extended description
     */
    public String getDetailedDescription() {
        return detailedDescription;
    }

    /**
     *
     * @return <code>true</code> if this is a custom tool
     */
    public boolean isCustomTool() {
        return isCustomTool;
    }
}
