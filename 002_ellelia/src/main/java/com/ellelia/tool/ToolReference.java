/*
 * Stands in for another tool that it reaches through a named reference. Almost every call resolves
 * the target through getTool and forwards to it. When the reference is unresolved, the call falls
 * back to the superclass, null, false, zero or a fixed default. refresh re-resolves the reference
 * and raises targetChanged when the resolved object differs; the owner reads and clears that flag.
 * The reference keeps its own name, its own enabled flag and an optional output object, which it
 * lends to the batch context only while the target's beginBatch runs. writeExternal writes layout
 * version 5, and readExternal accepts versions 1 to 5.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.ResultIDProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.property.Property;
import com.ellelia.regex.RegularExpression;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.Test;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DisableProvider;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.ValidFeaturesDiscriminator;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xtest.common.collections.IdentityHashSet;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Reference to another tool. Most calls are forwarded to the referenced tool.
 * 
 */
public class ToolReference extends Tool implements NamedObjectReference, DisableProvider, ControlFactory {

	/**
	 * Localized prefix that getNonNullToolName uses to build a default display name for a
	 * reference created from a tool.
	 */
	private static final String STR_REFERENCE_TO = ToolConstants.get("reference.to"); //$NON-NLS-1$
	/**
	 * Icon name that getIconName returns while the reference is unresolved, so callers still get a
	 * usable icon key instead of null.
	 */
	public static final String DEFAULT_ICON = "DefaultTool";

	/**
	 * Version number for serialization.
	 */
	private static final int VERSION = 5;
	/**
	 * Every constructor and readExternal set this reference's parent branch to this object.
	 * getNamedObject still checks it for null before resolving through it.
	 */
	private ToolNamedObjectReference ref; //the ref to the actual tool
	/**
	 * Flag used to signal that the tool referred to may have changed. The owner should clear this flag when
	 * it is examined.
	 */
	protected transient boolean targetChanged = false;

	/**
	 * Optional output object owned by the reference rather than the target. writeExternal writes
	 * it only when it is non-null, and beginBatch hands it to the batch context as the parent
	 * output object.
	 */
	private AbstractSerializableOutputObject _outputObject;

	/**
	 * Creates a reference with a null name, so both the display name and the target name are null
	 * until they are set or read back from serialized data.
	 */
	public ToolReference() {
		this((String) null);
	}

	/**
	 * The given name becomes both the display name and the target name. The reference stays
	 * unresolved until refresh resolves it against a provider, and setName later changes only the
	 * display name.
	 */
	public ToolReference(String name) {
		this.name = name;
		ref = new ToolNamedObjectReference(name);
		ref.setParentBranch(this);
	}

	/**
	 * Builds the display name from the target. For example, a tool named Lint gives
	 * STR_REFERENCE_TO followed by a space and Lint, and a null tool gives the prefix alone.
	 */
	public ToolReference(Tool tool) {
		this(tool,getNonNullToolName(tool));
	}

	/**
	 * Binds the reference directly to the given tool object. The display name is set independently
	 * and need not match the tool's own name.
	 */
	public ToolReference(Tool tool, String name) {
		this.name = name;
		ref = new ToolNamedObjectReference(tool);
		ref.setParentBranch(this);
	}

	@Override
	public void activateResults(TextResultWindow win, String phrase) {
		Tool tool = getTool();
		if (tool != null) {
			tool.activateResults(win, phrase);
		}
	}

	/**
	 * Returns null when unresolved. When either this reference or its target is disabled, it
	 * returns Boolean true without running the target, so a disabled reference reports success
	 * instead of failing.
	 */
	@Override
	protected Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context)
			throws InterruptedException {
		Object ret = null;
		if (getTool() != null) {
			if (isEnabled()) {
				ret = getTool().applyTool(toolUsable, batchContext, context);
			} else {
				ret = new Boolean(true);
			}
		}
		return ret;
	}

	@Override
	public boolean autoLog() {
		Tool tool = getTool();
		return tool != null ? tool.autoLog() : super.autoLog();
	}

	@Override
	public boolean accepts(ToolUsable usable) {
		Tool tool = getTool();
		if (tool != null && tool.accepts(usable)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean accepts(BatchUsable usable) {
		Tool tool = getTool();
		if (tool != null && tool.accepts(usable)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the target's clone rather than a new ToolReference, or null when unresolved. The
	 * reference's own name and output object are therefore not carried over.
	 */
	public synchronized Object clone() {
		Tool tool = getTool();
		return tool != null ? tool.clone() : null;
	}

	/**
	 * Closing a reference leaves the target tool untouched.
	 */
	@Override
	public void close() {
		//do nothing
	}

	@Override
	public void configure() {
		Tool tool = getTool();
		if (tool != null) {
			tool.configure();
		}
	}

	@Override
	public void configure(ActionListener applyListener) {
		Tool tool = getTool();
		if (tool != null) {
			tool.configure(applyListener);
		}
	}

	/**
	 * Two tool references are equal if their references have the same name and the underlying tools are equal.
	 * 
	 */
	public boolean equals(Object obj) {
		// The display names are not compared; only the names held by the two refs are. A name
		// mismatch returns false before toolEquals is consulted.
		if (!(obj instanceof ToolReference))
			return false;

		// Definitely two distinct tool references, but might point to the same
		// underlying tool object.

		ToolReference other = (ToolReference) obj;
		if (!Util.equals(ref.getName(), other.ref.getName())) {
			return false;
		}

		return toolEquals(obj);
	}

	/**
	 * Hashes by the ref object alone, not by the display name or the resolved tool.
	 */
	public int hashCode() {
		return ref.hashCode();
	}

	@Override
	public boolean getAllowToolbar() {
		Tool tool = getTool();
		return tool != null ? tool.getAllowToolbar() : super.getAllowToolbar();
	}

	@Override
	public String getButtonText() {
		Tool tool = getTool();
		return tool != null ? tool.getButtonText() : super.getButtonText();
	}

	/**
	 * Returns null when unresolved, unlike getIconName, which falls back to DEFAULT_ICON.
	 */
	@Override
	public Icon getIcon() {
		Tool tool = getTool();
		return tool != null ? tool.getIcon() : null;
	}

	/**
	 * The resolved named object is cast to Tool, so an object of any other type in the ref fails
	 * here with a ClassCastException.
	 */
	public Tool getTool() {
		return (Tool) getNamedObject();
	}

	/**
	 * Returns the reference's own display name, not the target's name.
	 */
	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public String getToolCategory() {
		Tool tool = getTool();
		return tool != null ? tool.getToolCategory() : super.getToolCategory();
	}

	/**
	 * Renames only this reference; the target's name and the name held by ref stay unchanged.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	public boolean getIsCanceled() {
		Tool tool = getTool();
		if (tool != null && tool.getIsCanceled()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean ignoreArguments() {
		Tool tool = getTool();
		return tool != null ? tool.ignoreArguments() : super.ignoreArguments();
	}

	@Override
	public boolean isReady() {
		Tool tool = getTool();
		if (tool != null && tool.isReady()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSilent() {
		Tool tool = getTool();
		return tool != null ? tool.isSilent() : super.isSilent();
	}

	@Override
	public void setAllowToolbar(boolean b) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setAllowToolbar(b);
		}
	}

	@Override
	public void setIsCanceled(boolean isCanceled) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setIsCanceled(isCanceled);
		}
	}

	@Override
	public ExpectedArgs getExpectedArgs() {
		Tool tool = getTool();
		return tool != null ? tool.getExpectedArgs() : super.getExpectedArgs();
	}

	@Override
	public ActionKey [] getManagerKeys() {
		Tool tool = getTool();
		return tool != null ? tool.getManagerKeys() : null;
	}

	/**
	 * Returns null when ref is null or has not resolved to an object.
	 */
	public NamedObject getNamedObject() {
		return ref == null ? null : ref.getNamedObject();
	}

	/**
	 * A tool reference has no control panel of its own.
	 * 
	 */
	public ToolControl getNewControl() {
		return null;
	}

	@Override
	public RegularExpression getPattern() {
		Tool tool = getTool();
		return tool != null ? tool.getPattern() : null;
	}
	@Override
	public String getPatternKeys() {
		Tool tool = getTool();
		return tool != null ? tool.getPatternKeys() : null;
	}

	/**
	 * Reads the layout written for the stored version, falling through from newer to older cases.
	 * Version 5 reads the output object flag, the name and the ref. Version 4 also reads an output
	 * provider flag after the output object. Version 3 starts at the provider flag, version 2
	 * reads only the name and the ref, and version 1 reads only the ref. Versions below 1 or above
	 * VERSION throw UnsupportedVersion.
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();

		if (version >= 1 && version <= VERSION) {
			switch (version) {
				case 5:
				case 4:
					// An absent flag reads as false, so no output object is read.
					if (in.readBoolean("haveOutputObject", false)) {
						_outputObject = AbstractSerializableOutputObject.readFrom(in, this);
					} // fall through...
				case 3:
					// Only versions 3 and 4 stored a provider, so version 5 skips this flag. In a
					// version 4 file that holds both, the wrapped provider replaces the output
					// object read just above.
					if (version < 5 && in.readBoolean("haveOutputProvider", false)) {
						OutputProviderImpl impl = OutputProviderImpl.readFrom(in, this);
						_outputObject = new SerializableOutputProvider(this, impl);
					} // fall through...
				case 2:
					// There is no break here, so the ref is read next, as in every version.
					name = in.readUTF("name");
				case 1:
					//accept either ToolRef or DefaultNOR
					DefaultNamedObjectReference old = DefaultNamedObjectReference.readFrom(in, this);

					// Older files may hold a plain DefaultNamedObjectReference. Only its name is
					// kept, so the new reference stays unresolved until refresh.
					if (old instanceof ToolNamedObjectReference) {
						ref = (ToolNamedObjectReference) old;
					} else {
						ref = new ToolNamedObjectReference(old.getName());
					}
					// Version 1 stored no separate display name, so the ref's name serves as one.
					if (version < 2) {
						name = old.getName();
					}
					// The parent branch must be set again because ref was just replaced by the
					// object read from the stream.
					ref.setParentBranch(this);
					break;

				default:
					throw new UnsupportedVersion(version);
			}
		} else {
			throw new UnsupportedVersion(version);
		}
	}

	@Override
	public void deserializationCompleted() {
		Tool tool = getTool();
		if (tool != null) {
			tool.deserializationCompleted();
		}
	}

	@Override
	public void setPattern(String p, boolean ignoreCase) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setPattern(p, ignoreCase);
		}
	}
	@Override
	public void setPatternKeys(String keys) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setPatternKeys(keys);
		}
	}

	/**
	 * Writes in the exact order that readExternal's version 5 case expects: version, output object
	 * flag, the optional output object, name, then ref. Changing this order or the fields requires
	 * a new VERSION and a matching read case.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeBoolean(_outputObject != null, "haveOutputObject", false);
		if (_outputObject != null) _outputObject.writeOn(out);
		out.writeUTF(getName(), "name");
		ref.writeOn(out);
	}

	@Override
	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException {
		return super.createBatchContext(batch, isRecursive, setupFlags, context, test, parent);
	}

	/**
	 * The output object is set on the batch context only for the duration of the target's
	 * beginBatch. It is cleared in finally, even when the target throws or is interrupted. A null
	 * batchContext skips both steps, and an unresolved reference uses the superclass behaviour.
	 */
	public BatchContext beginBatch(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext batchContext) throws InterruptedException {
		BatchContext ret = null;
		if (getTool() != null) {
			if (batchContext != null) {
				batchContext.setParentOutputObject(_outputObject);
			}
			try {
				ret = getTool().beginBatch(batch, isRecursive, setupFlags, context, test, batchContext);
			} finally {
				if (batchContext != null) {
					batchContext.setParentOutputObject(null);
				}
			}
		} else {
			ret = super.beginBatch(batch, isRecursive, setupFlags, context, test, batchContext);
		}
		return ret;
	}

	/**
	 * While unresolved, the batch is closed by ToolUtil.defaultEndBatch rather than by the
	 * superclass.
	 */
	public boolean endBatch(BatchContext b, Context c, boolean toolResult) throws InterruptedException {
		if (getTool() != null) {
			return getTool().endBatch(b, c, toolResult);
		}
		return ToolUtil.defaultEndBatch(b, c, toolResult);
	}

	public ResultWindow getResultWindow() {
		Tool tool = getTool();
		return tool != null ? tool.getResultWindow() : null;
	}

	/**
	 * Result IDs belong to the target. This call only reports through AppLogger.firewall and
	 * stores nothing.
	 */
	public void setResultIDProvider(ResultIDProvider provider) {
		AppLogger.firewall("setResultIDProvider does not apply to ToolReference!");
	}

	public Object getResultWindowID() {
		Tool tool = getTool();
		return tool != null ? tool.getResultWindowID() : null;
	}

	public boolean isTransient() {
		Tool tool = getTool();
		return tool != null ? tool.isTransient() : super.isTransient();
	}

	public ResultWindow createResultWindow(Console console) {
		Tool tool = getTool();
		return tool != null ? tool.createResultWindow(console) : null;
	}

	public String getToolTipText() {
		Tool tool = getTool();
		return tool != null ? tool.getToolTipText() : null;
	}

	public boolean isSuccessIndicator() {
		Tool tool = getTool();
		if (tool != null && tool.isSuccessIndicator()) {
			return true;
		}
		return false;
	}

	public boolean isEnabledSuccessIndicator() {
		Tool tool = getTool();
		if (tool != null && tool.isEnabledSuccessIndicator()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if a tool control should be created regardless of there being results available.
	 */
	public boolean shouldCreateRegressionControl() {
		Tool tool = getTool();
		if (tool != null && tool.shouldCreateRegressionControl()) {
			return true;
		}
		return false;
	}

	/**
	 * returns true if this reference and the referenced tool are both enabled
	 */
	public boolean isEnabled() {
		Tool tool = getTool();
		if (enabled && tool != null && tool.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Changes only this reference's own flag. isEnabled also requires the target to be enabled, so
	 * with this flag on and the target disabled, isEnabled still returns false.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
	}

	public boolean isSuccess(Object result) {
		Tool tool = getTool();
		if (tool != null && tool.isSuccess(result)) {
			return true;
		}
		return false;
	}

	public boolean wrapTest() {
		Tool tool = getTool();
		if (tool != null && tool.wrapTest()) {
			return true;
		}
		return false;
	}

	public boolean isSwitch(String targetArg) {
		Tool tool = getTool();
		if (tool != null && tool.isSwitch(targetArg)) {
			return true;
		}
		return false;
	}

	/**
	 * Targets are compared by identity. Resolving to a different object sets targetChanged, and
	 * refresh never clears it; only resetTargetChanged does.
	 */
	public void refresh(NamedObjectProvider provider) {
		NamedObject oldReferred = ref.getNamedObject();
		ref.refresh(provider);
		NamedObject newReferred = ref.getNamedObject();
		if (oldReferred != newReferred) { // <-- won't detect name changes
			targetChanged = true;
		}
	}

	/**
	 * Stays true from the first detected change until resetTargetChanged is called, however many
	 * refreshes happen in between.
	 */
	public boolean targetChanged() {
		return targetChanged;
	}

	public void resetTargetChanged() {
		targetChanged = false;
	}
	/**
	 * Returns the display name, which is null for a reference built with the no-argument
	 * constructor.
	 */
	public String toString() {
		return name;
	}

	public boolean wrapBatchUsable(BatchUsable group) {
		return getTool() == null ? super.wrapBatchUsable(group) : getTool().wrapBatchUsable(group);
	}

	public ToolDescriptor getDescriptor() {
		Tool tool = getTool();
		return tool != null ? tool.getDescriptor() : null;
	}

	public boolean isSingleton() {
		Tool tool = getTool();
		if (tool != null && tool.isSingleton()) {
			return true;
		}
		return false;
	}

	/**
	 * Validity is judged for the reference itself, not its target. When no
	 * ValidFeaturesDiscriminator feature is registered, every reference counts as valid.
	 */
	public boolean isValid() {
		ValidFeaturesDiscriminator vfd = (ValidFeaturesDiscriminator) AppFeatureProvider
				.getAppFeature(ValidFeaturesDiscriminator.class);
		if (vfd != null) {
			if (!vfd.isValidFeature(this))
				return false;
		}
		return true;
	}

	public ToolInputProvider getInputProvider() {
		Tool tool = getTool();
		return tool != null ? tool.getInputProvider() : super.getInputProvider();
	}

	public String getIconName() {
		Tool tool = getTool();
		return tool != null ? tool.getIconName() : DEFAULT_ICON;
	}

	public boolean prepare(PrepareContext c) throws InterruptedException {
		Tool tool = getTool();
		if (tool != null && tool.prepare(c)) {
			return true;
		}
		return false;
	}

	/**
	 * Deletion is allowed whatever the target's own setting is.
	 */
	public boolean allowDelete() {
		return true;
	}

	/**
	 * Reports zero error outputs while unresolved.
	 */
	public int hasErrorOutput() {
		Tool tool = getTool();
		return tool != null ? tool.hasErrorOutput() : 0;
	}

	public boolean hasNonErrorOutput() {
		Tool tool = getTool();
		if (tool != null && tool.hasNonErrorOutput()) {
			return true;
		}
		return false;
	}

	public Tool getVisibleOutput() {
		Tool tool = getTool();
		return tool != null ? tool.getVisibleOutput() : super.getVisibleOutput();
	}

	public OutputProvider getResultCollectorOutputProvider() {
		Tool tool = getTool();
		return tool != null ? tool.getResultCollectorOutputProvider() : super.getResultCollectorOutputProvider();
	}

	public int usesErrorOutput() {
		Tool tool = getTool();
		return tool != null ? tool.usesErrorOutput() : 0;
	}

	public String getGroupName(Usable usable) {
		Tool tool = getTool();
		return tool != null ? tool.getGroupName(usable) : super.getGroupName(usable);
	}

	public void setAttributes(AttributeHandler handler) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setAttributes(handler);
		}
	}

	public void setAttributes(AttributeHandler handler, boolean includeDefault) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setAttributes(handler, includeDefault);
		}
	}

	public void dataSourceNameChanged(String oldValue, String newValue) {
		Tool tool = getTool();
		if (tool != null) {
			tool.dataSourceNameChanged(oldValue,newValue);
		}
	}

	public void addDataSources(TopBatchContext topBatchContext) {
		Tool tool = getTool();
		if (tool != null) {
			tool.addDataSources(topBatchContext);
		}
	}

	/**
	 * Returns false whatever the target. Questions about data source use are answered by
	 * forwarding to the target elsewhere.
	 */
	public boolean directlyUsesDataSource(String detail) {
		return false;
	}

	public boolean usesWritableDataSource(String dataSourceName) {
		Tool tool = getTool();
		if (tool != null && tool.usesWritableDataSource(dataSourceName)) {
			return true;
		}
		return false;
	}

	/**
	 * The visitor sees this reference first and then walks the target's own structure, so a
	 * visitor can meet the same target through several references.
	 */
	public void acceptVisitor(DataSourceUserVisitor visitor) {
		visitor.visit(this);

		Tool tool = getTool();
		if (tool != null) {
			tool.acceptVisitor(visitor);
		}
	}

	public boolean isProjectExecutionTool() {
		Tool tool = getTool();
		if (tool != null && tool.isProjectExecutionTool()) {
			return true;
		}
		return false;
	}

	public void addReferencedColumnNames(Set<String> columnNames) {
		Tool tool = getTool();
		if (tool != null) {
			tool.addReferencedColumnNames(columnNames);
		}
	}

	/**
	 * A control matches only when it is a ToolControl for the same tool instance and is disabled.
	 * For example, an enabled control for that same tool returns false.
	 */
	public boolean matches(Component control) {
		boolean ret = false;
		Tool tool = getTool();
		if (tool != null && control instanceof ToolControl) {
			ToolControl tc = (ToolControl) control;
			ret = tool == tc.getTool() && ! control.isEnabled(); // inactive controls are the ones for this ToolReference
		}
		return ret;
	}

	public boolean getIsReferenced() {
		Tool tool = getTool();
		if (tool != null && tool.getIsReferenced()) {
			return true;
		}
		return false;
	}

	public void setIsReferenced(boolean isReferenced) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setIsReferenced(isReferenced);
		}
	}

	/**
	 * Gives an empty set rather than null while unresolved, so callers can iterate without a null
	 * check. getProperty, by contrast, returns null.
	 */
	public SortedSet<Property> getProperties() {
		Tool tool = getTool();
		return tool != null ? tool.getProperties() : new TreeSet<Property>();
	}

	public Property getProperty(String property) {
		Tool tool = getTool();
		return tool != null ? tool.getProperty(property) : null;
	}

	public SortedSet<String> getWritableColumnNames() {
		Tool tool = getTool();
		return tool != null ? tool.getWritableColumnNames() : null;
	}

	public SortedSet<String> getWritableDataSourceNames() {
		Tool tool = getTool();
		return tool != null ? tool.getWritableDataSourceNames(): null;
	}

	public String getAnalysisType() {
		Tool tool = getTool();
		return tool != null ? tool.getAnalysisType() : super.getAnalysisType();
	}

	public boolean isAggregatable(ToolCollector collector) {
		Tool tool = getTool();
		if (tool != null && tool.isAggregatable(collector)) {
			return true;
		}
		return false;
	}

	public void setAnalysisType(String type) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setAnalysisType(type);
		}
	}

	public String getReportType() {
		Tool tool = getTool();
		return tool != null ? tool.getReportType() : super.getReportType();
	}

	public void adjustBasedOnInput(ToolUsable toolUsable) {
		Tool tool = getTool();
		if (tool != null) {
			tool.adjustBasedOnInput(toolUsable);
		}
	}

	@Override
	public void updateEnableStatus(boolean updateOthers) {
		Tool tool = getTool();
		if (tool != null) {
			tool.updateEnableStatus(updateOthers);
		}
	}

	public void writeXML(Writer out, WriteContext wc) throws IOException {
		Tool tool = getTool();
		if (tool != null) {
			tool.writeXML(out,  wc);
		}
	}

	public boolean shouldReport() {
		Tool tool = getTool();
		return tool != null ? tool.shouldReport() : super.shouldReport();
	}

	/**
	 * Writes the target's full writeXML output at the point where configuration attributes are
	 * expected.
	 */
	@Override
	public void writeConfigurationAttributes(Writer w, WriteContext wc) throws IOException {
		Tool tool = getTool();
		if (tool != null) {
			tool.writeXML(w, wc);
		}
	}

	@Override
	public void writeAuxiliaryData(Writer writer, WriteContext wc) throws IOException {
		Tool tool = getTool();
		if (tool != null) {
			tool.writeAuxiliaryData(writer, wc);
		}
	}

	@Override
	protected void writeChainedToolsXML(Writer w, WriteContext wc) throws IOException {
		Tool tool = getTool();
		if (tool != null) {
			tool.writeChainedToolsXML(w, wc);
		}
	}

	public boolean getIsCreatedFromPolicy() {
		Tool tool = getTool();
		if (tool != null && (tool.getIsCreatedFromPolicy())) {
			return true;
		}
		return false;
	}
	public void setIsCreatedFromPolicy(boolean isCreatedFromPolicy) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setIsCreatedFromPolicy(isCreatedFromPolicy);
		}
	} // end of setIsCreatedFromPolicy

	public boolean canAcceptDataSource() {
		Tool tool = getTool();
		if (tool != null && (tool.canAcceptDataSource())) {
			return true;
		}
		return false;
	} // end of canAcceptDataSource

	public Set<String> getDataSourceColumnsSet() {
		Tool tool = getTool();
		return tool != null ? tool.getDataSourceColumnsSet() : null;
	} // end of getDataSourceColumnsSet

	public boolean usesAutomaticallyGeneratedName() {
		Tool tool = getTool();
		if (tool != null && (tool.usesAutomaticallyGeneratedName())) {
			return true;
		}
		return false;
	}

	public String getAutomaticallyGeneratedName() {
		Tool tool = getTool();
		return tool != null ? tool.getAutomaticallyGeneratedName(): null;
	}

	public void setUsesAutomaticallyGeneratedName(boolean usesAutomaticallyGeneratedName) {
		Tool tool = getTool();
		if (tool != null) {
			tool.setUsesAutomaticallyGeneratedName(usesAutomaticallyGeneratedName);
		}
	}

	public boolean canUseAutoGeneratedName() {
		Tool tool = getTool();
		if (tool != null && tool.canUseAutoGeneratedName()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Helper for the single-tool constructor, which cannot call instance methods before the
	 * delegated constructor runs.
	 */
	private static String getNonNullToolName(Tool tool) {
		return tool != null? STR_REFERENCE_TO + " " + tool.getName() : STR_REFERENCE_TO;
	}
	
	/**
	 * Checks whether the underlying tool is using any of the given columns.
	 *
	 * @param columnNames set of column names being checked
	 *
	 * @return true if the underlying tool exists and uses the columns, false otherwise.
	 */
	protected boolean isUsingDataSource(Set<String> columnNames) {
		Tool tool = getTool();
		if (tool != null && tool.isUsingDataSource(columnNames)) {
			return true;
		}
		return false;
	}
	
	protected Set<String> getDataSourceVariableColumnNames(String variableName) {
		Tool tool = getTool();
		return tool != null ? tool.getDataSourceVariableColumnNames(variableName) : null;
	}

	protected void addWritableDataSources(TopBatchContext topBatchContext) {
		Tool tool = getTool();
		if (tool != null) {
			tool.addWritableDataSources(topBatchContext);
		}
	}

	/**
	 * The object set here is written by the next writeExternal call and lent to the batch context
	 * by beginBatch.
	 */
	public void setAbstractSerializableOutputObject(AbstractSerializableOutputObject outputObject) {
		_outputObject = outputObject;
	}

	public AbstractSerializableOutputObject getAbstractSerializableOutputObject() {
		return _outputObject;
	}

	public String getDataSourceName() {
		Tool tool = getTool();
		return tool != null ? tool.getDataSourceName() : super.getDataSourceName();
	}
	
	public DataSource getDataSource(String dsName) {
		Tool tool = getTool();
		return tool != null ? tool.getDataSource(dsName) : super.getDataSource(dsName);
	}

	protected Vector<DataSource> getUsedWritableDataSources() {
        Tool tool = getTool();
        return tool != null ? tool.getUsedWritableDataSources() : null;
    }
	
    public void accept(ResourceVisitor visitor) {
    	Tool tool = getTool();
		if (tool != null) {
			tool.accept(visitor);
		}
    }

	/**
	 * Returns an empty identity-based set while unresolved, so recursive callers get nothing to
	 * visit rather than null.
	 */
	protected Set<DataSourceUser> getDataSourceUsersToCallRecursively() {
		Tool tool = getTool();
		return tool != null ? tool.getDataSourceUsersToCallRecursively() : new IdentityHashSet<DataSourceUser>();
	}

	public boolean isUsingDataSource() {
		Tool tool = getTool();
		if (tool != null && tool.isUsingDataSource()) {
			return true;
		}
		return false;
	}

	public boolean isUsingDataSourceVariable(TopBatchContext ctx) {
		Tool tool = getTool();
		if (tool != null && tool.isUsingDataSourceVariable(ctx)) {
			return true;
		}
		return false;
	}

	public boolean acceptsDataSourceType(String dstype) {
		Tool tool = getTool();
		return tool != null ? tool.acceptsDataSourceType(dstype) : super.acceptsDataSourceType(dstype);
	}

	public String getDataSourceLabel() {
		Tool tool = getTool();
		return tool != null ? tool.getDataSourceLabel() : super.getDataSourceLabel();
	}

	public boolean showEditDataSourceButton() {
		Tool tool = getTool();
		return tool != null ? tool.showEditDataSourceButton() : super.showEditDataSourceButton();
	}

	public String getIconId() {
		Tool tool = getTool();
		return tool != null ? tool.getIconId() : super.getIconId();
	}
	
	/**
	 * Flushes through the target when it resolves, and otherwise through the superclass.
	 */
	@Override
	public boolean flushOutputs(BatchContext bCtx, Context ctx, boolean isShellTool) throws InterruptedException {
		Tool tool = getTool();
		return tool != null ? tool.flushOutputs(bCtx, ctx, isShellTool) : super.flushOutputs(bCtx, ctx, isShellTool);
	}
}
