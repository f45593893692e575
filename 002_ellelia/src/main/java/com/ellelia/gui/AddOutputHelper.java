package com.ellelia.gui;

import com.ellelia.gui.output.OutputProviderConfiguration;
import com.ellelia.tool.AggregateOutputProvider;
import com.ellelia.tool.AggregateOutputProviderProvider;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.NamedOutputProviderProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolVisibility;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;
import com.ellelia.tool.wizard.ToolConfigurationWizardBasedExecutor;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.NamedObjectWrapper;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Retrieve add output menu items.
 */
public abstract class AddOutputHelper
{
  /**
   * Creates a helper object for filling the tool chain add output menu.
   *
   * @param userObject the object on which output properties are being specified.
   */
  public AddOutputHelper (Object userObject)
  {
    _userObject = userObject;
  }

  /**
   * Returns an array of applyable configurations that should be added to the
   * output menu
   *
   * @return Vector ApplyableConfigurations to add to the output menu.
   */
  public Vector<ApplyableConfiguration> getOutputProviderConfigurations ()
  {
    // Never returns null. A NamedObjectReference user object, or one that is neither an output
    // provider nor an OutputProviderProvider, yields an empty vector.
    Vector<ApplyableConfiguration> ret = new Vector<>();
    // References never get an add-output menu of their own.
    if (!(_userObject instanceof NamedObjectReference)) {
      // A user object that resolves directly to one output provider takes priority over all the
      // OutputProviderProvider branches below.
      OutputProvider outputProvider = UAddOutputHelper.getOutputProvider(_userObject);
      if (outputProvider != null) {
        String name = UAddOutputHelper.getOutputMenuName(outputProvider);
        // With a menu name the label is the compound form; with an empty or null name it falls
        // back to the plain add-output label.
        String label = StringUtil.hasContent(name) ? GuiConstants.get("add.output.compound", new Object[] { name }) : GuiConstants.get("add.output");
        ExecutableListConfiguration toolList = new ExecutableListConfiguration(label);
        setupOutputConfigurations(outputProvider, toolList);
        // This list is added even when it ended up empty, unlike the per-provider lists below,
        // which are added only when they gained a new-output entry.
        ret.add(toolList);
      } else {
        if (_userObject instanceof OutputProviderProvider) {
          if (_userObject instanceof AggregateOutputProvider) {
            setupOutputConfigurations((AggregateOutputProvider) _userObject, ret);
          } else if (_userObject instanceof AggregateOutputProviderProvider && ((AggregateOutputProviderProvider) _userObject).getAggregateOutputProvider() != null) {
            AggregateOutputProvider aop = ((AggregateOutputProviderProvider) _userObject).getAggregateOutputProvider();
            setupOutputConfigurations(aop, ret);
          } else if (_userObject instanceof NamedObjectWrapper && ((NamedObjectWrapper) _userObject).getNamedObject() instanceof AggregateOutputProvider) {
            NamedObject object = ((NamedObjectWrapper) _userObject).getNamedObject();
            setupOutputConfigurations((AggregateOutputProvider) object, ret);
          } else if (UAddOutputHelper.getAddOutputWizardModelProvider(_userObject) == null) {
            Iterator<OutputProvider> outProvs = ((OutputProviderProvider) _userObject).getOutputProviders();
            while (outProvs.hasNext()) {
              OutputProvider curOutProv = outProvs.next();
              // Providers that are not NamedOutputProvider are skipped, since the list label comes
              // from the provider name.
              if (curOutProv instanceof NamedOutputProvider) {
                String outputMenuName = ((NamedOutputProvider) curOutProv).getOutputProviderName();
                ExecutableListConfiguration toolList = new ExecutableListConfiguration(outputMenuName);
                // The result reports only new-output entries, so a list holding only references to
                // existing objects is dropped.
                if (setupOutputConfigurations(curOutProv, toolList)) {
                  ret.add(toolList);
                }
              }
            }
          } else {
            AddOutputWizardModelProvider provider = UAddOutputHelper.getAddOutputWizardModelProvider(_userObject);
            NamedOutputProvider browserContent = provider.getWizardAddOutputProvider();
            ExecutableListConfiguration toolList = new ExecutableListConfiguration(browserContent.getOutputProviderName());
            if (setupOutputConfigurations(browserContent, toolList)) {
              ret.add(toolList);
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Fills an ExecutableToolConfiguration with persistent object names and makes
   * it add legal references to these objects.
   *
   * @param outputProvider the object, such as EtestConfiguration or ServerSimulation,
   * which will be assigned the output.
   * @param toolList a list to fill with configurations that reference
   * namedObjects contained in the checker so they can be added to the list.
   * @return boolean true if OutputOptionsConfigurations were added to the
   * ExecutableToolConfiguration.
   */
  public boolean setupOutputConfigurations (OutputProvider outputProvider,
                                            ExecutableListConfiguration toolList)
  {
    // Becomes true only when at least one new-output entry is added; entries referencing existing
    // named objects never change the result.
    boolean ret = false;
    // We don't want to configure output for Named Object References
    if (outputProvider instanceof NamedObjectReference) {
      // A reference gets neither new-output nor existing-object entries.
      return ret;
    }

    ExecutableToolConfiguration tool = null;
    // The candidate types come from the provider, filtered against this helper's getOutputs().
    Iterator<?> possibleOutputs = outputProvider.getPossibleOutputs(getOutputs());
    while (possibleOutputs.hasNext()) {
      Object outputType = possibleOutputs.next();
      // Output types that are not ToolDescriptors are always shown.
      ToolVisibility visibility = ToolVisibility.ALL;
      // if output type is a ToolDescriptor we would like to show output in configuration only
      // when it has been explicitly declared that it can be visible in output list
      if (outputType instanceof ToolDescriptor) {
        ToolDescriptor descriptor = (ToolDescriptor) outputType;
        visibility = descriptor.getShowInOutputList();
      }
      // An entry is created only if all three gates pass. Because of short-circuiting, isLicensed
      // is checked before matchesFeatureSet.
      if (isLicensed(outputType) && matchesFeatureSet(outputType) && (visibility != ToolVisibility.NO)) {
        // The type's toString() doubles as the entry name. The wizard executor is null for
        // anything other than a ToolDescriptor.
        tool = new ExecutableToolConfiguration(outputType.toString(), getToolConfigurationProvider(outputType));
        String toolDescriptionKey = null;
        if (outputType instanceof ToolDescriptor) {
          // Spaces become dots and the text is lower-cased, so "Foo Bar" gives the key
          // "tool.description.foo.bar".
          toolDescriptionKey = new StringBuilder("tool.description.").append(((ToolDescriptor) outputType).toString().replaceAll(" ", ".").toLowerCase()).toString();
          if (((ToolDescriptor) outputType).isCustomTool()) {
            // Custom tools also carry their own detailed description. The derived key is still set
            // below.
            tool.setDetailedDescription(((ToolDescriptor) outputType).getDetailedDescription());
          }
        } else {
          toolDescriptionKey = new StringBuilder("tool.description.").append(outputType.toString().replaceAll(" ", ".").toLowerCase()).toString();
        }
        tool.setDetailedDescriptionKey(toolDescriptionKey);
        setupIcon(tool, outputType);
        tool.setVisibility(visibility);
        tool.setCommand(createNewOutputWizardCommand(outputProvider, outputType, tool));
        // All new-output entries are grouped under the "create.new.tool" heading.
        toolList.addConfiguration(GuiConstants.get("create.new.tool"), tool);
        ret = true;
      }
    }

    // Second pass: existing global objects that the provider may reference are offered under a
    // separate heading.
    Iterator<NamedObject> namedObjects = getNamedObjects();
    while (namedObjects.hasNext()) {
      NamedObject namedObject = (NamedObject) namedObjects.next();
      String outputName = namedObject.getName();
      if (isLegalReference(outputProvider, namedObject)) {
        tool = new ExecutableToolConfiguration(outputName);
        setupIcon(tool, namedObject);
        String toolDescriptionKey = null;
        if (namedObject instanceof Tool) {
          // For objects that are not Tools the description key stays null.
          toolDescriptionKey = ((Tool) namedObject).getDescriptionKey();
        }
        tool.setDetailedDescriptionKey(toolDescriptionKey);
        tool.setCommand(createExistingOutputWizardCommand(outputProvider, namedObject));
        toolList.addConfiguration(GuiConstants.get("reference.global.tool"), tool);
      }
    }

    return ret;
  }

  /**
   * Returns null for output types that are not ToolDescriptors.
   */
  private static ToolConfigurationWizardBasedExecutor getToolConfigurationProvider (Object outputType)
  {
    ToolConfigurationWizardBasedExecutor ret = null;
    if (outputType instanceof ToolDescriptor) {
      ret = ((ToolDescriptor) outputType).getToolConfiguration();
    }
    return ret;
  }

  /**
   * Fills a Vector with configurations that will add an OutputProvider
   * of the given type to the output menu.
   *
   * @param aop      the aggregate output provider that output will be
   *                 added to.
   * @param ret      ApplyableConfiguration objects will be added to the
   *                 vector to add the outputs to the output menu.
   */
  public void setupOutputConfigurations (AggregateOutputProvider aop,
                                         Vector<ApplyableConfiguration> ret)
  {
    ExecutableListConfiguration toolList = new ExecutableListConfiguration(GuiConstants.get("add.output"));
    List<NamedOutputProviderProvider> noppList = aop.getNamedOutputProviderProviders();
    for (NamedOutputProviderProvider nopp : noppList) {
      // Each named provider-provider gets one group. The group holds one list per output provider,
      // and is added even when it is empty.
      OutputProviderConfiguration noppConfig = new OutputProviderConfiguration(nopp.getOutputProviderProviderName());
      Iterator<OutputProvider> itr = nopp.getOutputProviders();
      while (itr.hasNext()) {
        OutputProvider nop = itr.next();
        toolList = new ExecutableListConfiguration(UAddOutputHelper.getOutputMenuName(nop));
        noppConfig.add(toolList);
        // The result is ignored, so lists without new-output entries still appear in the group.
        setupOutputConfigurations(nop, toolList);
      }
      ret.add(noppConfig);
    }
  }

  //----------------------------------------------------------------------------
  // User-defined interface.
  //----------------------------------------------------------------------------

  /**
   * Creates a WizardCommand object that actually performs the wizard.
   *
   * @param outputProvider the object, such as Checker or Server config,
   * to which the output will go.
   * @param outputType the Class or NamedObject that output will be
   * created for.
   * @param tool the tool that will receive the newly created tool
   * as a wizard result.
   * @return a <code>WizardCommand</code> that can be used to add the
   *         new output.
   */
  public abstract WizardCommand createNewOutputWizardCommand (OutputProvider outputProvider,
                                                              Object outputType,
                                                              ExecutableToolConfiguration tool);

  /**
   * Creates a <code>WizardCommand</code> object that adds an existing output.
   *
   * @param outputProvider the object, such as a checker, to which the output
   *                       will go.
   * @param namedObject    the output object, such as a test configuration, to
   *                       add to the checker.
   * @return a <code>WizardCommand</code> that can be used to add the
   *         output.
   */
  public abstract WizardCommand createExistingOutputWizardCommand (OutputProvider outputProvider,
                                                                   NamedObject namedObject);

  /**
   * Returns all global outputs that should be added to the output menu.
   *
   * @return the <code>Iterator</code> with all configurations that
   *         should be added.
   */
  public abstract Iterator<NamedObject> getNamedObjects ();

  /**
   * Returns true if this is a legal output.
   *
   * @param outputProvider the object, such as Checker or Server config, to test.
   * @param namedObject object to check.
   * @return boolean true if this object is the correct type to be added to the
   *         output provider.
   */
  public abstract boolean isLegalReference (OutputProvider outputProvider, NamedObject namedObject);

  /**
   * Returns a <code>Vector</code> with Class objects that may be output
   * from this object.
   *
   * @return a <code>Vector</code> with Class objects that may be output
   *         from this object.
   */
  public abstract Vector<?> getOutputs ();

  /**
   * A hook to set the tool's icon.
   */
  public abstract void setupIcon (ExecutableToolConfiguration tool, Object outputType);

  /**
   * A hook to see if the object is licensed.
   */
  protected abstract boolean isLicensed (Object outputType);

  /**
   * A hook to see if the object matches a feature set (has to be licensed or in
   * some feature set.)
   */
  protected abstract boolean matchesFeatureSet (Object outputType);

  /**
   * The object with the output.
   */
  private final Object _userObject;
}
