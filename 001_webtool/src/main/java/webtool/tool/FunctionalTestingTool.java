package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.DefaultSetter;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.html.cleanup.HTMLCleanup;
import webtool.linktool.LinkTool;
import webtool.spelltool.SpellTool;
import webtool.tool.gui.FunctionalTestingToolControl;
import webtool.wizard.RuleEnforcer;
import webtool.xml.XMLValidator;

/**
 * <code>FunctionalTestingTool</code> provides a static analysis tool that
 * aggregates tools such as <code>RuleEnforcer</code>, <code>LinkTool</code>
 * and <code>XMLValidator</code>.
 */
public class FunctionalTestingTool extends RefreshTool implements
		DefaultSetter {

	private static final String STR_STATIC_ANALYSIS = WebtoolConstants
			.get("static.analysis");

	private static final String NL_TEST_FUNCTIONALITY = "TestFunctionality";

	private static final String NL_CHECK_WEB_STANDARDS = "Check Web Standards";

	private static final String NL_CHECK_WEB_ACCESSIBILITY_508 = "Check Web Accessibility (Section 508/WAI)";
	
	private static final String NL_CHECK_LINKS = "Check Links";

	private static final String NL_CHECK_XML = "Check XML";

	private final static int VERSION = 4;

	public static final String DEFAULT_ICON = NL_TEST_FUNCTIONALITY;

	/**
	 * Create a new FunctionalTestingTool.
	 */
	public FunctionalTestingTool() {
		super(STR_STATIC_ANALYSIS, NL_TEST_FUNCTIONALITY);
	}

	/**
	 * Adds a default set of tools as children, used for convenience.
	 */
	public void setDefaults() {
		// Tools are picked by exact, case-sensitive name. The accessibility name is matched for
		// any tool class that this tool allows as a child.
		Iterator it = WebtoolApp.getWebtoolApp().getTools();
		while (it.hasNext()) {
			Tool t = (Tool) it.next();
			String name = t.getName();
			if ((t instanceof RuleEnforcer && name
					.equals(NL_CHECK_WEB_STANDARDS))
					|| (allowsTool(t) && name.equals(NL_CHECK_WEB_ACCESSIBILITY_508))
					|| (t instanceof LinkTool && name.equals(NL_CHECK_LINKS))
					|| (t instanceof XMLValidator && name.equals(NL_CHECK_XML))) {
				// Each match is wrapped in a new reference whose parent is this tool before it is
				// added as a child.
				ToolReference ref = new ToolReference(t);
				ref.setParentBranch(this);
				this.addChild(ref);
			}
		}
	}

	/**
	 * Reads this tool's serialized state.
	 * 
	 * @param in
	 *            the SerializationInput to use
	 * 
	 * @exception IOException
	 *                if an IOException occurs reading in.
	 * @exception ClassNotFoundException
	 *                if a ClassNotFoundException occurs in inner
	 *                ReadExternal's of objects in the object graph.
	 */
	public void readExternal(SerializationInput in)
			throws ClassNotFoundException, IOException {
		int version = in.readByteVersion();
		// Versions 1 through 4 are accepted, and anything else is rejected before the superclass
		// reads.
		if (version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch (version) {
		case 1:
			break;
		case 2:
			break;
		case 3: // version 3
			// Version 3 stored a prompt flag. It is read and discarded so the stream stays
			// aligned.
			in.readBoolean("prompt");
			break;
		case 4: // version 4
			// nothing to read
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// Version 1 data has no icon. The default is set after the superclass state is restored so
		// it is not overwritten.
		if (version < 2) {
			this.setIconName(getDefaultIcon());
		}

	}

	/**
	 * Writes this tool's serialized state.
	 * 
	 * @param out
	 *            the SerializationOutput to use
	 * 
	 * @exception IOException
	 *                if an IOException occurs writing out.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		// Always version 4, so the version-3 prompt flag is never written again.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);

	}

	public boolean endBatch(BatchContext b, Context context, boolean success)
			throws InterruptedException {
		return super.endBatch(b, context, success);
	}

	/**
	 * Returns new references for every registered tool that agrees to be aggregated here. They get
	 * this tool as parent but are not added as children.
	 */
	public Vector getCandidates() {
		Vector v = new Vector();
		Iterator it = WebtoolApp.getWebtoolApp().getTools();
		while (it.hasNext()) {
			Tool t = (Tool) it.next();
			if (t.isAggregatable(this)) {
				ToolReference ref = new ToolReference(t);
				ref.setParentBranch(this);
				v.add(ref);
			}
		}
		return v;
	}

	public ToolControl getNewControl() {
		return new FunctionalTestingToolControl(this);
	}
	
	protected String getDefaultIcon() {
		return DEFAULT_ICON;
	}

	/**
	 * @see com.ellelia.tool.Tool#allowsTool(Tool)
	 */
	public boolean allowsTool(Tool tool) {
		// Only these tool types may be children of this tool.
		return ((tool instanceof RuleEnforcer) || (tool instanceof LinkTool)
				|| (tool instanceof HTMLCleanup) || (tool instanceof XMLValidator) || (tool instanceof SpellTool));
	}

}
