package com.ellelia.gui;

import com.ellelia.tool.AggregateOutputProvider;
import com.ellelia.tool.AggregateOutputProviderProvider;
import com.ellelia.tool.DualNameOutputProvider;
import com.ellelia.tool.HideableOutputProvider;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.NamedOutputProviderProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.NamedObjectWrapper;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class UAddOutputHelper {
    private UAddOutputHelper() {
    }

    /**
     * Returns the OutputProvider if the given object represents only
     * one.  For types that are also NamedObjectWrappers, the object
     * to be wrapped is passed to this method recursively.
     */
    static public OutputProvider getOutputProvider(Object object) {
        OutputProvider outputProvider = null;
        if (object instanceof OutputProviderProvider) {
            Iterator<OutputProvider> it = ((OutputProviderProvider)object).getOutputProviders();
            if (it.hasNext()) {
                OutputProvider prov = (OutputProvider) it.next();
                if (!it.hasNext()) {
                        outputProvider = prov;
                }
            }
        } else if (object instanceof OutputProvider) {
            outputProvider = (OutputProvider) object;
        } else if (object instanceof NamedObjectWrapper) {
            NamedObjectWrapper wrapper = (NamedObjectWrapper)object;
            outputProvider = getOutputProvider(wrapper.getNamedObject());
        }
        return outputProvider;
    }

    /**
     * Returns the name of an output item as it appears in the menu.
     */
    static public String getOutputMenuName(OutputProvider outputProvider) {
        String name = null;
        if (outputProvider instanceof NamedOutputProvider) {
            NamedOutputProvider nop = (NamedOutputProvider)outputProvider;
            // The dual menu name is preferred when available. Objects without a name give "".
            name = (outputProvider instanceof DualNameOutputProvider)
                ? ((DualNameOutputProvider)nop).getOutputProviderMenuName()
                : nop.getOutputProviderName();
        }

        return StringUtil.getNotNullString(name);
    }

    /**
     * Returns the name of an output item.  This is also the name used
     * when looking for a particular output item.
     */
    static public String getOutputSearchName(OutputProvider outputProvider) {
        // Lookups always use the plain provider name, never the menu name.
        String name = (outputProvider instanceof NamedOutputProvider)
            ? ((NamedOutputProvider)outputProvider).getOutputProviderName() : "";
        return StringUtil.getNotNullString(name);
    }

    /**
     * Returns the outputProvider, unwrapped if it is hideable, when its
     * name matches the given name.
     */
    static private OutputProvider checkOutputName(String name, OutputProvider outputProvider) {
        // name must not be null. A hideable match returns the provider it wraps.
        if (name.equals(getOutputSearchName(outputProvider))) {
            return (outputProvider instanceof HideableOutputProvider)
                ? ((HideableOutputProvider)outputProvider).getWrappedProvider() : outputProvider;
        }
        return null;
    }

    /**
     * Returns the AddOutputWizardModelProvider if the given object
     * wraps one.
     */
    static public AddOutputWizardModelProvider getAddOutputWizardModelProvider(Object object) {
        if (object instanceof NamedObjectWrapper) {
            NamedObject namedObject = (NamedObject)((NamedObjectWrapper)object).getNamedObject();
            if (namedObject instanceof AddOutputWizardModelProvider) {
                return (AddOutputWizardModelProvider)namedObject;
            }
        }
        return null;
    }

    /**
     * Searches an AggregateOutputProvider's output providers
     * for the given name.
     */
    static private OutputProvider findAggregateOutput(String name, AggregateOutputProvider aop) {
        // Returns the first match, in list order.
        List<NamedOutputProviderProvider> noppList = aop.getNamedOutputProviderProviders();
        for (NamedOutputProviderProvider nopp : noppList) {
            for (Iterator itr = nopp.getOutputProviders(); itr.hasNext();) {
                OutputProvider output = checkOutputName(name, (OutputProvider)itr.next());
                if (output != null) {
                    return output;
                }
            }
        }
        return null;
    }

    /**
     * Returns the output provider with the given name from the
     * provided object sub-menu, if it exists.
     */
    static public OutputProvider findOutput(String name, Object object) {
        // References are never searched. When there is exactly one provider, only it is checked.
        // The aggregate branches return their result even when it is null, so the plain providers
        // below are searched only for non-aggregate objects.
        if (!(object instanceof NamedObjectReference)) {
            OutputProvider outputProvider = getOutputProvider(object);
            if (outputProvider != null) {
                OutputProvider output = checkOutputName(name, outputProvider);
                if (output != null) {
                    return output;
                }
            } else if (object instanceof OutputProviderProvider) {
                if (object instanceof AggregateOutputProvider) {
                    return findAggregateOutput(name, (AggregateOutputProvider)object);
                } else if ((object instanceof AggregateOutputProviderProvider) &&
                           (((AggregateOutputProviderProvider)object).getAggregateOutputProvider() != null)) {
                    return findAggregateOutput(name, ((AggregateOutputProviderProvider)object).getAggregateOutputProvider());
                } else if ((object instanceof NamedObjectWrapper) &&
                           (((NamedObjectWrapper)object).getNamedObject() instanceof AggregateOutputProvider)) {
                    return findAggregateOutput(name, ((AggregateOutputProvider)((NamedObjectWrapper)object).getNamedObject()));
                }

                for (Iterator outProvs = ((OutputProviderProvider)object).getOutputProviders(); outProvs.hasNext();) {
                    OutputProvider curOutProv = checkOutputName(name, (OutputProvider)outProvs.next());
                    if (curOutProv != null) {
                        return curOutProv;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Sets the tool's name, making sure it is unique given the existing names in this output provider.
     */
    static private void setUniqueName(Tool tool, OutputProvider op) {
        // Only outputs that are NamedObjects contribute names.
        Collection<String> existingNames = new Vector<String>();
        Iterator<?> it = op.getOutputs();
        while (it.hasNext()) {
            Object curObj = (Object) it.next();
            if (curObj instanceof NamedObject) {
                existingNames.add(((NamedObject)curObj).getName());
            }
        }

        String newName = UniqueNameProvider.getUniqueName(tool.getName(), existingNames, " ");
        tool.setName(newName);
    }

    /**
     * Create and add a new output.
     *
     * @param op The output provider that will receive the newly
     *        attached output item.
     * @return An instance of the created RelocatableBranch whose type
     *        matches that passed in.  If it is a Tool, then the
     *        configure() method has been called on it and it has
     *        been given a unique name.
     */
    static public RelocatableBranch attachOutput(OutputProvider op, Object objectName, ExecutableToolConfiguration etc) {
        // The parent is set before configure so configuration can reach op. The caller's
        // configuration is applied next, so its settings win. The unique name is chosen after
        // both, so it covers any name they set. Attaching comes last, so the tool's own name is
        // not counted as taken. Non-tool outputs are attached unchanged.
        RelocatableBranch output = op.createOutput(objectName);
        if (output instanceof Tool) {
            Tool tool = (Tool)output;
            tool.setParentBranch(op);
            tool.configure(output);
            if (etc != null) {
                etc.configureTool(tool);
            }

            setUniqueName(tool, op);
        }

        OutputProviderUtil.attach(op, output);
        return output;
    }
}
