package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.html.cleanup.HTMLCleanup;
import webtool.scripting.MethodTool;
import webtool.spelltool.SpellTool;
import webtool.tool.gui.ComboToolControl;
import webtool.wizard.RuleEnforcer;
import webtool.xml.XMLBeautifier;
import webtool.xml.XMLValidator;

/**
 * <code>FunctionalTestStaticAnalysisTool</code> provides a combo tool for
 * static analysis within functional tests.
 */
public class FunctionalTestStaticAnalysisTool extends ComboTool {

	private static final String STR_STATIC_ANALYSIS = WebtoolConstants
			.get("static.analysis.for.functional.test");

	private final static int VERSION = 1;

	private static final String NL_TEST_FUNCTIONALITY = "TestFunctionality";

	private static final String DEFAULT_ICON = NL_TEST_FUNCTIONALITY;

	/**
	 * Create a new FunctionalTestStaticAnalysisTool.
	 */
	public FunctionalTestStaticAnalysisTool() {
		super(STR_STATIC_ANALYSIS, NL_TEST_FUNCTIONALITY);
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
		// The version byte comes before the superclass state, in the same order writeExternal
		// writes them.
		int version = in.readByteVersion();
		// Only versions 1 through VERSION are accepted. Others are rejected before the superclass
		// reads anything.
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);
		switch (version) {
		// Version 1 has no fields of its own after the superclass state.
		case 1:

			break;
		default:
			throw new UnsupportedVersion(version);

		}
	}

	public boolean endBatch(BatchContext b, Context context, boolean success)
			throws InterruptedException {
		return super.endBatch(b, context, success);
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
		// Must be written before the superclass state, because readExternal reads the version
		// first.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}

	public ToolControl getNewControl() {
		return new ComboToolControl(this, "satool.htm");
	}

	protected String getDefaultIcon() {
		return DEFAULT_ICON;
	}

	/**
	 * @see com.ellelia.tool.Tool#allowsTool(Tool)
	 */
	public boolean allowsTool(Tool tool) {
		// Only these tool types may be added as children of this combo tool.
		return ((tool instanceof RuleEnforcer) || (tool instanceof HTMLCleanup) ||  (tool instanceof SpellTool)
				|| (tool instanceof XMLValidator) || (tool instanceof MethodTool) || (tool instanceof SearchTool) || (tool instanceof XMLBeautifier));
	}
	
	 /**
	  * An object of any other class is never equal, whatever the superclass comparison would say.
	  */
	 public boolean equals(Object o) {
	        if (!(o instanceof FunctionalTestStaticAnalysisTool))
	            return false;
	        return super.equals(o);
	    }
}
