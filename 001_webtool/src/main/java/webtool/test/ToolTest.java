/*
 * Wraps one tool and the input it runs on as a runnable test node in a test suite tree. The
 * constructor and setTool bind the tool and input to this test, and readExternal and writeExternal
 * persist them in a versioned layout. isReady decides whether run may apply the tool to the
 * resolved input. run starts a batch on the tool, applies it once or once per data source position
 * while notifying per-thread observers, then ends the batch and reports the outcome to the
 * summary, executor, report and optional result reporter. Rename and usage queries for data
 * sources, key stores, encoders and properties are passed on to both the tool and the input.
 */
package webtool.test;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.data.MultiPosition;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.PRProvider;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.gui.SpecificPopupMenuProvider;
import com.ellelia.policy.TestResultReporter;
import com.ellelia.property.PropertyNameChangeListener;
import com.ellelia.property.PropertyUser;
import com.ellelia.property.PropertyUserProvider;
import com.ellelia.property.PropertyUtil;
import com.ellelia.reporting.TestGroup;
import com.ellelia.tool.AggregateOutputProvider;
import com.ellelia.tool.AggregateOutputProviderProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchUsableProvider;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.RecursivelyProcessProvider;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.SingleToolProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUsableFactory;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ComboIterator;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.NamedObjectWrapper;
import com.ellelia.util.PrefixProvider;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.RestorableState;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SingleIterator;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MenuElement;

import webtool.app.WebtoolConstants;
import webtool.diff.DiffTool;
import webtool.diff.DiffToolControl;
import webtool.diff.RegressionOptions;
import webtool.encoder.CustomEncoderUser;
import webtool.errview.ErrorOutput;
import webtool.errview.ExceptionError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.packet.TextUsable;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemHandle;
import webtool.path.PathItem;
import webtool.report.loadtest.TestReport;
import webtool.security.KeyStoreDataUser;
import webtool.site.AuxDataHolder;
import webtool.site.WebItem;
import webtool.test.execution.TestExecutionUtil;
import webtool.test.grs.TestGRSSettings;
import webtool.test.logic.TestLogicUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.InputUsable;
import webtool.util.LoadTestStatusIndicator;

/**
 * A test that references a tool and the data elements that the tool operates on.
 *
 */
public class ToolTest extends Test 
    implements SpecificPopupMenuProvider, OutputProviderProvider, PrefixProvider,
    	NamedObjectWrapper, PropertyNameChangeListener, TestSuiteObserverProvider, IconNameProvider,
        Comparable<ToolTest>, AggregateOutputProviderProvider, SingleToolProvider {
    // For externalization.
    /** The current version. */
    private static final int VERSION = 4;

    /** This key is used to mark an AuxDataHolder as providing the input for the executing test. */
    public static final String NL_TEST_INPUT = "Test Input";

    /** The tool. */
    private Tool tool;
    /**
     * The usable the tool is applied to. The constructor creates it from the tool, or from the
     * tool a reference points to, and setInput or deserialization can replace it. resolveInput
     * returns a different usable when inputName is set.
     */
    private ToolUsable input;

    // If prev input == input.getSpecific() then don't bother registering prs.
    private transient Object prevInput;

    // If inputName is != null then its name takes precedence over input value...
    private String inputName;

    /**
     * Estimated runtime in milliseconds. setEstimatedRuntime keeps it positive by turning 0 into
     * 10 and ignoring negative values. It is transient, so every loaded instance starts again at
     * 1000.
     */
    private transient long timeEstimate = 1000;

    // Observers are kept per thread.
    private static final ThreadLocal<List<TestSuiteObserver>> observersThreadLocal = new ThreadLocal<List<TestSuiteObserver>>(){
    	// initialValue gives each thread its own empty list. Observers added during a run on one
    	// thread are therefore never notified by a run on another thread, and each thread has to
    	// remove its own observers.
    	@Override
    	protected List<TestSuiteObserver> initialValue(){
    		return new ArrayList<TestSuiteObserver>();
    	}
    };

    /**
     * Plain flag read and written through isBlackBox and setBlackBox; writeExternal does not store
     * it.
     */
    private boolean blackBox = false;
    /**
     * When set, the finally block of run passes the final success to it after each run that is not
     * a load test.
     */
    private transient TestResultReporter reporter = null;
    /**
     * When true, isLoadTesting answers true whatever the global load-test indicator says.
     */
    private transient boolean stubServer = false;
    /**
     * Written in the version 4 layout and read back only from version 4 streams.
     */
    private String performanceGroupId;

    /**
     * Used for loading. tool and input stay null until readExternal sets them, so methods that
     * dereference tool must not run before that.
     */
    public ToolTest(){
    	super(WebtoolConstants.get("tool"), null);
    }

    /** Create a new Test which provides input using theTool. */
     public ToolTest(Tool theTool, TestSuite parent){
	 	// The name is taken from the tool before setTool runs. Once a tool is set, getName always
	 	// reads the tool's name.
	 	super(theTool.getName(), parent);
	 	setTool(theTool);

        // A ToolReference is unwrapped only to choose how the usable is created and which MIME
        // type applies; the reference itself stays in the tool field.
        Tool t = tool;
        if (tool instanceof ToolReference){
            t = ((ToolReference) tool).getTool();
        }
        if (t instanceof ToolUsableFactory){
            ToolUsableFactory factory = (ToolUsableFactory) t;
            input = factory.createToolUsable();
        }
        else {
            // A tool that cannot create its own usable gets a generic InputUsable.
            input = new InputUsable();
        }
        // A relocatable input gets this test as its parent branch, in the same way setTool parents
        // the tool.
        if (input instanceof RelocatableBranch){
            ((RelocatableBranch) input).setParentBranch(this);
        }

        // Set new input text's type to input tool's default MIME type.
        if (t instanceof DefaultMIMETypeProvider && input instanceof InputUsable){
            InputUsable iu = (InputUsable) input;
            DefaultMIMETypeProvider provider = (DefaultMIMETypeProvider) t;
            // The MIME type is set only when the InputUsable already holds a text usable;
            // otherwise it is left as created.
            if (iu != null && iu.getTextUsable() != null){
                iu.getTextUsable().setType(provider.getDefaultMIMEType());
            }
        }

	    if (parent != null){
	        // A test built without a parent suite gets no identifier here.
	        setTestIdentifier(parent.createNewIdentifier());
	    }
    }

    /**
     * Tags the item behind the input with NL_TEST_INPUT while run is applying the tool. The item
     * is either an AuxDataHolder itself or the browser item of a BrowserItemHandle; any other
     * specific object is left untouched. run calls unmarkInput in a finally block so the tag is
     * always cleared.
     */
    private void markInput(){
        if (input != null){
            Object specific = input.getSpecific();
            AuxDataHolder adh = null;
            if (specific instanceof AuxDataHolder){
                adh = (AuxDataHolder) specific;
            }
            else if (specific instanceof BrowserItemHandle){
                adh = ((BrowserItemHandle) specific).getBrowserItem();
            }
            if (adh != null){
                adh.putData(ToolTest.NL_TEST_INPUT, WebItem.TRANSIENT_TRUE);
            }
        }
    }

    /**
     * Unmarks the input item.
     */
    private void unmarkInput(){
    	// Uses the same lookup as markInput, so the holder tagged at the start of run is the one
    	// cleared, provided the input has not been replaced in between.
    	if (input != null){
            Object specific = input.getSpecific();
            AuxDataHolder adh = null;
            if (specific instanceof AuxDataHolder){
                adh = (AuxDataHolder) specific;
            }
            else if (specific instanceof BrowserItemHandle){
                adh = ((BrowserItemHandle) specific).getBrowserItem();
            }
            if (adh != null){
                adh.clearData(ToolTest.NL_TEST_INPUT);
            }
        }
    }

	/**
	 * Does this test have a PathItem or BrowserItem or a BrowserItemHandle?
	 */
	@Override
	public boolean hasPathItem(){
		// Checks the stored input, not resolveInput, so an input selected by name is not
		// considered here.
		return hasPathItem(input);
	}

	/**
	 * True when the usable's specific object is a PathItem, BrowserItem or BrowserItemHandle. A
	 * null usable, or a null specific object, gives false.
	 */
	protected static boolean hasPathItem(ToolUsable usable){
		boolean ret = false;
		if (usable != null){
			Object specific = usable.getSpecific();
			if (specific instanceof PathItem || specific instanceof BrowserItem){
				ret = true;
			}
    		else if (specific instanceof BrowserItemHandle){
    			ret = true;
    		}
    	}
    	return ret;
	}

	public String getInputName(){
		return inputName;
	}

	public ToolUsable resolveInput(){
		ToolUsable ret = input;
        // A set name takes precedence over the stored input and is resolved by the parent suite,
        // so a named input can only be resolved while the test sits in a suite.
        if (inputName != null){
            ret = getParentTestSuite().resolveInput(inputName);
        }
        return ret;
	}

	public void setInputName(String name){
		inputName = name;
	}

	/**
	 * Parents the tool to this test and, when the tool is not a reference, makes this test its
	 * result ID provider; getResultWindowID then supplies the long name. It is final because the
	 * constructor calls it.
	 */
	protected final void setTool(Tool theTool){
	    tool = theTool;
	    tool.setParentBranch(this);
	    if (!(tool instanceof ToolReference)){
	        tool.setResultIDProvider(this);
	    }
	}

    /** {@inheritDoc} */
    @Override
	public boolean canCreateRegressionControl(){
		// The checks run in order and the first that fails returns false. They are: the base test
		// allows it, the tool asks for one, the tool is not a reference, no disabled control
		// already exists, and at least one parent in the tool tree can hold a diff.
		if (!super.canCreateRegressionControl()){
			return false;
		}

		if (!getTool().shouldCreateRegressionControl()){
			return false;
		}

		// Check referenced tools...
		if (getTool() instanceof ToolReference){
			return false;
		}

		// Do not allow creation of regression control if (a) we already have one and (b) it has been disabled.
		if (hasDisabledRegressionControl()){
			return false;
		}

		// Also, if parents cannot support a diff, then don't allow one either...
		if (ToolTestUtil.getDiffParents(tool).size() == 0) return false;
		return true;
	}

	/**
	 * Does this test have a regression control that has been disabled?
	 */
	public boolean hasDisabledRegressionControl(){
		// A control that the two-argument lookup finds but the one-argument lookup does not counts
		// as disabled.
		if (hasRegressionControl() && !hasEnabledRegressionControl()){
			return true;
		}
		return false;
	}

	/**
	 * Does this test have a regression control that has not been disabled?
	 */
	public boolean hasEnabledRegressionControl(){
		// Need to find our DiffTool and check it.
		Vector<OutputProvider> existing = ToolTestUtil.findParentsOfExistingDiffs(getTool());
		// Uses the one-argument lookup. hasDisabledRegressionControl relies on this answer being
		// false for a control that hasRegressionControl still finds.
		boolean ret = existing.size() > 0;
		return ret;
	}

	/**
	 * Does this test have a regression control?
	 */
	public boolean hasRegressionControl(){
		Vector<OutputProvider> existing = ToolTestUtil.findParentsOfExistingDiffs(getTool(), true);
		boolean ret = existing.size() > 0;
		return ret;
	}

    /** {@inheritDoc} */
    @Override
    public void close(){
    	super.close();
    	// Closes the tool after the base class. The tool must be set, which holds once a
    	// constructor with a tool or readExternal has run.
    	tool.close();
    }

    protected Component createInvalidControl(){
        JPanel ret = null;
        // Returns null for a valid tool. createControl takes null as the signal to build the
        // normal ToolTestControl.
        if (!tool.isValid()){
            ret = new JPanel(new BorderLayout());
            ret.add(new JLabel(WebtoolConstants.get("the.current.license.is2") +
                    ' ' + tool.getName()), BorderLayout.CENTER);
        }
        return ret;
    }

    /** {@inheritDoc} */
    @Override
	public Component createControl(){
        Component result = createInvalidControl();
        if (result == null){
            result = new ToolTestControl(this);
        }
        return result;
    }

    /**
     * Obtain the tool usable that is associated with this test.
     *
     * @see com.ellelia.tool.ToolUsable
     */
    public ToolUsable getInput(){
    	return input;
    }

    /** {@inheritDoc} */
    @Override
	public Enumeration<Tool> getNodes(){
        // The tool is the only child node this test exposes.
        Vector<Tool> nodes = new Vector<Tool>();
        nodes.add(tool);
        return nodes.elements();
    }

    /** {@inheritDoc} */
    @Override
    public String getPrefix(){
    	// Passes the current virtualize setting on. getSafePrefix does the same with
    	// getSafeVirtCheck.
    	return getPrefix(isVirtualizeBaseLocation());
    }

    public String getSafePrefix(){
        return getPrefix(getSafeVirtCheck());
    }

    private String getPrefix(boolean isVirt){
        // A test with no parent suite has an empty prefix, so its long name is just its name.
        String prefix = "";
        TestSuite suite = getParentTestSuite();
        if (suite != null){
            prefix = suite.getPrefix(this, isVirt);
        }
        return prefix;
    }

    /**
     * Get the name of this tool test including any prefix from its ancestors.
     */
    protected String getLongName(){
    	return getLongName(isVirtualizeBaseLocation());
	}

    private String getLongName(boolean isVirt){
    	// Plain concatenation; any separator between prefix and name has to come from the suite's
    	// prefix.
    	return getPrefix(isVirt) + this.getName();
    }

    /** {@inheritDoc} */
    @Override
    public String getDisplayName(boolean isVirt){
    	return getLongName(isVirt);
    }

    /** {@inheritDoc} */
    @Override
    public Object getResultWindowID(){
        // The result window ID is the long name under the current virtualize setting, so renaming
        // the test or moving it to another suite changes the ID.
        return getLongName();
    }

    @Override
    public Tool getTool(){
    	return tool;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(String theName){
    	// The name is stored in the base class and, when a tool exists, on the tool as well,
    	// because getName reads the tool first.
    	super.setName(theName);
    	if (tool != null){
    	    tool.setName(theName);
    	}
    }

    /** {@inheritDoc} */
    @Override
    public String getName(){
    	// The tool's name wins. The base name is only a fallback while no tool is set, and a null
    	// or blank one becomes a localized placeholder.
    	if (tool != null){
    		return tool.getName();
    	}
    	String ret = super.getName();
    	if (ret == null || ret.trim().length() == 0){
    	    ret = WebtoolConstants.get("no.name2");
    	}
    	return ret;
    }

    /**
     * Register any PRs associated with the input of this test with the TestGRSSettings.
     *
     * @see com.ellelia.grs.PRProvider
     * @see webtool.test.grs.TestGRSSettings
     */
    public void registerPRs(){
    	// Adds each PR number of the input's specific object to the GRS settings with an empty
    	// value. prevInput remembers the last specific object, so a repeated call with an equal
    	// object adds nothing. prevInput is transient, so the first call after loading registers
    	// the PRs again.
    	TestGRSSettings grsSettings = getGRSSettings();

    	if (input != null){
	        Object item = input.getSpecific();
	        if (item instanceof PRProvider && !item.equals(prevInput)){
	            Vector<String> prNumbers = ((PRProvider) item).getPRVector();
	            for (String number : prNumbers) {
	                grsSettings.addRequirementProperty(number, "");
	            }
	        }
	        // Updated even when the item is not a PRProvider, so a later switch back to a PR item
	        // registers its PRs again.
	        prevInput = item;
    	}
    }

    public String getPerformanceGroupId(){
    	return performanceGroupId;
    }
    public void setPerformanceGroupId(String performanceGroup){
        performanceGroupId = performanceGroup;
    }

    /** {@inheritDoc} */
    @Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException{
        // Only versions 1 to 4 are accepted. Any other version is rejected before the base class
        // reads anything.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1){
            throw new UnsupportedVersion(version);
        }

		super.readExternal(in);

		// Cases 4, 3 and 2 fall through on purpose. A version 4 stream holds the performance
		// group, then the input-name flag and name, then the tool and input, which is the order
		// writeExternal writes. Version 3 starts at the input name and version 2 at the tool.
		switch (version){
		// Version 1 always carries an input and has no presence flag for it.
		case 1:
		    Tool t1 = readTool(in);
		    setTool(t1);
		    input = (ToolUsable) FileUtil.readObject(in, this);
		    // adjustBasedOnInput runs only after the input has been read, so the tool can adapt to
		    // it.
		    t1.adjustBasedOnInput(input);
            DeserializationUtil.createdObject(in, this);
		    break;
		case 4:
		    performanceGroupId = in.readString("performanceGroup");
		case 3:
		    if (in.readBoolean("writeInputName")){
		        inputName = in.readUTF("inputName");
		    }
		case 2:
		    Tool t = readTool(in);
		    setTool(t);
		    // When the flag is false, input keeps its earlier value, which is null after the
		    // no-arg constructor.
		    if (in.readBoolean("writeInput")){
		    	input = (ToolUsable) FileUtil.readObject(in, this);
		    	t.adjustBasedOnInput(input);
		    }
            DeserializationUtil.createdObject(in, this);
		    break;
		default:
		    throw new UnsupportedVersion(version);
		}
		// Runs after the switch so that references in the tool tree just read can be swapped for
		// application-global tools.
		replaceOldApplicationGlobalTools();
    }

    /** {@inheritDoc} */
    @Override
	public void deserializationCompleted(){
        // Passed on only to the tool; the input gets no completion call here.
        if (tool != null){
            tool.deserializationCompleted();
        }
    }

    /**
     * Updated references to application-globals to see application-global copies if there are any.
     */
    private void replaceOldApplicationGlobalTools(){
        replaceOldApplicationGlobalTools(tool, this);
    }

    /**
     * Walks the tool and, recursively, every real tool among the outputs of its output providers.
     * A top-level reference is refreshed against nop. If it still resolves to nothing and a global
     * replacement exists, the walk continues from the replacement tool.
     */
    private static void replaceOldApplicationGlobalTools(Tool tool, NamedObjectProvider nop){
        if (tool instanceof ToolReference){
            ToolReference ref = (ToolReference) tool;
            ref.refresh(nop);
            if (ref.getTool() == null){
                Tool replacement = getReplacement(ref);
                if (replacement != null){
                    tool = replacement;
                }
            }
        }

        // Now recurse all the way down through tools and their outputs...
        Iterator<OutputProvider> ops = ToolUtil.getOutputProviders(tool);
        while (ops.hasNext()){
            OutputProvider provider = ops.next();
            if (provider == null){
                continue;
            }

            boolean didReplacement = false;
            // Outputs are collected in their original order. If any reference is replaced, the
            // provider can then be rebuilt with the replacement in the reference's place.
            List<RelocatableBranch> newOutputs = new ArrayList<RelocatableBranch>();
            Iterator<?> outputs = provider.getOutputs();
            while (outputs.hasNext()){
                Object obj = outputs.next();
                Tool replacement = null;

                // Only unresolved references are refreshed. One that still has no tool after the
                // refresh is swapped for a global replacement if the feature supplies one.
                if (obj instanceof ToolReference){
                    ToolReference ref = (ToolReference) obj;
                    if (ref.getTool() == null){
                        ref.refresh(nop);
                        if (ref.getTool() == null){
                            replacement = getReplacement(ref);
                        }
                    }
                }
                else if (obj instanceof Tool){
                    // Nested real tools are walked recursively with the same named-object
                    // provider.
                    replaceOldApplicationGlobalTools((Tool) obj, nop);
                }

                if (replacement != null){
                    newOutputs.add(replacement);
                    didReplacement = true;
                }
                else if (obj instanceof RelocatableBranch){
                    newOutputs.add((RelocatableBranch) obj);
                }
            }
            // A provider is rebuilt only when at least one replacement happened, so providers with
            // no replacements keep their outputs as they are.
            if (didReplacement){
                provider.removeOutputs();
                for (RelocatableBranch rb : newOutputs) {
                    provider.addOutput(rb);
                }
            }
        }
    }

    /**
     * The replacement is looked up by reference name through an optional application feature.
     * Without that feature the result is null and the reference stays as it is.
     */
    private static Tool getReplacement(ToolReference ref){
        GlobalToolReferenceReplacementProvider provider = (GlobalToolReferenceReplacementProvider)
            AppFeatureProvider.getAppFeature(GlobalToolReferenceReplacementProvider.class);
        if (provider != null){
            return provider.getReplacement(ref.getName());
        }
        return null;
    }

    /**
     * A tool that cannot be read becomes a ToolReference with a localized missing-tool name, so
     * setTool never receives null.
     */
    private Tool readTool(SerializationInput in) throws IOException, ClassNotFoundException{
        Tool result = Tool.readFrom(in, this);
        if (result == null){
            result = new ToolReference(WebtoolConstants.get("missing.tool"));
        }
        return result;
    }

    /**
     * Determine if this tool test can be run.
     *
     * A tool test can be run when:
     * (a) the referenced tool and input are accepted,
     * (b) there is no reference to an undefined object.
     */
    @Override
	public boolean isReady(){
    	// Uses the resolved input, which may come from the parent suite by name. If the input
    	// offers a batch usable, the tool is asked whether it accepts that usable; otherwise the
    	// input itself is offered. An input that reports it is not ready fails the check, and so
    	// does an unresolved tool reference anywhere in the output tree.
    	boolean ret = false;
        ToolUsable input = resolveInput();
    	ret = super.isReady() && tool.isReady();
    	if (ret){
            if (input instanceof BatchUsableProvider){
                BatchUsable usable = ((BatchUsableProvider) input).getBatchUsable();
                if (usable != null){
                    ret = tool.accepts(usable);
                }
                else {
                    ret = tool.accepts(input);
                }
            }
            else {
    	        ret = tool.accepts(input);
            }

            if (ret && input instanceof ReadyProvider && !((ReadyProvider) input).isReady()){
                ret = false;
            }
            Iterator<OutputProvider> it = getOutputProviders();
            while (it.hasNext()){
                OutputProvider provider = it.next();
                // The reference check comes before the ret check. The loop stops at the first
                // unresolved reference, or right after the first provider once ret is already
                // false.
                if (hasUndefinedReferences(provider)){
                    ret = false;
                    break;
                }
                if (!ret){
                    break;
                }
            }
    	}
    	return ret;
    }

    /**
     * Depth-first search through a provider's outputs. A reference with no tool gets one refresh
     * through this test before it counts as undefined. Nested providers, reached directly or
     * through an OutputProviderProvider, are searched the same way, and the first hit ends the
     * whole search.
     */
    private boolean hasUndefinedReferences(OutputProvider provider){
        Iterator<?> outputs = provider.getOutputs();
        while (outputs.hasNext()){
            Object obj = outputs.next();
            if (obj instanceof ToolReference){
                ToolReference ref = (ToolReference) obj;
                if (ref.getTool() == null){
                    ref.refresh(this);
                    if (ref.getTool() == null){
                        return true;
                    }
                }
            }
            else if (obj instanceof OutputProviderProvider){
                Iterator<OutputProvider> it = ((OutputProviderProvider) obj).getOutputProviders();
                while (it.hasNext()){
                    OutputProvider op = it.next();
                    if (hasUndefinedReferences(op)){
                        return true;
                    }
                }
            }
            else if (obj instanceof OutputProvider){
                if (hasUndefinedReferences((OutputProvider) obj)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 if this test is ready, 0 otherwise.
     *
     * @see #isReady()
     */
    @Override
	public int getTotalReady(){
        return isReady() ? 1 : 0;
    }

    /**
     * Get the estimated time required to run the test in milliseconds.
     */
    public long getEstimatedRuntime(){
    	return timeEstimate;
    }

    /**
     * Set the estimated runtime.
     */
    public void setEstimatedRuntime(long runtimeInMilliseconds){
    	// Examples: 2500 stays 2500, 0 becomes 10, and -5 logs a warning and keeps the previous
    	// estimate.
    	if (runtimeInMilliseconds > 0){
        	timeEstimate = runtimeInMilliseconds;
        }
        else if (runtimeInMilliseconds == 0){
        	timeEstimate = 10;
        }
        else {
        	Logger.getLogger().warn("Invalid runtime for " + getName() + ": " + Long.toString(runtimeInMilliseconds));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected TestBatchContext createLoadTestContext(){
    	return null;
    }


    /** {@inheritDoc} */
    @Override
    public TestBatchContext createTestBatchContext(){
        // The context is created without a refresh, and the second argument is this test's
        // iteration option as checked by TestExecutionUtil.
        return TestBatchContext.createWithoutRefresh(this, TestExecutionUtil.checkIterationOption(this));
    }

    /** {@inheritDoc} */
    @Override
    public TestBatchContext createSetUpTearDownContext(TestBatchContext parent){
        // No set-up or tear-down context is created for a tool test; callers get null.
        return null;
    }

    /**
     * Get a GRS path name built from the names of the parent test suites,
     * beginning with the top-level test suite. Set-up and tear-down tests
     * get an additional segment for their node.
     *<p>
     * The '/' character is used as the delimiter.
     */
    public String getGRSPathName(){
        // Segments are pushed from the innermost level outward, and buildPath pops them, so the
        // topmost suite comes first. Example: a set-up test (type 0) in suite B inside top suite A
        // pushes the set-up label, then B, then A, giving "A/B/" followed by the set-up label.
        Stack<String> stack = new Stack<String>();

        // Add SetUp/TearDown nodes to stack if this is a SetUp/TearDown test node.

        int type = getType();
        // Type 0 (set-up) and type 2 (tear-down) add their node label. Other types add no extra
        // segment.
        if (type == 0){
            // set-up test
            stack.push(WebtoolConstants.get("set.up.tests"));
        }
        else if (type == 2){
            // tear-down test
            stack.push(WebtoolConstants.get("tear.down.tests"));
        }

        // add the parent test suite names to the stack
        TestSuite ts = getParentTestSuite();
        while (ts != null){
            stack.push(ts.getName());
            ts = ts.getParentTestSuite();
        }

        return buildPath(stack);
    }

    /**
     * Get a GRS test name that represents the index path to this tool test.
     * The format of the path is similar to getGRSPathName, but uses test
     * indices instead of names.
     *<p>
     * This will omit empty setup and teardown nodes.
     */
    public String getGRSPathIndices(){
        // Walks from this test up to the root and pushes one index per level, plus one extra
        // segment for set-up and tear-down tests. buildPath then reverses the stack, so the root's
        // "0" comes first.
        Stack<String> stack = new Stack<String>();
      	Test test = this;
        while (test != null){
            TestSuite parent = test.getParentTestSuite();
            if (parent != null){
                // Compute the test index using TestSuite.getIndexOf(), but
                // subtract 1 to de-emphasize the tool tests node in the path.
                int index = parent.getIndexOf(test) - 1;

                // Compensate the index for missing parents:
                int type = test.getType();
                // For type 1 tests, each non-empty set-up or tear-down group adds one back to the
                // index. Example: getIndexOf returns 2 and the suite has set-ups but no
                // tear-downs, giving 2 - 1 + 1 = 2.
                if (type == 1) {
                    // Tool Test type tests can have Setup and Teardown siblings...
                    if (!parent.getSetUps().isEmpty()) {
                        index++;
                    }
                    if (!parent.getTearDowns().isEmpty()) {
                        index++;
                    }
                }
                stack.push(String.valueOf(index));

                // The extra segment is pushed after the test's own index, so after the stack is
                // reversed it sits in front of that index and stands for the set-up node. Example:
                // a set-up test with index 3 directly under the root gives "0/0/3".
                if (type == 0) {
                    // On setup tests, add the sub-test index.
                    stack.push("0");
                }
                else if (type == 2) {
                    // On teardown tests, add the sub-test index.
                    index = 0;

                    //Add 1 for setups, if they're present, which have been omitted.
                    if (! parent.getSetUps().isEmpty()) {
                        // The tear-down node's own position is 0, or 1 when a non-empty set-up
                        // node comes before it. Like the set-up case, it lands in front of the
                        // test's own index.
                        index++;
                    }
                    stack.push(String.valueOf(index));
                }
            }
            else {
            	// At this point, test is the root of the test tree, therefore this must be the first path index.
                stack.push("0");
            }

            // go up one level
            test = parent;
        }
        return buildPath(stack);
    }

    /**
     * Turn a stack of path segments into a path.
     */
    private String buildPath(Stack<String> stack){
        // Pops until the stack is empty and puts "/" only between segments, so the stack is
        // drained. Pushing "C", "B", "A" gives "A/B/C", and an empty stack gives "".
        StringBuilder sb = new StringBuilder();
        while (!stack.empty()){
            String segment = stack.pop();
            sb.append(segment);
            if (!stack.empty()) sb.append("/");
        }
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public TestReport createReport(){
    	// The base report's exec time is given the value -1. A missing exec time is only logged,
    	// and the report is still returned.
    	TestReport report = super.createReport();
    	if (report.getExecTime() != null){
	    	report.getExecTime().newValue(-1);
    	}
    	else {
    		Logger.getLogger().warn("Unexpected null exec time!");
    	}
    	return report;
    }

    /** {@inheritDoc} */
    @Override
    public boolean run(TestGroup group, TestExecutor executor, int flags,
				TestReport report, TestBatchContext testBatchContext, TestSummary parentTestSummary) throws InterruptedException {
        // look at this once instead of repeatedly in the loop
        boolean dataSourceIterator = testBatchContext != null && testBatchContext.isDataSourceIterator();


        // mark the beginning of execution for timing purposes
        if (testBatchContext != null && tool != null ) {
            // Timing starts before any other work. endTimeMeasurement in the outer finally closes
            // it with the same tool name and class key.
            testBatchContext.beginTimeMeasurement(tool.getName(), ToolTest.class.getName());
        }
        if (testBatchContext != null &&
            report != null && report.getExecMode() != null ) {
            // The report's execution mode becomes the batch context's load test mode.
            testBatchContext.setLoadTestMode(report.getExecMode().getValue());
        }

        // The cast relies on createTestSummary returning a ToolTestSummary. Without an executor,
        // an empty listener list is passed.
        ToolTestSummary tts = (ToolTestSummary)createTestSummary(testBatchContext, parentTestSummary, executor != null ? executor.getExecutionListener(): new Vector<TestExecutionListener>());
        final String iterDescription = testBatchContext == null ? null : testBatchContext.getScenarioIterationDescription(tool);
        // tts is added as an observer for this thread. Every exit path removes it again: the first
        // try does so in its catch, and everything later does so in the outer finally.
        tts.startTest(getTestIdentifierData(), iterDescription);
        this.addObserver(tts);

        boolean alreadyReported = false;
        boolean success = true;

        boolean accepted = false;
        ToolUsable input = null;
        try {
            // If the base run or the acceptance check throws, the observer is removed and the
            // exception propagates without any result being reported.
            super.run(group, executor, flags, report, testBatchContext, parentTestSummary);
            input = resolveInput();
            // Acceptance follows the same rule as isReady: the batch usable when there is one,
            // otherwise the input itself.
            if (input instanceof BatchUsableProvider && ((BatchUsableProvider) input).getBatchUsable() != null){
                accepted = tool.accepts(((BatchUsableProvider) input).getBatchUsable());
            }
            else {
                accepted = tool.accepts(input);
            }
        }
        catch (Throwable t) {
            this.removeObserver(tts);
            throw t;
        }

        // Status codes: 0 unknown, 1 success, 2 failure, 3 fatal errors.
        int status = 0;
        BatchContext bc = null;
        try {
            // When the tool rejects the input, no batch is started. status stays 0, which is
            // logged as unknown, and success stays true unless the later checks change it.
            if (accepted){
                boolean toolResult = true; // Logical and of toolResult functions.

                try {
                    // The input is marked before any batch work. The finally below unmarks it even
                    // when the run is interrupted.
                    markInput();
                    BatchUsable usable = null;
                    boolean wrap = false;
                    if (input instanceof BatchUsableProvider && ((BatchUsableProvider) input).getBatchUsable() != null){
                        usable = ((BatchUsableProvider) input).getBatchUsable();
                        // Find out whether the tool wants the usable wrapped.
                        wrap = tool.wrapBatchUsable(usable);
                    }

                    // There are two paths. Without a batch usable, or when the tool asks for
                    // wrapping, the input is applied as one SingleBatch. Otherwise the batch
                    // usable iterates over its own items.
                    if (usable == null || wrap){
                        if (wrap){
                            // Wrapping replaces only the local input with a BatchWrapper; the
                            // usable is still tracked as itself.
                            input = new BatchWrapper(usable);
                        }
                        SingleBatch batch = new SingleBatch(input);
                        // Flags passed in by the caller are ignored here; the batch always starts
                        // with 16 | 0x20, which is 48.
                        flags = 16;
                        flags |= 0x20;
                        bc = tool.beginBatch(batch, false, flags, this, null, testBatchContext);
                        if (input != null){
                            // Tracks the input, possibly wrapped, against the usable, which is
                            // null when there is no batch usable.
                            bc.trackUsable(input, usable);
                        }
                        tts.addErrorSummary(bc);

                        MultiPosition position =  testBatchContext.getMultiPosition();

                        // For a data source iterator, the top context's retrieved recorder is
                        // initialised before the tool runs.
                        if (dataSourceIterator){
                            TopBatchContext tbc = testBatchContext.getTopBatchContext();
                            tbc.initRetrievedRecorder();
                        }

                        // In load testing the tool is applied once and its result is added to the
                        // summary right here. alreadyReported then stops reportRunResult from
                        // adding it a second time.
                        if (isLoadTesting()){
                            TopBatchContext tbc = testBatchContext.getTopBatchContext();
                            LoadTestJobCounter jobCounter = new LoadTestJobCounter(tbc, this);
                            jobCounter.jobStarted();
                            if (dataSourceIterator){
                                // The data source check comes before the tool runs, as it does in
                                // the non-load path.
                                testBatchContext.checkDataSourceException();
                                toolResult = tool.getApplyResult(input, bc, this, toolResult);
                                tts.addResult(toolResult ? TestResult.SUCCESS : TestResult.FAILURE);
                                alreadyReported = true;
                            } else {
                                testBatchContext.checkDataSourceException();
                                // The helper is called in this order around the single apply:
                                // prepare, beginLoadTestReport, endLoadTestReport, finish.
                                ToolTestLoadTestHelper helper = new ToolTestLoadTestHelper();
                                helper.prepare(report);
                                helper.beginLoadTestReport(this, report, bc);
                                boolean thisResult = tool.getApplyResult(input, bc, this, true);
                                tts.addResult(thisResult ? TestResult.SUCCESS : TestResult.FAILURE);
                                alreadyReported = true;
                                helper.endLoadTestReport(report, this, thisResult, bc);

                                // The load-test result is combined into toolResult, which endBatch
                                // receives below.
                                toolResult &= thisResult;
                                helper.finish(report, bc);
                            }
                        } else {
                            // As in a load test above, a data source that could not be read fails
                            // a test that reads from it.
                            if (position.hasPositions()) {
                                // Only checked when the multi-position actually has positions.
                                testBatchContext.checkDataSourceException();
                            }
                            // Observer events: 0 start, 2 iteration done, 1 end.
                            notifyObservers(0, testBatchContext);

                            // Every data source position is walked only when nothing else drives
                            // iteration: not a data source iterator, not pen testing, and the
                            // iteration option off. Otherwise the tool is applied once, at the
                            // current position.
                            if (!dataSourceIterator && !testBatchContext.isPenTesting() && !TestExecutionUtil.checkIterationOption(this)) {
                                // The reset makes the do-while start at the first combination. The
                                // loop stops when advance returns false after the last one, or
                                // after a single pass in load-testing test mode.
                                position.reset();
                                boolean hadFatalErrors = false;
                                boolean toolIsTestExecutionListener = tool instanceof TestExecutionListener;
                                do {
                                    // Positions that the batch context filters out are skipped but
                                    // still advanced past.
                                    if (testBatchContext.shouldRun(position)) {
                                        testBatchContext.startTestExecution(getTestIdentifierData(), position.toString(), toolIsTestExecutionListener);
                                        // Fatal errors left by an earlier position are remembered
                                        // and cleared, so each position starts without them. The
                                        // flag is set again after the loop, so status 3 is still
                                        // reached.
                                        if (bc != null && bc.hasFatalErrors()) {
                                            hadFatalErrors = true;
                                            bc.clearErrors();
                                        }
                                        // toolResult is passed in and reassigned on each position;
                                        // how results combine across positions is decided by the
                                        // tool's getApplyResult.
                                        toolResult = tool.getApplyResult(input, bc, this, toolResult);
                                        testBatchContext.finishTestExecution(getTestIdentifierData(), toolResult, position.toString(), toolIsTestExecutionListener);
                                        notifyObservers(2, testBatchContext);
                                    }
                                } while (!LoadTestStatusIndicator.isLoadTestingTestMode() && position.advance());
                                // Re-apply bc's fatal errors flag.
                                if (hadFatalErrors) {
                                    bc.setHasFatalErrors();
                                }
                            } else {
                                boolean toolIsTestExecutionListener = tool instanceof TestExecutionListener;
                                testBatchContext.startTestExecution(getTestIdentifierData(), position.toString(), toolIsTestExecutionListener);
                                //---- Get the tool result
                                toolResult = tool.getApplyResult(input, bc, this, toolResult);
                                testBatchContext.finishTestExecution(getTestIdentifierData(), toolResult, position.toString(), toolIsTestExecutionListener);
                                notifyObservers(2, testBatchContext);
                            }

                            notifyObservers(1, testBatchContext);
                        }

                        // endBatch turns the combined tool result into the final success, and
                        // fatal errors in the batch context override it to status 3.
                        success = tool.endBatch(bc, this, toolResult);
                        status = success ? 1 : 2;
                        if (bc.hasFatalErrors()){
                            success = false;
                            status = 3;
                        }
                    } else {
                        // Recursion is requested only when the usable has nested items and the
                        // provider of the batch usable opts in.
                        boolean recursive = false;
                        if (usable.hasNestedItems()){
                            ToolUsable tu = ((BatchUsableProvider) input).getBatchUsableProvider();
                            if (tu instanceof RecursivelyProcessProvider){
                                RecursivelyProcessProvider rpp = (RecursivelyProcessProvider) tu;
                                recursive = rpp.getRecursivelyProcess();
                            }
                        }
                        flags = 16;
                        flags |= 0x20;
                        // Same fixed flags as the single-batch path. Here the batch usable, not
                        // the input, is handed to beginBatch.
                        bc = tool.beginBatch(usable, recursive, flags, this, null, testBatchContext);
                        if (input != null){
                            bc.trackUsable(input, usable);
                        }
                        tts.addErrorSummary(bc);

                        MultiPosition position =  testBatchContext.getMultiPosition();

                        // In this path the usable drives the iteration through iterate. Its result
                        // counts toward toolResult only when the tool's success indicator is
                        // enabled.
                        if (isLoadTesting()){
                            if (dataSourceIterator){
                                boolean result = usable.iterate(tool, bc, this);
                                if (tool.isEnabledSuccessIndicator()){
                                    toolResult &= result;
                                }
                            } else {
                                try {
                                    // A load test without a data source iterator takes a new
                                    // position, and finally unlocks it even if iterate throws.
                                    position.setToNewPosition();
                                    boolean result = usable.iterate(tool, bc, this);
                                    if (tool.isEnabledSuccessIndicator()){
                                        toolResult &= result;
                                    }
                                }
                                finally {
                                    position.unlock();
                                }
                            }
                        } else if (!dataSourceIterator){
                            // Same per-position do-while as in the single-batch path, but without
                            // the shouldRun filtering or the per-position start and finish calls.
                            notifyObservers(0, testBatchContext);
                            position.reset();
                            do {
                                boolean result = usable.iterate(tool, bc, this);
                                if (tool.isEnabledSuccessIndicator()){
                                    toolResult &= result;
                                }
                                notifyObservers(2, testBatchContext);
                            } while (!LoadTestStatusIndicator.isLoadTestingTestMode() && position.advance());
                            notifyObservers(1, testBatchContext);
                        } else {
                            // As a data source iterator, the recorder is initialised and the
                            // usable is iterated once. No start or end events are sent, only the
                            // iteration event.
                            testBatchContext.getTopBatchContext().initRetrievedRecorder();
                            boolean result = usable.iterate(tool, bc, this);
                            if (tool.isEnabledSuccessIndicator()){
                                toolResult &= result;
                            }
                            notifyObservers(2, testBatchContext);
                        }

                        success = tool.endBatch(bc, this, toolResult);
                        status = success ? 1 : 2;
                        if (bc.hasFatalErrors()){
                            success = false;
                            status = 3;
                        }
                    }
                }
                catch (InterruptedException e){
                    // An interruption ends the batch as failed and is rethrown. The return below
                    // is skipped, but the outer finally still reports the run as failed.
                    success = false;
                    tool.endBatch(bc, this, false);
                    throw e;
                }
                catch (Throwable e){
                    // Catch exceptions thrown by tool, but make sure all resources are properly released via
                    // tool.endBatch(...)
                    Logger.getLogger().error(e);
                    // The error is shown in the batch context's error output when it has one,
                    // otherwise as a message. The batch is then ended as failed and status becomes
                    // 3.
                    if (bc instanceof ErrorOutputBatchContext){
                        ErrorOutputBatchContext eo = (ErrorOutputBatchContext) bc;
                        eo.report(new ExceptionError(e), true);
                    }
                    else {
                        AppLogger.showMessage(Util.getMessage(e));
                    }
                    status = 3;
                    tool.endBatch(bc, this, false);
                    success = false;
                }
                finally {
                    // Clears the tag set by markInput on every path through the inner try.
                    unmarkInput();
                }
            }

            if (status == 0){
                Logger.getLogger().warn("Unknown status!");
            }

            // Load test runs leave the stored run status unchanged.
            if (!isLoadTesting()){
                setRunStatus(status);
            }

            if (status == 3){
                success = false;
            }

            // The result is logged through the test batch context on normal return only.
            testBatchContext.logTestResult(this, success);

            return success;
        }
        finally {
            // Runs on a normal return and on exceptions after the acceptance check. It adds the
            // result to the summary unless it is already there, updates the report, notifies the
            // external reporter, removes the observer, fires completion for the innermost batch
            // test and stops timing.
            reportRunResult(success, executor, testBatchContext, alreadyReported, tts, iterDescription);

            handleTestReport(report, success, bc, testBatchContext);

            if (!isLoadTesting() && reporter != null){
                try {
                    // The reporter receives only the success flag and a null detail. A
                    // RemoteException is shown and logged but never rethrown, so it cannot mask
                    // the run's own outcome.
                    reporter.reportResult(success, null);
                    Object[] params = {getName(), reporter.getTargetName()};
                    String STR_MSG = WebtoolConstants.get("reported.exec.assertion.updated.compound", params);
                    AppLogger.showMessage(STR_MSG);
                }
                catch (RemoteException re){
                    Object[] params = {getName(), reporter.getTargetName(), re.getClass(), re.getMessage()};
                    String STR_MSG = WebtoolConstants.get("failed.report.exec.result.compund", params);
                    AppLogger.showMessage(STR_MSG);
                    Logger.getLogger().warn(re);
                }
            }

            this.removeObserver(tts);

            // signal complete if we are at the bottommost batch
            if (testBatchContext != null && testBatchContext.getBatchTest() == this){
                // Completion is fired only when this test is the batch test of the context, that
                // is, the innermost level of the batch.
                testBatchContext.fireTestComplete();
            }

            // mark the end of the execution of this test for timing purposes
            if (testBatchContext != null && tool != null ) {
                testBatchContext.endTimeMeasurement(tool.getName(), ToolTest.class.getName());
            }
        }
    }

    /**
     * The executor receives the result only when the run started from a test suite or the
     * iteration option is on, and never while a regression control is being created. The last
     * parameter carries the iteration description from run.
     */
    private void reportRunResult(boolean success, TestExecutor executor, TestBatchContext testBatchContext, boolean alreadyReported, ToolTestSummary tts, String dataSourceResult) throws InterruptedException {
        TestResult result = success ? TestResult.SUCCESS : TestResult.FAILURE;

        if (!alreadyReported) {
            tts.addResult(result);
        }

		// if it's a top-level run or regular execution of a tool test - report the result
        boolean showAllIterations = testBatchContext.originateFromTestSuite() || TestExecutionUtil.checkIterationOption(this);
        if (executor != null && !executor.getCreatingRegressionControl() && showAllIterations) {
    		executor.addResult(this, result, testBatchContext);
    	}

    	// report test result: 2 ok, 1 failed
    	tts.endTest(this.getTestIdentifierData(), success ? 2 : 1, dataSourceResult);
    }


    /**
     * A created control is reported as UPDATED_CONTROL and anything else as FAILURE, and only for
     * runs started from a test suite. A non-null summary only produces a warning.
     */
    void reportCreateRegressionResult(boolean created, TestExecutor executor, TestBatchContext testBatchContext, TestSummary testSummary) throws InterruptedException{
	    TestResult result = created ? TestResult.UPDATED_CONTROL : TestResult.FAILURE;
        if(testSummary != null) {
            Logger.getLogger().warn("Expected null TestSummary");
        }

        if (executor != null && testBatchContext.originateFromTestSuite()){
	        executor.addResult(this, result, testBatchContext);
        }
	}


    /**
     * Update the test report with the outcome of this run.
     *
     * @param report Tool test report (contains file name)
     * @param success The success flag.
     * @param bc The batch context of the run.
     * @param tbc The test batch context of the run.
     * @see com.ellelia.tool.BatchContext
     */
    protected void handleTestReport(TestReport report, boolean success, BatchContext bc, TestBatchContext tbc){
        // Makes sure a failed run counts at least one failure and attaches the batch context's
        // error output when there are failures. A failing report with no result gets an empty text
        // result, and data source details are added to every non-null report.
        if (report != null){
            // Example: success false with a count of 0 raises the count to 1; a count already
            // above 0 is left alone.
            if (!success && report.getFailureCount() == 0){
            	// Hack to catch failures that are not counted...
                report.incrementFailureCount();
            }

            if (report.getFailureCount() > 0){
                if (bc instanceof ErrorOutputBatchContext){

	                ErrorOutput eo = ((ErrorOutputBatchContext) bc).getOutput();
	                report.attemptSetResult(eo);
                }
            }

            // For report tree failure top-level node content shouldn't be empty
            if(report.getFailureCount() > 0 && report.getResult() == null) {
                report.setResult(new TextUsable(""));
            }

            ToolTestUtil.addReportDataSourceData(report, bc, tbc);
        }
    }

    /**
     * Adds an observer for the current thread.
     */
     @Override
	 public void addObserver(TestSuiteObserver observer) {
    	// Duplicates are ignored, so adding the same observer twice needs only one removal.
    	if (!observersThreadLocal.get().contains(observer)){
    		observersThreadLocal.get().add(observer);
    	}
	}

     @Override
	 public List<TestSuiteObserver> getObservers(){
		// Returns the live list of the calling thread, not a copy, so changes made through it
		// affect later notifications.
		return observersThreadLocal.get();
	}

     @Override
	 public void removeObserver(TestSuiteObserver observer){
		observersThreadLocal.get().remove(observer);
	}

     @Override
	 public void removeAllObservers(){
		observersThreadLocal.get().clear();
	}

	/**
	 * Only observers registered on the calling thread receive the event.
	 */
	protected void notifyObservers(int eventType, TestBatchContext testBatchContext){
    	for(TestSuiteObserver tso : observersThreadLocal.get()) {
    		tso.testSuiteEvent(this, eventType, testBatchContext);
    	}
	}

    public boolean isValidOutput(Object obj){
    	// A tool test takes no outputs itself, and getPossibleOutputs accordingly offers none.
    	return false;
    }

    public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs){
    	return new EmptyIterator();
    }

    /**
     * Set the input for this test.
     *
     * @param theInput The input to set.
     */
    public void setInput(ToolUsable theInput){
    	// Replaces the input without parenting it to this test as the constructor does. A set
    	// inputName still takes precedence in resolveInput.
    	input = theInput;
    }

    /** {@inheritDoc} */
    @Override
    public void addSpecificPopupMenuItems(MenuElement menu){
       if (tool instanceof SpecificPopupMenuProvider){
            ((SpecificPopupMenuProvider) tool).addSpecificPopupMenuItems(menu);
       }
    }

    /** {@inheritDoc} */
    @Override
	public void writeExternal(SerializationOutput out) throws IOException {
    	// Always writes the version 4 layout, in the order that readExternal's case 4 reads it:
    	// base data, performance group, input-name flag and name, tool, input flag and input.
    	out.writeByteVersion(VERSION);

    	super.writeExternal(out);
    	out.writeString(performanceGroupId, "performanceGroup");
    	out.writeBoolean(inputName != null, "writeInputName");
    	if (inputName != null){
    		out.writeUTF(inputName, "inputName");
    	}
    	// The tool must be set; the tool is always written, but the input only behind its presence
    	// flag.
    	tool.writeOn(out);
        out.writeBoolean(input != null, "writeInput");
        if (input != null){
        	FileUtil.writeObject(out, input);
        }
    }

    /**
     * No branches are really <i>named objects</i>, but they do
     * contain the objects returned by this method.
     */
    public NamedObject getNamedObject(){
        return getTool();
    }

    /**
     * No branches are really <i>named objects</i>, but they do
     * contain them. Since this is the test that contains the tool,
     * make sure that it returns the named objects for its tool.
     *
     * @return A list of references to the named objects this object contains.
     */
    @Override
	public Iterator getNamedObjects(){
        // The tool comes first, followed by the base class's named objects.
        return new ComboIterator(new Iterator[]{new SingleIterator(tool), super.getNamedObjects()});
    }

    /** {@inheritDoc} */
    @Override
	public Iterator<OutputProvider> getOutputProviders(){
        return ToolUtil.getOutputProviders(tool);
    }

    /**
     * Create a regression control for this test using the regression control creator for the executor.
     */
    @Override
	public boolean createRegressionControl(TestExecutor executor, RegressionOptions regOptions, int flags, TestBatchContext testBatchContext, TestSummary testSummary)
		throws InterruptedException{

      // The executor determines which creator is used; the test only passes its arguments on.
      AbstractRegressionControlCreator creator = RegressionControlCreatorFactory.getRegressionControlCreator(executor, this);
      boolean created = creator.createRegressionControl(this, executor, regOptions, flags, testBatchContext, testSummary);
      return created;
    }

    /**
     * Find the OutputProvider (depth first search) that is interested in an output.
     *
     * @return The first OutputProvider (depth first) that accepts output.
     */
    @Override
	public OutputProvider getInterestedOutputProvider(RelocatableBranch branch) {
        return tool.getInterestedOutput(branch);
    }

    @Override
	public OutputProvider getResultCollectorOutputProvider() {
        return tool.getResultCollectorOutputProvider();
    }

    public DataSource getDataSource(String name){
    	// Requires a parent suite, since names are resolved in the suite's scope.
    	return getParentTestSuite().resolveDataSource(name);
    }

    @Override
	public boolean matches(Component control){
        // Matches only a ToolTestControl that shows this exact instance, compared by identity.
        if (control instanceof ToolTestControl){
            if (this == ((ToolTestControl) control).getToolTest()){
                return true;
            }
            return false;
        }
        return false;
    }

    /** {@inheritDoc} */
	@Override
	public void dataSourceNameChanged(String oldName, String newName){
    	// The rename goes to the tool and, when the input uses data sources, to the input. The
    	// same pattern is used below for key stores, encoders and properties.
    	tool.dataSourceNameChanged(oldName, newName);
    	if (input instanceof DataSourceUser){
    		((DataSourceUser) input).dataSourceNameChanged(oldName, newName);
    	}
	}

    /** {@inheritDoc} */
	@Override
	public void addDataSources(TopBatchContext context){
		// A disabled test contributes no data sources. Otherwise test logic variables come first,
		// then the tool's data sources, then the input's.
		if (isEnabled()){
			TestLogicUtil.addTestLogicVariableDataSources(this, context);
			tool.addDataSources(context);
			if (input instanceof DataSourceUser){
				((DataSourceUser) input).addDataSources(context);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean directlyUsesDataSource(String name){
    	// Always false for the test itself; acceptVisitor still visits the tool and the input.
    	return false;
    }

    /** {@inheritDoc} */
	@Override
	public void acceptVisitor(DataSourceUserVisitor visitor){
		// Visit order: this test, then the tool, then the input when it uses data sources.
		visitor.visit(this);
		tool.acceptVisitor(visitor);
		if (input instanceof DataSourceUser){
			((DataSourceUser) input).acceptVisitor(visitor);
		}
    }

    public void addReferencedColumnNames(Set<String> columnNames){
    }

    @Override
	public void keyStoreDataNameChanged(String oldName, String newName){
    	if (tool instanceof KeyStoreDataUser){
    		((KeyStoreDataUser) tool).keyStoreDataNameChanged(oldName, newName);
    	}
    	if (input instanceof KeyStoreDataUser){
    		((KeyStoreDataUser) input).keyStoreDataNameChanged(oldName, newName);
    	}
    }
    @Override
	public boolean usesKeyStoreData(String name){
    	// The input is checked before the tool, and a match in either is enough.
    	if (input instanceof KeyStoreDataUser){
    		if (((KeyStoreDataUser) input).usesKeyStoreData(name)){
    			return true;
    		}
    	}
    	if (tool instanceof KeyStoreDataUser){
    		if (((KeyStoreDataUser) tool).usesKeyStoreData(name)){
    			return true;
    		}
    	}
    	return false;
    }

    @Override
	public void customEncoderNameChanged(String oldName, String newName){
    	if (tool instanceof CustomEncoderUser){
    		((CustomEncoderUser) tool).customEncoderNameChanged(oldName, newName);
    	}
    	if (input instanceof CustomEncoderUser){
    		((CustomEncoderUser) input).customEncoderNameChanged(oldName, newName);
    	}
    }

    @Override
	public boolean usesCustomEncoder(String name){
    	if (input instanceof CustomEncoderUser){
    		if (((CustomEncoderUser) input).usesCustomEncoder(name)){
    			return true;
    		}
    	}
    	if (tool instanceof CustomEncoderUser){
    		if (((CustomEncoderUser) tool).usesCustomEncoder(name)){
    			return true;
    		}
    	}
    	return false;
    }

    @Override
	public boolean usesProperty(String propertyName){
    	// A tool that is a PropertyUser is checked through PropertyUtil, and if it does not use
    	// the property the input is checked next. For a PropertyUserProvider tool the answer is
    	// returned directly and the input is not consulted.
    	if (tool instanceof PropertyUser){
	    	if (PropertyUtil.usesProperty(propertyName, (PropertyUser) tool)){
	    		return true;
	    	}
    	}
    	else if (tool instanceof PropertyUserProvider){
    		return PropertyUtil.usesProperty(propertyName, (PropertyUserProvider) tool);
    	}

    	if (input instanceof PropertyUser){
    		if (((PropertyUser) input).usesProperty(propertyName)){
    			return true;
    		}
    	}

    	return false;
    }

    /** {@inheritDoc} */
    @Override
    public void propertyNameChanged(String oldName, String newName){
    	if (tool instanceof PropertyNameChangeListener){
    		((PropertyNameChangeListener) tool).propertyNameChanged(oldName, newName);
    	}
    	if (input instanceof PropertyNameChangeListener){
    		((PropertyNameChangeListener) input).propertyNameChanged(oldName, newName);
    	}
    }

    /** {@inheritDoc} */
    @Override
    public void setIsReferenced(boolean aBool){
    	super.setIsReferenced(aBool);
    	// The referenced state is kept on both this test and its tool.
    	tool.setIsReferenced(aBool);
    }

    public boolean isBlackBox(){
        return blackBox;
    }

    public void setBlackBox(boolean blackBox){
        this.blackBox = blackBox;
    }

    @Override
    public TestSummary createTestSummary(TestBatchContext testBatchContext, TestSummary parentSummary, List<TestExecutionListener> executionListener) {
        TestSummary ret = null;
        // Inside a suite summary, the suite builds the tool test summary. Otherwise a standalone
        // one is created under the given parent.
        if(parentSummary instanceof TestSuiteSummary) {
            ret = ((TestSuiteSummary)parentSummary).createToolTestSummary(testBatchContext, this, executionListener);
        } else {
            ret = new ToolTestSummary(testBatchContext, this, parentSummary, executionListener);
        }
        return ret;
    }

    @Override
    public TestSummary createRootTestSummary(TestBatchContext testBatchContext, TestSummary parentSummary, List<TestExecutionListener> executionListener) {
        // A tool test never provides a root summary.
        return null;
    }

    @Override
	public String getIconName(){
    	return tool.getIconName();
    }

    @Override
    public final void writeXML(Writer out, WriteContext wc) throws IOException {
        StructureReportUtil.writeStructureXML(out, this, wc);
    }

    /**
     * Set the test result reporter used to report results after a run.
     *
     * @param resultReporter The result reporter.
     */
    public void setResultReporter(TestResultReporter resultReporter){
    	reporter = resultReporter;
    }

    /**
     * If a diff tool control exists for this test, then return the RestorableState
     * of its diff tool. Otherwise, return null.
     *
     * @see webtool.diff.DiffTool
     */
    public RestorableState getDiffState() throws InterruptedException{
    	// Only a tool that is itself an OutputProvider can have a diff control under it. The
    	// control is looked up through this test's tree node, and a state is returned only when
    	// its tool is a DiffTool.
    	TestTreeNode testNode = getNode();
        RestorableState state = null;
        if (getTool() instanceof OutputProvider){
    	    DiffToolControl diffControl = SwingToolTestUtil.findExistingDiffToolControl(testNode,
                                                                (OutputProvider) getTool());
    	    if (diffControl != null){
    	    	Tool tool = diffControl.getTool();
    		    if (tool instanceof DiffTool){
                    DiffTool diffTool = (DiffTool) tool;
                    state = diffTool.getState();
                }
            }
    	}
    	return state;
    }

    /**
     * Does this test have flow logic?
     */
    public boolean hasTestFlowLogic(){
    	// testLogic comes from the base class; the logic must be both present and active.
    	if ((testLogic != null) && testLogic.isActive()){
    		return true;
    	}
    	return false;
    }

    public void setStubServer(boolean deployedStubServer){
        stubServer = deployedStubServer;
    }

    public String getFullPathName(){
        // Example: GRS path "A/B" and name "Login" give "A/B/Login". A normal test with no suite
        // gives "/Login".
        return getGRSPathName() + "/" + getName();
    }

    /**
     * Orders tool tests by their full path name.
     */
    @Override
	 public int compareTo(ToolTest other){
        // A non-null test sorts after null. Otherwise full path names are compared as strings, so
        // two tests with the same path compare as equal.
        if (other == null) return 1;
        return this.getFullPathName().compareTo(other.getFullPathName());
    }

    /** {@inheritDoc} */
    public AggregateOutputProvider getAggregateOutputProvider(){
        return ToolUtil.getAggregateOutputProvider(getTool());
    }

    @Override
    public void accept(ResourceVisitor visitor) {
        // Only the tool is visited; the input is not.
        if (tool != null) {
            tool.accept(visitor);
        }
    }

    @Override
    String getNameForTestIdentifierData() {
        return getName();
    }

    protected boolean isLoadTesting(){
        // True when this test was deployed as a stub server or the application is load testing
        // globally.
        if (stubServer || LoadTestStatusIndicator.isLoadTesting()){
            return true;
        }
        return false;
    }

    /**
     * True only when the input is a plain InputUsable, the tool names a data source whose columns
     * are known, and the input reports that it uses those columns. Every other case gives false.
     */
    public boolean isInputUsingDataSource(){
        boolean ret = false;
        Object inputUsable = getInput();
        if (inputUsable instanceof InputUsable){
            String dsName = tool.getDataSourceName();
            if (dsName != null){
                List<String> dsColumns = DataSourceUtil.getDataSourceColumns(this, dsName);
                if (dsColumns != null){
                    ret = ((InputUsable) inputUsable).isUsingDataSource(new HashSet<String>(dsColumns));
                }
            }
        }
        return ret;
    }
}
