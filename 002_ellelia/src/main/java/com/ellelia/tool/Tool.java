package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.app.AttributeProvider;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.data.IDataSourceInformationProvider;
import com.ellelia.data.VirtualDataSourceIndex;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.data.WritableDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.Console;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.DropSite;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.gui.ReferenceableObject;
import com.ellelia.gui.ResultIDProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.gui.ToolUsableTreeNode;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyOwner;
import com.ellelia.regex.BadRegExException;
import com.ellelia.regex.RegularExpression;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.Test;
import com.ellelia.resource.ImageResource;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ClassUtil;
import com.ellelia.util.DeserializationCompletedListener;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.DisableProvider;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationMessageCollector;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SingleIterator;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.ValidFeaturesDiscriminator;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.common.collections.IdentityHashSet;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Base class of all tools.
 */
public abstract class Tool extends Observable
	implements AttributeProvider, Cloneable, ControlFactory, DataSourceUser,
		DeserializationCompletedListener, DisableProvider, DropSite,
		IDataSourceInformationProvider, IconNameProvider, NamedObject, ReadyProvider,
		ReferenceableObject, RelocatableBranch, ResultWindowUser, WritableDataSourceUser,
		ExpectedArgsProvider, ResourceElement {

	/**
	 * Current tool data version. readToolExternal accepts 1 through this value.
	 */
	private static final int VERSION = 14;

	/**
	 * Bit flags that may be combined. For example, a status of 3 means both CREATE_OUTPUT and
	 * SHOW_OUTPUT.
	 */
	public static final int CREATE_OUTPUT = 1;
	public static final int SHOW_OUTPUT = 2;
	public static final int REGISTER_ON_ERROR = 4;
	public static final int SHOW_ON_ERROR = 8;
	public static final int USE_PARENT_OUTPUT = 16;
	public static final int REPORT_AUX_ERRORS_1 = 32;
	public static final int INLINE = 64;

	/**
	 * The ordering of these values is used by usesErrorOutput to take a maximum.
	 */
	public static final int USE_OUTPUT_NEVER = 0;
	public static final int USE_OUTPUT_SOMETIMES = 1;
	public static final int USE_OUTPUT_ALWAYS = 2;

	public static final String DESCRIPTION_PREFIX = "tool.description.";

	private static final String NL_CHAINED_TOOL_NAME = "<ChainedTool name=\"";
	private static final String NL_CHAINED_TOOL2 = "</ChainedTool>";
	private static final String NL_CHAINED_TOOLS1 = "<ChainedTools>";
	private static final String NL_CHAINED_TOOLS2 = "</ChainedTools>";
	public static final String NL_CONFIGURATION = "<Configuration";
	public static final String NL_CONFIGURATION2 = "</Configuration>";
	protected static final String NL_TYPE = "type";
	protected static final String NL_METHOD = "Method: ";
	protected static final String NL_DATA_SOURCE = "dataSource";
	protected static final String NL_END = ">";
	protected static final String NL_END2 = "/>";
	protected static final String NL_SINGLE_QUOTE = "\"";
	protected static final String NL_QUOTE_END = NL_SINGLE_QUOTE + NL_END;
	protected static final String NL_QUOTE_END2 = NL_SINGLE_QUOTE + NL_END2;
	protected static final String NL_FILE = "File: ";

	public static final String NL_PARAMETERIZED = "Parameterized: ";

	protected static final String NL_TEST_PATH_ATTRIBUTE = " testPath=\"";

	protected static final String NL_SCRIPT = "Script";
	protected static final String NL_ARG_LIST = "()";

	/**
	 * The suffix is shared by all tools and is appended to every icon key, both the tool's own and
	 * DEFAULT_ICON.
	 */
	public static String suffix = "";

	private static ToolInputProvider defaultToolInputProvider = null;

	/**
	 * Used for gui management highlighting.
	 */
	protected RegularExpression pattern = null;

	/**
	 * Used for gui management highlighting.
	 */
	protected String patternKeys = null;

	private boolean isCanceled = false;

	protected boolean allowToolbar = true;

	private transient boolean isReferenced = false;

	/**
	 * The default provider returns itself, not the tool, so each tool instance gets its own ID
	 * object. After clone the copy shares this provider and therefore the same ID until
	 * setResultIDProvider is called.
	 */
	protected transient ResultIDProvider idProvider
		= new ResultIDProvider() {
			@Override
			public Object getResultWindowID() {
				return this;
			}
		};

	private static final String TRANSFORMED_SOURCE
		= ToolConstants.get("transformed.source");


	/**
	 * The default tool name.
	 */
	protected static final String NL_DEFAULT_TOOL = "DefaultTool";

	/**
	 * Key stem of the icon resource.
	 */
	public static final String DEFAULT_ICON = NL_DEFAULT_TOOL;

	/**
	 * Version prefix for reading the version number string.
	 */
	private static final String NL_VERSION = "v";

	/**
	 * The stub for untitled tools.
	 */
	protected static final String NL_UNTITLED = "untitled";

	/**
	 * Test or Cycle back pointer. This field is not serialized.
	 * 
	 */
	protected transient Branch parentBranch;

	private static final Vector<DeprecatedToolHandler> deprecatedToolHandlers = new Vector<>();
	private List<String> dataSourceNames = new ArrayList<>();

	protected boolean enabled = true;
	protected String analysisType = "functional_analysis";

	private boolean isCreatedFromPolicy = false;

	private boolean usesAutomaticallyGeneratedName = false;



	/**
	 * Cache the result of <code>isUsingGivenDataSource()</code>.
	 */
	private Boolean usingGivenDataSource;

	protected String name;

	/**
	 * Dispatch reading to the correct Tool subclass.
	 *
	 * Throw IOEXception so that the derived class does not have
	 * to handle exceptions thrown when the type is not a Tool.
	 */
	public static Tool readFrom(SerializationInput in, Branch parent) throws IOException,
	    ClassNotFoundException {
		Tool tool;
		in.startClass();

		// The first string decides the stream layout. "v" introduces the layout that writeOn
		// produces: an external version, a class name and a length-prefixed buffered object. Any
		// other value is read as the tool's fully qualified class name, and the tool data follows
		// inline.
		String ver = in.readStringVersion();

		try {
			if (ver.equals(NL_VERSION)) {
				int objectVersion = in.readIntVersion();
				// Only external versions 1 and 2 are accepted here. writeOn always writes 2. The
				// data version inside the buffer is checked separately by readToolExternal against
				// VERSION.
				if (objectVersion < 1 || objectVersion > 2 ) {
					throw new UnsupportedVersion(objectVersion);
				}

				String name = in.readClassName();
				// A registered DeprecatedToolHandler takes precedence over class loading, so a
				// stored class name that no longer exists can be mapped to a replacement tool. The
				// handler reads the data itself.
				DeprecatedToolHandler handler = getHandlerForClass(name);
				if (handler != null) {
					tool = handler.getReplacementTool(in, parent);
					updateCreatedObject(in, tool);
				} else {
					try {
						Class<?> toolClass = Class.forName(name);
						tool = (Tool)toolClass.newInstance();
						tool.setParentBranch(parent);
					} catch (Exception x) {
						AppLogger.logException(x);
						// The class cannot be instantiated. This skips the buffered object by its
						// length prefix so the stream stays aligned for whatever follows, and
						// returns null instead of a tool.
						in.skip(in.readInt(""));
						return null;
					}

					DeserializationListener listener = updateCreatedObject(in, tool);

					try {
						// The deserialization listener is told about the new tool before its data
						// is read, so the listener sees the instance even if reading fails part
						// way.
						in.readBufferedObject(new ToolExternalizable(tool, objectVersion, name),
								listener);
					} catch (UnsupportedVersion uv) {
						// Make a location for the exception message
						Object obj = AppFeatureProvider.getAppFeature(SerializationMessageCollector.class);
						// A newer data version is reported but not rethrown. The tool is still
						// returned, holding whatever was read before the version check failed.
						BaseLocation bl = BranchUtil.getBaseLocation(parent);

						String msg;
						if (bl == null) {
							msg = ToolConstants.get("file.was.saved.with.a.newer.version");
						} else {
							msg = ToolConstants.get("file.was.saved.with.a.newer.version.compound",
												 new Object[] {bl.getName()});
						}

						if (obj instanceof SerializationMessageCollector) {
							SerializationMessageCollector collector = (SerializationMessageCollector)obj;
							AppLogger.logUniqueMessage(collector, msg, uv);
						} else {
							AppLogger.showMessage(msg);
							AppLogger.logException(uv);
						}
					} catch (IOException io) {
						AppLogger.showMessage(ToolConstants.get("error.openning.file",
										   new Object[] {io.getMessage()}));
						AppLogger.logException(io);
						// An I/O failure inside the buffer returns null. The buffered wrapper is
						// expected to keep the outer stream positioned.
						tool = null;
					}
				}
			} else {
				// Legacy layout. The version string is the class name, and readExternal consumes
				// the tool data directly, with no length prefix and no deprecated-handler lookup.
				Class<?> toolClass = Class.forName(ver);
				try {
					tool = (Tool)toolClass.newInstance();
				} catch (InstantiationException x) {
					AppLogger.logException(x);
					throw new IOException(x.getMessage());
				} catch (IllegalAccessException x) {
					AppLogger.logException(x);
					throw new IOException(x.getMessage());
				}

				tool.readExternal(in);
			}
		} finally {
			// endClass must pair with startClass on every path, including the early null return
			// and any thrown exception.
			in.endClass();
		}

		return tool;
	}

	private static DeserializationListener updateCreatedObject(SerializationInput in,
			Tool tool) {
		DeserializationListener listener = null;
		// Only inputs that provide a listener are notified. The listener, or null, is returned for
		// the buffered read.
		if (in instanceof DeserializationListenerProvider) {
			listener = ((DeserializationListenerProvider)in).getDeserializationListener();
			if (listener != null) {
				listener.createdObject(tool);
			}
		}

		return listener;
	}

	private Icon icon = null;
	private String iconName = null;

	/**
	 * Default constructor for serialization ONLY.
	 */
	protected Tool() {
		// readFrom instantiates tools through this no-argument constructor.
		this(NL_UNTITLED, NL_DEFAULT_TOOL);
	}

	/**
	 * Constructor used by tool classes.
	 */
	protected Tool(String aName, String anIcon) {
		name = aName;
		iconName = anIcon;
		// Icons are loaded only when an app console is shown. Otherwise icon stays null.
		if (App.showAppConsole()) {
			setIcon(null);
		}
	}

	/**
	 * Activate the results found in a TextResultWindow handling highlights on
	 * applied patterns. Pattern highlighting is handled by this method.
	 *
	 * @param win Window
	 * @param text string of text.
	 */
	public void activateResults(TextResultWindow win, String text) {
		// Highlighting happens only when the match count equals the number of key characters. Key
		// i maps to group i + 1, since group 0 is the whole match. For example, keys "ab" with two
		// groups give 'a' to group 1 and 'b' to group 2.
		if (pattern != null && patternKeys != null && pattern.search(text) &&
		    pattern.getNumMatches() == patternKeys.length()) {
			GenericToolUsable box = new GenericToolUsable();
			for (int i = 0; i < patternKeys.length(); i++) {
				box.setKeyValue(patternKeys.charAt(i), pattern.getMatch(i + 1));
			}
			win.view(box);
		}
	}

	/**
	 * Execute the contents of a Tool using the specified object as a source.
	 * This contract tests if the batchContext should run the tool or not.
	 *
	 * @param toolUsable the object being tested or operated on. Tools may opt to
	 * ignore this input by setting ignoreArguments to 'true.'
	 * @param batchContext encapsulates batch state and results.
	 * @param context carries current VM context
	 * @return implementation dependent value. Returns are evaluated using
	 * isSuccess().
	 * @throws InterruptedException
	 */
	public final Object apply(ToolUsable toolUsable, BatchContext batchContext, Context context)
		throws InterruptedException {

		// Check for CANCEL.
		if (Thread.interrupted()) {
			// Thread.interrupted clears the interrupt flag, so cancellation is reported only
			// through this exception.
			throw new InterruptedException();
		}

		// With a batch context, a disabled tool or a failed limit test counts as success and
		// applyTool is skipped. A null batch context always runs the tool.
		if (batchContext != null && (!batchContext.testLimit() || !isEnabled())) {
			return App.TRUE;
		} else {
			return applyTool(toolUsable, batchContext, context);
		}
	}

	public final boolean getApplyResult(ToolUsable toolUsable, BatchContext batchContext,
		Context context, boolean toolResult) throws InterruptedException {

		boolean ret = toolResult;

		Object obj = apply(toolUsable, batchContext, context);
		// Only an enabled success indicator affects the combined result. Otherwise the incoming
		// toolResult passes through unchanged.
		if (isEnabledSuccessIndicator()) {
			ret &= isSuccess(obj);
		}

		// batchContext must not be null here, even though apply accepts null. The retrieved data
		// is cleared after every application, whether or not the result counted.
		batchContext.clearDataRetrieved();
		return ret;
	}

	/**
	 * Execute the contents of a Tool using the specified object as a source.
	 *
	 * @param toolUsable the object being tested or operated on. Tools may opt to
	 * ignore this input by setting ignoreArguments to 'true.'
	 * @param batchContext encapsulates batch state and results.
	 * @param context carries current VM context
	 * @return implementation dependent value. Returns are evaluated using
	 * isSuccess().
	 * @throws InterruptedException
	 */
	protected abstract Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context)
		throws InterruptedException;

	/**
	 * Tests whether a ToolUsable is an appropriate argument to operate on. Value
	 * filters may be applied at this point. This is the test responsible for
	 * gui filter behavior.
	 *
	 * @param toolUsable usable to test.
	 * @return true if acceptable.
	 */
	public boolean accepts(ToolUsable toolUsable) {
		return true;
	}

	/**
	 * Tests whether a BatchUsable is an appropriate argument to operate on. Value
	 * filters may be applied at this point. This is the test responsible for
	 * gui filter behavior.
	 *
	 * @param batchUsable usable to test.
	 * @return true if acceptable.
	 */
	public boolean accepts(BatchUsable batchUsable) {
		return true;
	}

	/**
	 * Tests if the tool is valid, as decided by the application's
	 * ValidFeaturesDiscriminator if there is one.
	 * @return true if valid.
	 */
	public boolean isValid() {
	    boolean ret = true;

		// Check feature access...
	    ValidFeaturesDiscriminator vfd = AppFeatureProvider.getAppFeature(
			ValidFeaturesDiscriminator.class);
		// Every tool is valid when no discriminator is registered.
		if (vfd != null) {
			ret = vfd.isValidFeature(this);
		}

	    return ret;
	}


	public synchronized Object clone() {
		try {
			// Object.clone is shallow. The copy gets its own dataSourceNames list but shares
			// pattern, idProvider and parentBranch with the original.
			Tool newTool = (Tool) super.clone();
			newTool.dataSourceNames = new ArrayList<>(dataSourceNames);
			return newTool;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Close the ResultWindow of this tool.
	 */
	public void close() {
		final ResultWindow window = getResultWindow();
		if (window != null) {
			SwingUtil.invokeSoonest(new Runnable() {
				@Override
				public void run() {
					window.close();
				}
			});
		}
	}


	/**
	 * Configures this tool through the ToolConfigurationExecutor found from
	 * the given branch.
	 */
	public void configure(Branch parent) {
		ToolConfigurationExecutor executor = (ToolConfigurationExecutor) BranchUtil.getBranch(parent,
				ToolConfigurationExecutor.class);
		if (executor != null) {
			executor.configure(this);
		}
	}

	public void configure() {
		configure((ActionListener)null);
	}

	/**
	 * This method will derive a ToolControl instance for this tool and show a
	 * configuration dialog.
	 */
	public void configure(ActionListener applyListener) {
		ToolControl control = getNewControl();
		if (control != null) {
			control.showDialog(applyListener);
		}
	}

	/**
	 * Test for object equality. To be implemented in subclasses.
	 */
	@Override
	public abstract boolean equals(Object obj);

	public String getButtonText() {
		return getName();
	}

	public Tool getTool() {
		return this;
	}

	/**
	 * Get the associated icon.
	 * @return the associated icon
	 */
	public Icon getIcon() {
		return icon;
	}

	public String getToolCategory() {
		return "Integration";
	}

	/**
	 * Return the icon name.
	 */
	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}

	@Override
	public void setParentBranch(Branch parent) {
		parentBranch = parent;
	}

	/**
	 * Compute a hashcode for this Object (for use in collections).
	 */
	@Override
	public abstract int hashCode();

	/**
	 * Inform the container that this <code>Tool</code> is not to be serialized.
	 * The default is that the tool should be serialized. If you need this, then
	 * override this method.
	 *
	 * @return false unless overridden.
	 */
	public boolean isTransient() {
		return false;
	}

	public boolean isSuccessIndicator() {
		return false;
	}

	public boolean isEnabledSuccessIndicator() {
		if (enabled && isSuccessIndicator()) {
			return true;
		}
		return false;
	}

	public boolean shouldCreateRegressionControl() {
		return isEnabledSuccessIndicator();
	}

	/**
	 * The boolean interpretation of apply(). Called by the container. By default
	 * this tests if the object is a non false Boolean value. The container will
	 * only call this if isSuccessIndicator() returns <code>true</code>.
	 * Therefore, if your Tool is a success indicator, then override this method.
	 *
	 * @param obj An object. Usually the returned value of apply() but could be
	 * called with any arbitrary object.
	 * @return false unless overridden.
	 */
	public boolean isSuccess(Object obj) {
	    // Only Boolean.TRUE counts as success. A call on a non-indicator is logged but still
	    // evaluated.
	    if (!isSuccessIndicator()) { // this should never happen
			AppLogger.firewall("");
		}
	    if (obj instanceof Boolean) {
			if (((Boolean)obj).booleanValue()) {
				return true;
			}
	    }
		return false;
	}

	/**
	 * Set the associated icon.
	 */
	public final void setIcon(Icon theIcon) {
		if (theIcon == null) {
		    // Retrieve icon from App: sub app will retrieve it
		    // itself if it uses its own images resource bundle.
		    App app = App.getApp();
			ImageResource images;
			if (app == null) {
				images = (ImageResource) ResourceBundle.getBundle(
					"com.ellelia.resource.ImageResource");
			} else {
				images = app.getImageResource();
			}

			// Default mode is off while the tool's own key is tried. A MissingResourceException
			// then leads to DEFAULT_ICON with default mode on. Every path leaves the flag set to
			// true, and icon is null only when both keys are missing.
			images.setDefault(false);
			try {
				icon = (Icon)images.getObject(iconName + suffix);
			} catch (MissingResourceException x) {
				// use default if the tools icon is not found
				images.setDefault(true);
				try {
					icon = (Icon)images.getObject(DEFAULT_ICON + suffix);
				} catch (MissingResourceException x1) {
					icon = null;
				}
			}
			images.setDefault(true);
		} else {
			icon = theIcon;
		}
	}

	/**
	 * Set the associated icon without complicated App stuff.
	 */
	public final void setIcons(Icon theIcon) {
		icon = theIcon;
	}

	/**
	 * Return a suitable icon name to use from anIconName.
	 *
	 * @param anIconName The original icon name
	 * @return true if anIconName is alright, false otherwise
	 */
	public final boolean setIconName(String anIconName) {
		if (anIconName == null) {
			// If anIconName is null, makes a 'sanitized' name.
			iconName = StringUtil.smush(name);
		} else {
			iconName = anIconName;
		}

		App app = App.getApp();
		if (app == null) {
			return false;
		} else {
			// Without an app console no icon is loaded, yet true is returned.
			if (!App.showAppConsole()) {
				return true;
			}

			// Maybe set the associated icon according to this tool's name.
			icon = app.getIcon(iconName + suffix);
			// When no icon exists under the tool's key, the default icon is still assigned, but
			// false is returned to tell the caller the name had no icon.
			if (icon == null) {
				// If there is no icon for this tool then use the generic one.
				icon = app.getIcon(DEFAULT_ICON + suffix);
				return false;
			} else {
				return true;
			}
		}
	}

	public boolean getIsCanceled() {
		return isCanceled;
	}

	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	/**
	 * If the <code>allowUnmanage()</code> call returns false, then this
	 * method will return an array of <code>ActionKey</code> elements that
	 * describe which of the common management actions are allowed. Please see
	 * the allowUnmanage() Javadoc for details. The default implementation
	 * returns null, which allows all common actionKeys.
	 *
	 * @return an array of <code>ActionKey</code> elements that describe
	 * which of the common management actions are allowed, or null if all
	 * actions are allowed.
	 */
	public ActionKey[] getManagerKeys() {
		return null;
	}

	/**
	 * Returns a name for this object.
	 *
	 * @return string representation of the object.
	 */
	@Override
	public String getName() {
		// The generated name is used only when the flag is set and the result is non-blank. The
		// base getAutomaticallyGeneratedName logs a firewall and returns null, so a subclass that
		// sets the flag must override it.
		if (usesAutomaticallyGeneratedName) {
			String autoGeneratedName = getAutomaticallyGeneratedName();
			if (autoGeneratedName != null && autoGeneratedName.trim().length() > 0) {
				return autoGeneratedName;
			}
		}
		return name;
	}

	@Override
	public final Component createControl() {
		return getNewControl();
	}

	/**
	 * This get a new ToolControl instance.
	 */
	public ToolControl getNewControl() {
		return new ToolControl(this);
	}

	/**
	 * Returns the pattern.
	 */
	public RegularExpression getPattern() {
		return pattern;
	}

	/**
	 * Returns the pattern keys.
	 */
	public String getPatternKeys() {
		return (patternKeys == null ? "" : patternKeys);
	}

	@Override
	public boolean isReady() {
		return isValid();
	}

    /**
     * Read old tool versions.
     */
    protected final void oldToolReadExternal(SerializationInput in, int objectVersion)
       throws IOException, ClassNotFoundException
    {
		boolean writePattern;

        // Versions 1 and 2 store fields this class no longer keeps. They are read and discarded so
        // the fields that follow line up.
        switch (objectVersion) {
		case 1:
			in.readObject(""); // guiSupport
			in.readBoolean(""); // enabled
			in.readInt(""); // x
			in.readInt(""); // y
			writePattern = in.readBoolean("writePattern");
			if (writePattern) {
				// Versions 1 to 4 encode ignore-case inside the pattern text. From version 5 on it
				// is a separate boolean.
				setPatternBC(in.readUTF("pattern"));
				patternKeys = (String) in.readObject("patternKeys");
			}
			name = in.readUTF("name");
			break;
		case 2:
			in.readObject("icon");
			writePattern = in.readBoolean("writePattern");
			if (writePattern) {
				setPatternBC(in.readUTF("pattern"));
				patternKeys = (String) in.readObject("patternKeys");
			}
			name = in.readUTF("name");
			break;

		case 4:

			// iconName
			iconName = FileUtil.readUTF(in, "iconName");

			// rolloverIconName, remove this check
			if (objectVersion < 8) {
				// objectVersion is at most 6 on this path, so this field is always consumed for
				// version 4.
				FileUtil.readUTF(in, "rolloverIconName");
			}
			// fall through
		case 3:
			writePattern = in.readBoolean("writePattern");
			if (writePattern) {
				setPatternBC(in.readUTF("pattern"));
				patternKeys = (String) in.readObject("patternKeys");
			}
			name = in.readUTF("name");
			break;

		// Versions 6 to 8 add allowToolbar before the version 5 layout. Only version 6 reaches
		// this method, because readToolExternal sends 7 and up elsewhere.
		case 6:
			// fall through
		case 7:
			// fall through
		case 8:
			// allowToolbar
			allowToolbar = in.readBoolean("allowToolbar");
			// fall through
		case 5:

			// iconName
			iconName = FileUtil.readUTF(in, "iconName");

		    // rolloverIconName, remove this check
			if (objectVersion < 8) {
				FileUtil.readUTF(in, "rolloverIconName");
			}

			writePattern = in.readBoolean("writePattern");
			if (writePattern) {
				String patternText = in.readUTF("pattern");
				boolean ignoreCase = in.readBoolean("ignoreCase");
				setPattern(patternText,ignoreCase);
				patternKeys = in.readUTF("patternKeys");
			}
			name = in.readUTF("name");
			break;

		default:
			throw new IOException();
		}

		// Fix for when iconName becomes null...
		if (iconName == null) {
			iconName = StringUtil.smush(name);
		}

		if (App.showAppConsole()) {
			setIcon(null);
		}
    }

	/**
	 * Reads the top-level tool data. Subclasses may override this to define
	 * custom deserialization; by default <code>readExternal</code> is called.
	 *
	 * @param in An input serialization stream
	 * @param version Object version.
	 * @throws ClassNotFoundException if the specified class is not found.
	 * @throws IOException if i/o error occurs.
	 */
	protected void readTopExternal(SerializationInput in, int version) throws IOException,
	    ClassNotFoundException {
		readExternal(in);
	}

	/**
	 * Reads the object from the specified <code>SerializationInput</code>
	 * stream. By default this delegates to
	 * <code>readToolExternal(SerializationInput)</code>.
	 *
	 * @param in The <code>SerializationInput</code> stream from which to read
	 * the object.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected void readExternal(SerializationInput in) throws IOException,
	    ClassNotFoundException {
		readToolExternal(in);
	}

	/**
	 * Defines the Tool deserialization; subclasses should call this method before
	 * reading their specific properties. These methods are split in this
	 * matter to allow for custom deserializers to be defined in subclasses.
	 *
	 * @param in The <code>SerializationInput</code> stream from which to read
	 * the object.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected final void readToolExternal(SerializationInput in) throws IOException,
	    ClassNotFoundException {
		// Accepted data versions are 1 through VERSION. Versions up to 6 use the old field layout.
		// From 7 on, each case reads the fields added in that version and falls through to older
		// ones, and the common tail is read after the switch.
		int objectVersion = in.readIntVersion();

		if (objectVersion < 1 || objectVersion > VERSION) {
			throw new UnsupportedVersion(objectVersion);
		}

		if (objectVersion <= 6) {
			oldToolReadExternal(in, objectVersion);
		} else {
			switch (objectVersion) {
			case 14:
				// Read the data source name list
				FileUtil.readUTF(in, "dataSourceName", dataSourceNames);
				// fall through
			case 13:
				usesAutomaticallyGeneratedName = in.readBoolean("usesAutomaticallyGeneratedName");
				// fall through
			case 12:
				isCreatedFromPolicy = in.readBoolean("isCreatedFromPolicy");
				// fall through
			case 11:
				// Multiple data sources.
				if (objectVersion < 14) {
					// Versions 11 to 13 store a count followed by that many names. Version 14
					// already read its list in one call above, so the count is skipped for it.
					int size = in.readInt("dataSourceNamesSize");
					for (int i = 0; i < size; i++) {
						addDataSourceName(FileUtil.readUTF(in, "dataSourceName"));
					}
				}
				// The second argument is the value used when the stream has no such field.
				enabled = in.readBoolean("enabled", true);
				break;
			case 10:
				enabled = in.readBoolean("enabled", true);
				// fall through
			case 9:
				// Add the active data source into the list.
				addDataSourceName(FileUtil.readUTF(in, "dataSourceName"));
				// Version 9 stored a single data source name. Version 10 adds the enabled flag
				// before it.
				break;
			// Versions 7 and 8 have no fields beyond the common tail.
			case 7:
			case 8:
				break;
			default:
				throw new UnsupportedVersion(objectVersion);
			}

			allowToolbar = in.readBoolean("allowToolbar", true);

			// iconName
			iconName = FileUtil.readUTF(in, "iconName");

			// rolloverIconName, remove this check
			if (objectVersion < 8) {
				// The rollover icon name exists only before version 8. It is read and discarded to
				// keep the stream aligned.
				FileUtil.readUTF(in, "rolloverIconName");
			}

			boolean writePattern = in.readBoolean("writePattern");
			if (writePattern) {
				String patternText = in.readUTF("pattern");
				boolean ignoreCase = in.readBoolean("ignoreCase");
				setPattern(patternText,ignoreCase);
				patternKeys = in.readUTF("patternKeys");
			}
			name = in.readUTF("name");
		}

		// Fix for when iconName becomes null...
		if (iconName == null) {
			// A missing icon name is derived from the tool name, so setIcon and setIconName always
			// have a key to look up.
			iconName = StringUtil.smush(name);
		}

		if (App.showAppConsole()) {
			setIcon(null);
		}
	}

	@Override
	public void deserializationCompleted() {
	}

	private void addDataSourceName(String dataSourceName) {
		// Null and blank names are dropped, so the list never holds them.
		if (dataSourceName != null && dataSourceName.trim().length() > 0) {
			dataSourceNames.add(dataSourceName);
		}
	}

	/**
	 * Set the name.
	 * @param newName the name to set
	 */
	@Override
	public void setName(String newName) {
		// Observers and named-object listeners are notified only on a real change. Any new value
		// is accepted, null included.
		if (name == null || !name.equals(newName)) {
			name = newName;
			setChanged();
			notifyObservers();
			App.refreshAppNamedObjects();
		}
	}

	/**
	 * Set the pattern
	 */
	private void setPatternBC(String patternText) {
		// Old formats mark ignore-case with a leading "(?i)". For example, "(?i)abc" becomes the
		// pattern "abc" with ignoreCase true, and "abc" stays case-sensitive.
		boolean ignoreCase = false;
		final String NL_PATTERN = "(?i)";
		if (patternText != null && patternText.startsWith(NL_PATTERN)) {
		    ignoreCase = true;
			patternText = patternText.substring(NL_PATTERN.length());
		}
		setPattern(patternText,ignoreCase);
	}
	/**
	 * Set the pattern
	 */
	public void setPattern(String patternText, boolean ignoreCase) {
	    try {
			// The pattern is built in a separate instance so that a BadRegExException leaves the
			// previous pattern untouched instead of half-configured.
			RegularExpression candidate = RegularExpression.create();
			candidate.setPattern(patternText,ignoreCase); // Throws exception here
			pattern = candidate;
		} catch (BadRegExException badRegEx) {
		    // Don't set the pattern!
		}
	}

	/**
	 * Set the patternKeys.
	 */
	public void setPatternKeys(String keys) {
		patternKeys = keys;
	}

	/**
	 * Convert an entity into a string representation.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Compares Tool data for equality.
	 *
	 * @param obj the object to compare against.
	 * @return boolean true if they are equal.
	 */
	protected final boolean toolEquals(Object obj) {
		if (!(obj instanceof Tool)) {
			return false;
		}

		Tool other = (Tool) obj;
		// Equality covers allowToolbar, iconName, pattern and name only. Enabled state, pattern
		// keys and data source names do not count.
		if (allowToolbar == other.allowToolbar
			&& Util.equals(iconName, other.iconName)
			&& Util.equals(pattern, other.pattern)
			&& Util.equals(name, other.name)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Write this object to the specified output stream. Note that most of the
	 * Tool framework should not call this method directly.
	 *
	 * @param out the <code>SerializationOutput</code> stream to write to.
	 * @throws IOException
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		// The field order here must match the case 14 path in readToolExternal: data source names,
		// usesAutomaticallyGeneratedName, isCreatedFromPolicy, enabled, allowToolbar, iconName,
		// pattern block, name. A new field needs a VERSION bump and a new case that falls through
		// to the older ones.
		out.writeIntVersion(VERSION);

		FileUtil.writeUTF(out, dataSourceNames, "dataSourceName");
		out.writeBoolean(usesAutomaticallyGeneratedName, "usesAutomaticallyGeneratedName");
		out.writeBoolean(isCreatedFromPolicy, "isCreatedFromPolicy");
		out.writeBoolean(enabled, "enabled", true);
		out.writeBoolean(allowToolbar, "allowToolbar", true);

		// iconName
		FileUtil.writeUTF(out, iconName, "iconName");

		// The pattern block is written only when both the pattern and its keys are set. Keys
		// without a pattern, or a pattern without keys, are lost on save.
		if (pattern != null && patternKeys != null) {
			out.writeBoolean(true, "writePattern");
			out.writeUTF(pattern.toString(), "pattern");
			out.writeBoolean(pattern.getIgnoreCase(), "ignoreCase");
			out.writeUTF(patternKeys, "patternKeys");
		} else {
			out.writeBoolean(false, "writePattern");
		}

		out.writeUTF(name, "name");
	}

	/**
	 * Writes exactly the layout that the "v" branch of readFrom expects. Changing the order of
	 * these calls breaks reading of every saved tool.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeStringVersion(NL_VERSION);
		out.writeIntVersion(2); // This is an external version number
		out.writeClassName();
		out.writeBufferedObject(new ToolExternalizable(this, 2, null));
		out.endClass();
	}



	/**
	 * Interpret grouping. By default this returns 'false' which implies the batch
	 * is a sequence of applications.
	 *
	 * @return false unless overridden.
	 */
	public boolean wrapBatchUsable(BatchUsable group) {
		return false;
	}

	/**
	 * Determine if the Tool should be silent.
	 * @return Default is <code>false</code>.
	 */
	public boolean isSilent() {
		return false;
	}

	/**
	 * A tool that either uses ToolInputs as its parameters or
	 * performs a no-op on argument objects will return 'true.'
	 * @return Default is <code>false</code>.
	 */
	public boolean ignoreArguments() {
		return false;
	}

	/**
	 * Determines if BatchExecutor should auto-log tool results
	 * to the OutputContext.
	 * @return Default is <code>true</code>.
	 */
	public boolean autoLog() {
		return true;
	}

	protected BatchContext createBatchContext(BatchUsable batch,
											  boolean isRecursive,
											  int setupFlags,
											  Context context,
											  Test test,
											  BatchContext parent)
		throws InterruptedException {

		return new BatchContext(isRecursive, context, test, parent, this);
	}

	/**
	 * This method is called from BatchExecutor once per batch. If a sub cycle is
	 * to be executed then override this method to sort out the necessary
	 * dependencies. If not, then don't worry about implementing this at all.
	 * @param batch the batch set to be iterated.
	 * @param isRecursive true if the batch is a recursive one.
	 * @param setupFlags the execution  parameters appropriate to the tool in
	 * question.
	 * @return the <code>BatchContext</code> for this batch object.
	 * @throws InterruptedException
	 */
	public BatchContext beginBatch(
		BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent)
		throws InterruptedException
	{
		return createBatchContext(batch, isRecursive, setupFlags, context, test, parent);
	}

	/**
	 * Flush a tool's output. The default implementation does nothing.
	 * @param batchContext the context to flush
	 * @param context the current context
	 * @return true to continue, false otherwise
	 * @throws InterruptedException if the flush is interrupted
	 */
	public boolean flushOutputs(
		BatchContext batchContext, Context context, boolean success)
		throws InterruptedException
	{
		return true;
	}

	/**
	 * This routine supports nested object lifetimes and subclasses can put
	 * additional behaviors here.
	 *
	 * @param topBatchContext the <code>BatchContext</code> for this batch object.
	 * @param context the current <code>Context</code> what will provide syntax
	 * resolution if needed.
	 * @param success the success value
	 * @return true to continue, false to terminate processing
	 * @throws InterruptedException
	 */
	public abstract boolean endBatch(BatchContext topBatchContext, Context context, boolean success)
	    throws InterruptedException;

	/**
	 * Returns the current Result Window. Useful in batch execution.
	 */
	public ResultWindow getResultWindow() {
		return null;
	}

	/**
	 * Set the ResultIDProvider to use for getResultWindowID().
	 *
	 * Passing <code>null</code> to this method resets this Tool to be its own
	 * ID provider.
	 * 
	 * @param provider ResultIDProvider to use
	 */
	public void setResultIDProvider(ResultIDProvider provider) {
		idProvider = provider;
		// Passing the tool itself is treated like null, so getResultWindowID then returns the tool
		// directly instead of calling back into it.
		if (idProvider == this) { // allows public code to just be naive
			idProvider = null;
		}
	}

	@Override
	public Object getResultWindowID() {
		return (idProvider == null ? this : idProvider.getResultWindowID());
	}

	@Override
	public ResultWindow createResultWindow(Console console) {
		TextResultWindow win =  new TextResultWindow(name);
		Tool viewer = (console != null ? console.getViewer() : null);
		win.setTools(this, viewer);
		return win;
	}

	/**
	 * Returns the tool tip for this tool.
	 */
	public String getToolTipText() {
		return getName();
	}

	public boolean isSwitch(String switchName) {
		return false;
	}

	public boolean getAllowToolbar() {
		return allowToolbar;
	}

	public void setAllowToolbar(boolean b) {
		allowToolbar = b;
	}

	@Override
	public final void acceptDrop(Point location, Object obj) {
		if (obj instanceof Usable) {
			BatchExecutor.doActionPerformed(this, obj, ((Usable)obj));
		}
	}

	@Override
	public final boolean acceptsDrop(Point location, Object obj) {
		boolean ret;
		// A mixed batch is droppable when at least one member is, tested recursively, and the
		// search stops at the first accepted member.
		if (obj instanceof AssortedBatch) {
			AssortedBatch batch = (AssortedBatch)obj;
			ret = false;
			for (Iterator it = batch.iterator(); it.hasNext(); ) {
				 if (acceptsDrop(location, it.next())) {
					 ret = true;
					 break;
				 }
			}
		} else if (obj instanceof BatchUsable) {
			ret = accepts((BatchUsable)obj);
		} else if (obj instanceof ToolUsable) {
			ToolUsable tu = (ToolUsable)obj;
			Object o = tu.getSpecific();
			// A wrapped directory is always accepted, without consulting accepts.
			if (o instanceof File && ((File)o).isDirectory()) {
				ret = true;
			} else if (obj instanceof ToolUsableTreeNode) {
				if (o instanceof BatchUsable) {
					ret = accepts((BatchUsable)o);
				} else if (o instanceof ToolUsable) {
					ret = accepts((ToolUsable)o);
				} else {
					ret = accepts(tu);
				}
			} else {
				ret = accepts(tu);
			}
		} else if (obj == null) {
			// The cast picks the ToolUsable overload for a null drop.
			ret = accepts((ToolUsable) null);
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Used by ResultCollector to decide if related Tools are needed and if the
	 * ResultCollector should roll up
	 */
	public boolean wrapTest() {
		if (this instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> it = ((OutputProviderProvider)this).getOutputProviders();
			     it.hasNext();) {
				OutputProvider op = it.next();
				if (op instanceof NamedOutputProvider) {
					String tempName = ((NamedOutputProvider)op).getOutputProviderName();
					// Outputs registered under the transformed-source name never count as chained
					// tools when deciding whether to roll up.
					if (StringUtil.equals(tempName, TRANSFORMED_SOURCE)) {
						continue;
					}
				}
				if (op.getOutputs().hasNext()) {
					return true;
				}
			}
			return false;
		} else if (this instanceof OutputProvider) {
			OutputProvider op = (OutputProvider) this;
			if (op instanceof NamedOutputProvider) {
				String tempName = ((NamedOutputProvider)op).getOutputProviderName();
				if (StringUtil.equals(tempName, TRANSFORMED_SOURCE)) {
					return false;
				}
			}
			return ((OutputProvider)this).getOutputs().hasNext();
		}
		return false;
	}




	public ToolDescriptor getDescriptor() {
		ToolDescriptor ret = null;
	    ToolManager toolManager = AppFeatureProvider.getAppFeature(ToolManager.class);
		if (toolManager != null) {
			ToolDescriptor descriptor;
			for (Iterator<ToolDescriptor> it = toolManager.getToolDescriptors(); it.hasNext(); ) {
				descriptor = it.next();
				// Matching uses the exact class, so a subclass does not inherit its parent's
				// descriptor.
				if (descriptor.getDescribedClass() == this.getClass()) {
					ret = descriptor;
					break;
				}
			}
		}
	    return ret;
	}

	public final String getDescriptionKey() {
		String ret = null;
		ToolDescriptor desc = getDescriptor();
		if (desc != null) {
			// Spaces become dots and the text is lowercased. For example, a descriptor "Foo Bar"
			// gives "tool.description.foo.bar".
			ret = DESCRIPTION_PREFIX + desc.toString().replaceAll(" ", ".").toLowerCase();
		} else {
			ret = DESCRIPTION_PREFIX + ClassUtil.getSimpleClassName(getClass()).replaceAll(" ", ".").toLowerCase();
		}
		return ret;
	}

	public boolean isSingleton() {
		ToolDescriptor d = getDescriptor();
		// A tool without a descriptor counts as a singleton.
		if ((d != null) && (d.getToolBarConstraints() != 1)) {
			return false;
		}
		return true;
	}

	public static void setDefaultToolInputProvider(ToolInputProvider provider) {
		defaultToolInputProvider = provider;
	}

	public ToolInputProvider getInputProvider() {
		return defaultToolInputProvider;
	}

	/**
	 * Prepare for running. The default implementation does nothing and always
	 * returns <code>true</code>.
	 *
	 * @param context
	 *            A context containing top-level variable assignments
	 * @return <code>true</code> if this Tool's dependencies are satisfied and
	 *         this Tool can run; <code>false</code> otherwise.
	 * @throws InterruptedException if preparation is interrupted
	 */
	public boolean prepare(PrepareContext context) throws InterruptedException {
		return true;
	}

	public static void addDeprecatedToolHandler(DeprecatedToolHandler handler) {
		deprecatedToolHandlers.add(handler);
	}

	private static DeprecatedToolHandler getHandlerForClass(String className) {
		// The first handler registered for a class name wins.
		for (Iterator it = deprecatedToolHandlers.iterator(); it.hasNext(); ) {
			DeprecatedToolHandler handler = (DeprecatedToolHandler)it.next();
			if (handler.getToolClassName().equals(className)) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * True when the CREATE_OUTPUT bit is set, whatever other bits are present.
	 */
	public static boolean hasCreateOutput(int status)
	{
		if ((status & CREATE_OUTPUT) != 0) {
		return true;
		}
		return false;
	}

	public static boolean hasShowOutput(int status)
	{
		if ((status & SHOW_OUTPUT) != 0) {
		return true;
		}
		return false;
	}

	public boolean allowDelete() {
		return true;
	}

	public abstract int hasErrorOutput();

	public abstract boolean hasNonErrorOutput();

	/**
	 * Returns this tool when the deepest visible output is this tool's own error output. Otherwise
	 * it returns the direct child whose subtree holds the visible output, or null when there is
	 * none.
	 */
	public Tool getVisibleOutput() {
		OutputResult result = getVisibleOutput(0);
		if (result != null) {
			if (result.isErrorOutput) {
				return this;
			} else {
				return result.tool;
			}
		}
		return null;
	}

	private OutputResult getVisibleOutput(int depth) {
		OutputResult result = null;

		if (this instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> ops = ((OutputProviderProvider)this).getOutputProviders();
			     ops.hasNext();) {
				OutputProvider op = ops.next();
				for (Iterator it = op.getOutputs(); it.hasNext(); ) {
					Object next = it.next();
					if (next instanceof Tool) {
						OutputResult r = ((Tool)next).getVisibleOutput(depth + 1);
						if (r != null && r.trumps(result)) {
							result = r;
							// The tool set by the recursive call is replaced with the direct
							// child, so at each level result.tool names the immediate output on
							// the path.
							result.tool = (Tool)next;
						}
					}
				}
			}
		} else if (this instanceof OutputProvider) {
			for (Iterator it = ((OutputProvider)this).getOutputs(); it.hasNext(); ) {
				Object next = it.next();
				if (next instanceof Tool) {
					OutputResult r = ((Tool)next).getVisibleOutput(depth + 1);
					if (r != null && r.trumps(result)) {
						result = r;
						result.tool = (Tool)next;
					}
				}
			}
		}

		// A tool's own output is considered only when no chained tool supplied one. Error output
		// counts only at USE_OUTPUT_ALWAYS.
		if (result == null) {
			if (hasErrorOutput() == USE_OUTPUT_ALWAYS) {
				result = new OutputResult(this, depth, true);
			} else if (hasNonErrorOutput()) {
				result = new OutputResult(this, depth, false);
			}
		}

		return result;
	}

	public OutputProvider getResultCollectorOutputProvider() {
		if (this instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> ops = ((OutputProviderProvider)this).getOutputProviders();
			     ops.hasNext();) {
				// Only the first provider is returned. Later providers are never consulted.
				return ops.next();
			}
		} else if (this instanceof OutputProvider) {
			return (OutputProvider)this;
		}
		return null;
	}

	public OutputProvider getInterestedOutput(Object obj) {
		OutputResult result = getInterestedOutput(this, 0, obj);
		if (result != null) {
			return result.op;
		}
		return null;
	}

	private static OutputResult getInterestedOutput(Object toVisit, int depth, Object obj) {
		// Named references are not followed, so a referenced tool's outputs are never searched
		// through the reference.
		if (toVisit instanceof NamedObjectReference) {
			return null;
		}

		OutputResult result = null;
		if (toVisit instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> it = ((OutputProviderProvider) toVisit).getOutputProviders();
			     it.hasNext(); ) {
				OutputResult r = getInterestedOutput2(it.next(), depth, obj);
				if (r != null && r.trumps(result)) {
					result = r;
				}
			}
			return result;
		} else if (toVisit instanceof OutputProvider) {
			result = getInterestedOutput2((OutputProvider)toVisit, depth, obj);
		}

		return result;
	}

	private static OutputResult getInterestedOutput2(OutputProvider op, int depth, Object obj) {
		OutputResult result = null;
		for (Iterator it = op.getOutputs(); it.hasNext(); ) {
			OutputResult r = getInterestedOutput(it.next(), depth + 1, obj);
			if (r != null && r.trumps(result)) {
				result = r;
			}
		}
		// A provider claims the object itself only when none of its outputs, searched depth-first,
		// produced a result.
		if (result == null && op.isValidOutput(obj)) {
			result = new OutputResult(op, depth);
		}

		return result;
	}

	public int usesErrorOutput() {
		int uses = hasErrorOutput();

		if (uses == USE_OUTPUT_ALWAYS) {
			return USE_OUTPUT_ALWAYS;
		} else if (this instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> ops = ((OutputProviderProvider)this).getOutputProviders();
			     ops.hasNext();) {
				OutputProvider op = ops.next();
				for (Iterator it = op.getOutputs(); it.hasNext(); ) {
					Object next = it.next();
					if (next instanceof Tool) {
						int x = ((Tool)next).usesErrorOutput();
						// This relies on USE_OUTPUT_NEVER < SOMETIMES < ALWAYS and keeps the
						// maximum over the subtree. It stops early once ALWAYS is reached, since
						// nothing can exceed it.
						if (x > uses) {
							uses = x;
						}
						if (uses == USE_OUTPUT_ALWAYS) {
							return uses;
						}
					}
				}
			}
		} else if (this instanceof OutputProvider) {
			for (Iterator it = ((OutputProvider)this).getOutputs(); it.hasNext(); ) {
				Object next = it.next();
				if (next instanceof Tool) {
					int x = ((Tool)next).usesErrorOutput();
					if (x > uses) {
						uses = x;
					}
					if (uses == USE_OUTPUT_ALWAYS) {
						return uses;
					}
				}
			}
		}

		return uses;
	}

	public String address() {
		// Object.toString gives "class@hash", and only the "@hash" part is kept. Tool overrides
		// toString, so this calls the inherited form directly.
		String text = super.toString();
		int idx = text.indexOf('@');
		if (idx > -1) {
			return text.substring(idx);
		} else {
			return text;
		}
	}

	public String getGroupName(Usable usable) {
		if (usable == null) {
			return getName();
		}
		return getName() + ": " + usable.toString();
	}

	/**
	 * Sets generic attributes found within a Tool that can be used by reporting.
	 *
	 * @param handler AttributeHandler
	 */
	public void setAttributes(AttributeHandler handler) {
		setAttributes(handler, true);
	}

	/** Sets attributes AND CAN use default
	 * Attributes types that are meant to be applied globally are separated into an independent call
	 */
	public void setAttributes(AttributeHandler handler,boolean useDefault)
	{
		final String NL_TOOL_NAME = "tool_name";
		// Existing attributes are never overwritten. Only missing ones are filled in.
		if (handler.getAttribute(NL_TOOL_NAME) == null) {
		 handler.setAttribute(NL_TOOL_NAME, getName());
		}
		if (handler.getAttribute("analysis_type") == null) {
			handler.setAttribute("analysis_type", getAnalysisType());
		}
	}

	public String getAnalysisType() {
		return analysisType;
	}

	protected Set<DataSourceUser> getDataSourceUsersToCallRecursively() {
		// Identity rather than equals, because tools compare by value. Two distinct but equal
		// children must both be visited, and one child reachable through several providers is
		// visited once.
		Set<DataSourceUser> set = new IdentityHashSet<>();
		if (this instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> ops = ((OutputProviderProvider)this).getOutputProviders();
			     ops.hasNext();) {
				OutputProvider op = ops.next();
				for (Iterator it = op.getOutputs(); it.hasNext(); ) {
					Object output = it.next();
					if (output instanceof DataSourceUser) {
						set.add((DataSourceUser) output);
					}
				}
			}
		} else if (this instanceof OutputProvider) {
			OutputProvider op = (OutputProvider)this;
			for (Iterator it = op.getOutputs(); it.hasNext(); ) {
				Object output = it.next();
				if (output instanceof DataSourceUser) {
					set.add((DataSourceUser) output);
				}
			}
		}

		return set;
	}

	@Override
	public void dataSourceNameChanged(String oldName, String newName) {
		for (int i = 0; i < dataSourceNames.size(); i++) {
			String dataSourceName = dataSourceNames.get(i);
			if (StringUtil.equals(oldName, dataSourceName)) {
				// The stored name is replaced only when oldName no longer resolves, meaning the
				// owner has already applied the rename. Children are told either way.
				if (getDataSource(oldName) == null) {
					dataSourceNames.set(i, newName);
				}
			}
		}

		for (DataSourceUser user : getDataSourceUsersToCallRecursively()) {
			user.dataSourceNameChanged(oldName, newName);
		}
	}

	protected void addWritableDataSources(TopBatchContext context) {
		SortedSet<String> set = getWritableDataSourceNames();
		if (set == null) {
			return;
		}

		for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
			String dsName = it.next();
			DataSource ds = getDataSource(dsName);
			if (ds != null && isUsingDataSource(new TreeSet(ds.getWritableColumnNames()))) {
				context.addDataSource(ds);
			}
		}
	}

	@Override
	public void addDataSources(TopBatchContext context) {
		for (DataSourceUser user : getDataSourceUsersToCallRecursively()) {
			user.addDataSources(context);
		}

		// Children add their data sources before this tool adds its own.
		addPossibleDataSources(context);
	}

	@Override
	public boolean directlyUsesDataSource(String name) {
		return false;
	}

	@Override
	public boolean usesWritableDataSource(String name) {
		Vector<DataSource> usedWritableDataSources = getUsedWritableDataSources();
		// getUsedWritableDataSources returns null when none are used.
		if (usedWritableDataSources != null) {
			for (Iterator iterator = usedWritableDataSources.iterator(); iterator.hasNext();) {
				DataSource writableDataSource = (DataSource)iterator.next();
				
				String writableDataSourceName = writableDataSource.getName();
				if (writableDataSourceName != null && writableDataSourceName.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void addReferencedColumnNames(Set<String> columnNames) {

	}

	@Override
	public void acceptVisitor(DataSourceUserVisitor visitor) {
		visitor.visit(this);
		for (DataSourceUser user : getDataSourceUsersToCallRecursively()) {
			user.acceptVisitor(visitor);
		}
	}

	/**
	 * Whitespace is removed and letters are lowercased, compacting in place because dest never
	 * passes i. For example, "My Tool" becomes "mytool". getName must not return null here.
	 */
	public final String getDefaultCommand() {
		StringBuilder buffer = new StringBuilder(getName());
		int dest = 0;
		for (int i = 0; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (!Character.isWhitespace(c)) {
				if (Character.isUpperCase(c)) {
					buffer.setCharAt(dest, Character.toLowerCase(c));
					dest++;
				} else {
					buffer.setCharAt(dest, c);
					dest++;
				}
			}
		}
		// A name that is empty or all whitespace yields "".
		if (dest > 0) {
			buffer.setLength(dest);
			return buffer.toString();
		}

		return "";
	}

	public boolean matches(Component control) {
		 boolean ret = false;
		 if (control instanceof ToolControl) {
			 // Only the control built for this very instance matches, and only while it is
			 // enabled.
			 ret = (this == ((ToolControl)control).getTool()) && control.isEnabled();
		 }
		 return ret;
	}

	@Override
	public boolean getIsReferenced() {
		return isReferenced;
	}

	@Override
	public void setIsReferenced(boolean aBool) {
		isReferenced = aBool;
		// Only direct outputs are updated here. Deeper levels are reached when those outputs apply
		// the same method themselves.
		if (this instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> ops = ((OutputProviderProvider)this).getOutputProviders(); ops.hasNext();) {
				OutputProvider op = ops.next();
				for (Iterator it = op.getOutputs(); it.hasNext(); ) {
					Object output = it.next();
					if (output instanceof ReferenceableObject) {
						((ReferenceableObject)output).setIsReferenced(aBool);
					}
				}
			}
		} else if (this instanceof OutputProvider) {
			OutputProvider op = (OutputProvider)this;
			for (Iterator it = op.getOutputs(); it.hasNext(); ) {
				Object output = it.next();
				if (output instanceof ReferenceableObject) {
					((ReferenceableObject)output).setIsReferenced(aBool);
				}
			}
		}
	}


	public final SortedSet<String> getDataSources() {
        SortedSet<String> result = null;
		// Null when no data source owner can be found.
		DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(this,
				DataSourceOwner.class);
	    if (owner != null) {
	        result = owner.getDataSourceNames(this);
	    }
	    return result;
	}

	public SortedSet<String> getWritableDataSourceNames() {
		SortedSet<String> result = null;
	    DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(this,
				DataSourceOwner.class);
	    // An empty set stands in for a missing owner. An owner may still return null.
	    if (owner != null)
	        result = owner.getWritableDataSourceNames();
	    else
	        result = new TreeSet<>();
	    return result;
	}

	public SortedSet<String> getWritableColumnNames() {
		int writableType = getWritableType();

		SortedSet<String> result = new TreeSet<>();
		SortedSet<String> set = getWritableDataSourceNames();
		if (set == null) {
			return result;
		}

		for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
			String dsName = it.next();
			DataSource ds = getDataSource(dsName);
			if (ds != null && ds.isWritableType(writableType)) {
				result.addAll(ds.getWritableColumnNames());
			}
		}

		return result;
	}

	private int getWritableType() {
		int ret = 2;
		VirtualDataSourceOwner owner = (VirtualDataSourceOwner) BranchUtil.getBranch(
				parentBranch, VirtualDataSourceOwner.class);
		if (owner != null) {
			VirtualDataSourceIndex index = owner.getIndex(this);
			if (index.getType() == 0) {
				ret = 1;
			}
		} else {
        	// Without a virtual data source owner the default type 2 is returned after a firewall.
        	String NL_CANNOT_FIND_OWNER = "Cannot find owner!";
			AppLogger.firewall(NL_CANNOT_FIND_OWNER);
		}
		return ret;
	}

	public DataSource getDataSource(String sourceName) {
		DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(this,
				DataSourceOwner.class);
		if (owner != null) {
			return owner.resolveDataSource(sourceName);
		}
		return null;
	}

    public final boolean isDataSourceAvailable() {
        SortedSet<String> ss = getDataSources();
		if (ss != null && !ss.isEmpty()) {
			return true;
		}
		return false;
    }

	@Override
	public String getDataSourceName() {
		String dataSourceName = null;
		if (!dataSourceNames.isEmpty()) {
			dataSourceName = dataSourceNames.get(0);
		}

		// The first stored name wins. The subclass alternate is used only when there is no
		// non-blank first entry.
		if (!StringUtil.hasContent(dataSourceName)) {
			dataSourceName = getAlternateDataSourceName();
		}

		return dataSourceName;
	}

	public final String getDataSourceNameWithType() {
		String dataSourceName = null;
		// Unlike getDataSourceName there is no alternate fallback. The resolved data source's text
		// replaces the bare name when it can be found.
		if (dataSourceNames.size() > 0) {
			dataSourceName = dataSourceNames.get(0);
			DataSource ds = getDataSource(dataSourceName);
			if (ds != null) {
				dataSourceName = ds.toString();
			}
		}

		return dataSourceName;
	}

	public final List<String> getDataSourceNames() {
		// This is the live backing list. Changes through it skip the blank filter and the listener
		// notification done by the setters.
		return dataSourceNames;
	}

	@Override
	public final void setDataSourceName(String dataSourceName) {
		// A null or blank name leaves the list empty, but the listener is still told.
		dataSourceNames.clear();
		addDataSourceName(dataSourceName);

		if (this instanceof SetToolDataSourceNameListener) {
			((SetToolDataSourceNameListener)this).dataSourceNameSet(dataSourceName);
		}
	}

	public final void setDataSourceNames(List<String> names) {
		dataSourceNames.clear();
		if (names != null) {
			for (Iterator<String> it = names.iterator(); it.hasNext(); ) {
				addDataSourceName(it.next());
			}
		}

		if (this instanceof SetToolDataSourceNameListener) {
			((SetToolDataSourceNameListener)this).dataSourceNamesSet(dataSourceNames);
		}
	}

	public SortedSet<Property> getProperties() {
		SortedSet<Property> result = null;

		PropertyOwner owner = (PropertyOwner) BranchUtil.getBranch(this,
				PropertyOwner.class);

		if (owner != null) {
			result = owner.getProperties();
		}

		// Never returns null. With no owner, or a null result from the owner, an empty set is
		// returned.
		if (result == null) {
			result = new TreeSet<>();
		}

		return result;
	}

	public Property getProperty(String name) {
		SortedSet<Property> properties = getProperties();
		
		for (Iterator<Property> itr = properties.iterator(); itr.hasNext();) {
			Property p = itr.next();
			if (p.getName().equals(name)) {
				return p;
			}
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	/**
	 * Determine if the tool can be added to the specified aggregator. The
	 * default is to consult the type filter of the specified collector.
	 */
	public boolean isAggregatable(ToolCollector collector) {
		return collector.allowsTool(this);
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}

	/**
	 * Report type. By default returns <code>null</code>.
	 */
	public String getReportType() {
		return null;
	}

	/**
	 * Filter. By default returns <code>false</code>. Overriden by tools that
	 * execute their own contents.
	 * @return false unless overridden.
	 */
	public boolean isProjectExecutionTool() {
		return false;
	}

	public void adjustBasedOnInput(ToolUsable usable) {

	}

	public void updateEnableStatus(boolean enable) {
	}

	/**
	 * Write the tool configuration as XML.
	 *
	 * @param out the stream to write to.
	 * @throws IOException if any I/O related error occurs.
	 */
	public void writeXML(Writer out, WriteContext wc) throws IOException {
		// Write opening tag
		out.write(NL_CONFIGURATION);

		// The descriptor's text is the type when one is registered. Otherwise the simple class
		// name is used.
		ToolDescriptor descriptor = getDescriptor();
		String toolType;
		if (descriptor != null) {
			toolType = descriptor.toString();
		} else {
			toolType = ClassUtil.getSimpleClassName(getClass());
		}

		// Write tool type attribute.
		out.write(XMLUtil.getAttribute(NL_TYPE, toolType));

		// Write other attributes.
		writeConfigurationAttributes(out, wc);

		// Close opening tag
		out.write(NL_END);

		// Allow sub classes to write auxiliary data
		writeAuxiliaryData(out, wc);

		// Write child tools
		writeChainedToolsXML(out, wc);

		// Write closing tag
		out.write(NL_CONFIGURATION2);
	}

	/**
	 * Write any attributes for configuration. This writes additional data
	 * in the opening configuration tag. The default implementation
	 * does nothing.
	 *
	 * @param out the stream to write to.
	 * @throws IOException if any I/O related error occurs.
	 */
	public void writeConfigurationAttributes(Writer out, WriteContext wc)
			throws IOException {
	}

	/**
	 * Write additional tool specific data. The default implementation
	 * does nothing.
	 *
	 * @param out the stream to write to.
	 * @throws IOException if any I/O related error occurs.
	 */
	public void writeAuxiliaryData(Writer out, WriteContext wc)
		throws IOException {
	}

	/**
	 * Write Chain Tools Tag. This is a format that can be used by both default
	 * and user chained tools.
	 */
	protected void writeChainedToolsXML(Writer out, WriteContext wc)
			throws IOException {
		Iterator<OutputProvider> it = getChainedOutputs();
		if (!it.hasNext()) {
			return;
		}

		// For example, a current path "/Suite", prefix "R->" and name "Call" give
		// "/Suite/R->Call". Every chained child gets this same path.
		StringBuilder testPathBuf = new StringBuilder(wc.getCurrentTestPath());
		testPathBuf.append("/");
		testPathBuf.append(wc.getPrefix());
		testPathBuf.append(getName());
		String testPath = testPathBuf.toString();

		out.write(NL_CHAINED_TOOLS1);

		while (it.hasNext()) {
			OutputProvider obj = it.next();
			String prefix = "";
			if (obj instanceof NamedOutputProvider) {
				prefix = ((NamedOutputProvider) obj).getOutputProviderName() + "->";
			}
			// Each provider's name becomes the prefix of its tools, for example "R->".
			wc.setPrefix(prefix);

			Iterator<?> tools = obj.getOutputs();
			while (tools.hasNext()) {
				Object itObj = tools.next();
				if (itObj instanceof Tool) {
					Tool tool = (Tool)itObj;

					// Disabled tools and tools that opt out of reporting are left out of the XML
					// entirely, together with their own chained tools.
					if (tool.shouldReport() && tool.isEnabled()) {
						out.write(NL_CHAINED_TOOL_NAME);
						// The prefix is written without escaping. Only the tool name and the test
						// path are escaped.
						out.write(prefix);
						out.write(XMLUtil.toXML(tool.getName(), false));
						out.write(NL_SINGLE_QUOTE);
						out.write(NL_TEST_PATH_ATTRIBUTE);
						out.write(XMLUtil.toXML(testPath, false, true));
						out.write(NL_SINGLE_QUOTE);
						out.write(NL_END);

						// A child's writeXML changes the prefix and test path while writing its
						// own chain, so both are reset before each child.
						wc.setPrefix(prefix);
						wc.setCurrentTestPath(testPath);
						tool.writeXML(out, wc);

						out.write(NL_CHAINED_TOOL2);
					}
				}
			}
		}

		out.write(NL_CHAINED_TOOLS2);
	}

	/**
	 * Determines if the tool should be reported.
	 * By default this returns <code>true</code> and the tool is shown.
	 * Subclasses who do tool transform operation will suppress their 'source'
	 * tools by returning false.
	 *
	 * @return default is <code>true</code>
	 */
	public boolean shouldReport() {
		return true;
	}

	private Iterator<OutputProvider> getChainedOutputs() {
		if (this instanceof OutputProviderProvider) {
			return ((OutputProviderProvider)this).getOutputProviders();
		} else if (this instanceof OutputProvider) {
			return new SingleIterator<>((OutputProvider)this);
		} else {
			return new EmptyIterator<>();
		}
	}

	public boolean getIsCreatedFromPolicy() {
		return isCreatedFromPolicy;
	}

	public void setIsCreatedFromPolicy(boolean isCreatedFromPolicy) {
		this.isCreatedFromPolicy = isCreatedFromPolicy;
	}

	public boolean canAcceptDataSource() {
		return false;
	}

	public Set<String> getDataSourceColumnsSet() {
		DataSource ds = getDataSource(getDataSourceName());
		Set<String> columnsSet = null;
		if (ds != null) {
			columnsSet = getDataSourceColumnsSet(ds.getColumnNames());
		}
		return columnsSet;
	}

	private Set<String> getDataSourceColumnsSet(List<String> columnNames) {
		Set<String> columnsSet = null;
		if (columnNames != null) {
			columnsSet = new TreeSet<>();
			for (String str : columnNames) {
				// Null column names are dropped. A null list gives null rather than an empty set.
				if (str != null) {
					columnsSet.add(str);
				}
			}
		}
		return columnsSet;
	}

	protected final void addPossibleDataSources(TopBatchContext topBatchContext) {
		List<DataSource> possibleDataSources = topBatchContext.getPossibleDataSources();
		if (possibleDataSources != null) {
			for (DataSource ds : possibleDataSources) {
				Set<String> columnNames = getDataSourceVariableColumnNames(ds.getName());
				if (columnNames != null && !columnNames.isEmpty()) {
					if (isUsingDataSource(columnNames)) {
						topBatchContext.addDataSource(ds);
					}
				}
			}
		}
	}

	/**
	 * Tests whether this tool uses the data source with the given name.
	 */
	protected final boolean isUsingGivenDataSource(String dsName) {
		return isUsingGivenDataSource(dsName, false);
	}

	protected final boolean isUsingGivenDataSource(String dsName, boolean cacheResult) {
		boolean result = false;

		// Once a result has been cached, it is returned for every later call whatever dsName is
		// passed.
		if (usingGivenDataSource != null) {
			result = usingGivenDataSource.booleanValue();
		} else {
			DataSource ds = getDataSource(dsName);
			if (ds == null) {
				result = isUsingDataSource(null);
			} else {
				Set<String> columnNames = getDataSourceColumnsSet(ds.getColumnNames());
				result = isUsingDataSource(columnNames);
			}
			
			// Caching happens only on request. A plain call always recomputes.
			if (cacheResult) {
				usingGivenDataSource = Boolean.valueOf(result);
			}
		}

		return result;
	}

	public boolean isUsingDataSource() {
		Set<String> columnsSet = getDataSourceColumnsSet();
		return isUsingDataSource(columnsSet);
	}

	protected boolean isUsingDataSource(@SuppressWarnings("unused") Set<String> columnNames) {
		return false;
	}

	public boolean isUsingDataSourceVariable(TopBatchContext topBatchContext) {
		boolean ret = false;

		List<DataSource> possibleDataSources = topBatchContext.getPossibleDataSources();
		if (possibleDataSources != null) {
			// Stops at the first possible data source whose virtual columns this tool uses.
			for (int i = 0; i < possibleDataSources.size() && !ret; i++) {
				DataSource ds = possibleDataSources.get(i);
				Set<String> columnNames = getDataSourceVariableColumnNames(ds.getName());
				if (columnNames != null && !columnNames.isEmpty()) {
					ret = isUsingDataSource(columnNames);
				}
			}
		}

		return ret;
	}

	protected Set<String> getDataSourceVariableColumnNames(String dataSourceName) {
		Set<String> names = null;

		VirtualDataSourceOwner owner = (VirtualDataSourceOwner) BranchUtil.getBranch(parentBranch,
				VirtualDataSourceOwner.class);
		if (owner != null) {
			List<String> columnNames = owner.getVirtualDataSourceColumnNames(dataSourceName);
			if (columnNames != null && !columnNames.isEmpty()) {
				names = new TreeSet<>();
				names.addAll(columnNames);
			}
		}

		return names;
	}

	public boolean usesAutomaticallyGeneratedName() {
		return usesAutomaticallyGeneratedName;
	}

	public void setUsesAutomaticallyGeneratedName(boolean usesAutomaticallyGeneratedName) {
		this.usesAutomaticallyGeneratedName = usesAutomaticallyGeneratedName;
	}

	public String getAutomaticallyGeneratedName() {
		String NL_ERROR = "Calling an empty implementation.";
		AppLogger.firewall(NL_ERROR);
		return null;
	}

	public boolean canUseAutoGeneratedName() {
		return false;
	}

	protected String getAlternateDataSourceName() {
		return null;
	}

	private static class ToolExternalizable implements ParasoftExternalizable {
		private Tool tool;
		private int version;
		private String name;

		private ToolExternalizable(Tool tool, int version, String name) {
			this.tool = tool;
			this.version = version;
			this.name = name;
		}

		@Override
		public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
			tool.readTopExternal(input, version);

			// Unread bytes left in the buffer mean readTopExternal consumed less than
			// writeExternal produced. This is reported and logged but not thrown, so loading
			// continues.
			if (input.available() > 0) {
				// Not all of tool was read...
				Object obj = AppFeatureProvider.getAppFeature(SerializationMessageCollector.class);
				if (obj instanceof SerializationMessageCollector) {
					SerializationMessageCollector collector = (SerializationMessageCollector)obj;
					AppLogger.logUniqueMessage(collector, ToolConstants.get("tool.not.fully.read"), null);
				} else {
					AppLogger.showMessage(ToolConstants.get("tool.not.fully.read"));
				}
				AppLogger.firewall("Tool not fully read: " + name);
			}
		}

		@Override
		public void writeExternal(SerializationOutput output) throws IOException {
			tool.writeExternal(output);
		}
	}

	protected Vector<DataSource> getUsedWritableDataSources() {
		Vector<DataSource> dataSources = null;
		SortedSet<String> set = getWritableDataSourceNames();

		if (set != null) {
			for (String dsName : set) {
				DataSource ds = getDataSource(dsName);
				if (ds != null && isUsingDataSource(new TreeSet(ds.getWritableColumnNames()))) {
					// Null, not an empty vector, when no writable data source is in use.
					if (dataSources == null) {
						dataSources = new Vector<>();
					}
					dataSources.addElement(ds);
				}
			}
		}

		return dataSources;
	}

	@Override
	public ExpectedArgs getExpectedArgs() {
		return ExpectedArgs.ZERO_OR_ONE;
	}

	@Override
	public void accept(@SuppressWarnings("unused") ResourceVisitor visitor) {
	}

	protected static void removeSharedDataSourceUsers(Set<DataSourceUser> users,
	                                                  Tool userProvider) {
		// Removes the users reachable from userProvider, compared by identity.
		users.removeAll(userProvider.getDataSourceUsersToCallRecursively());
	}

	@Override
	public boolean acceptsDataSourceType(@SuppressWarnings("unused") String dsType) {
		return true;
	}

	@Override
	public String getDataSourceLabel() {
		return null;
	}

	@Override
	public boolean showEditDataSourceButton() {
		return false;
	}

    /**
     * @return a string that identifies the icon we would like to
     *         display next to the tool.
     */
    public String getIconId() {
        return getClass().getName();
    }
}
