/*
 * A named output provider that limits which tools can be offered as outputs, using an
 * OutputProviderFilter built from a fixed set of tool classes and class names. getPossibleOutputs
 * takes the superclass candidates and keeps only the descriptors the filter allows, or all of them
 * when no filter is set. Serialization writes an int version before the superclass state, and
 * reading checks that version before reading anything else.
 */
package webtool.tool;

import com.ellelia.tool.MethodOrCustomToolUtil;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProviderFilter;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.diff.DiffTool;
import webtool.editor.Edit;

public class HTTPNamedToolOutputProvider extends NamedToolOutputProvider {
	private static final String NL_WEBTOOL_SOAP_HEADERTODATASOURCE = "webtool.soap.HeaderToDataSource";
	
	private static final String NL_TEXT_XML_CONVERTER = "webtool.textxmlconvert.TextXmlConverterTool";
	
	private static final int VERSION = 1;

	/**
	 * Default no-argument constructor.
	 * 
	 */
	public HTTPNamedToolOutputProvider() {
		// The superclass no-argument constructor runs first, and then the default filter is
		// installed.
		this.initFilter();
	}

	/**
	 * Constructor with a name.
	 * 
	 * @param name
	 */
	public HTTPNamedToolOutputProvider(String name) {
		super(name);
		this.initFilter();
	}

	/**
	 * Constructor with a name and parent.
	 * 
	 * @param name
	 * @param parent
	 */
	public HTTPNamedToolOutputProvider(String name, Branch parent) {
		super(name, parent);
		this.initFilter();
	}

	/**
	 * Constructor with a name and menu name.
	 * 
	 * @param name
	 * @param menuName
	 */
	public HTTPNamedToolOutputProvider(String name, String menuName, Branch parent) {
		super(name, menuName, parent);
		this.initFilter();
	}
	
	/**
	 * Creates a new filter each time, replacing any filter set earlier, and lists the allowed
	 * tools by class or, for two of them, by fully qualified class name.
	 */
	private void initFilter() {
		this.filter = new OutputProviderFilter();
		filter.addValidClass(DiffTool.class);
		filter.addValidClass(WildCardFileWriter.class);
		filter.addValidClass(SearchTool.class);
		filter.addValidClass(Edit.class);
		filter.addValidClass(BrowserTool.class);
		filter.addValidClassName(NL_WEBTOOL_SOAP_HEADERTODATASOURCE);
		filter.addValidClass(TextDataBankTool.class);
		filter.addValidClassName(NL_TEXT_XML_CONVERTER);
		// Adds the method and custom tool types through a shared utility, so those outputs are
		// also allowed.
		MethodOrCustomToolUtil.addMethodToolAndCustomTool(filter);
	}
	
	/**
	 * Constructor;
	 * 
	 * @param ntop
	 */
	public HTTPNamedToolOutputProvider(NamedToolOutputProvider ntop) {
		// This constructor does not call initFilter, so the filter stays null and every candidate
		// passes unless setFilter is called. The existing outputs of the given provider are copied
		// into outputTools.
		super(ntop.getOutputProviderName(), ntop.getOutputProviderMenuName(),
				ntop.getParentBranch());
		Iterator it = ntop.getOutputs();
		while (it.hasNext()) {
			outputTools.add((Tool) it.next());
		}
	}

	public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
		Iterator it = super.getPossibleOutputs(currentOutputs);
		Vector ret = new Vector();
		while (it.hasNext()) {
			ToolDescriptor td = (ToolDescriptor) it.next();
			// A null filter lets everything through. For example, a copy made with the constructor
			// above returns the superclass candidates unchanged.
			if (filter == null || filter.allowsOutput(td)) {
				ret.add(td);
			}
		}
		return ret.iterator();
	}

	/**
	 * Marked transient and not restored by readExternal, so a filter set through setFilter is not
	 * part of the written state.
	 */
	private transient OutputProviderFilter filter;

	/**
	 * Sets the filter used to restrict the possible outputs.
	 */
	public void setFilter(OutputProviderFilter filter) {
		this.filter = filter;
	}

	/**
	 * @see com.ellelia.util.RelocatableBranch#readExternal(SerializationInput)
	 */
	public void readExternal(SerializationInput in)
			throws ClassNotFoundException, IOException {
		// The version is read and checked before super.readExternal, matching the order
		// writeExternal uses. Any value outside 1 to VERSION is rejected before the superclass
		// state is read.
		int ver = in.readIntVersion();
		if (ver > VERSION || ver < 1) {
			throw new UnsupportedVersion(ver);
		}
		super.readExternal(in);
		switch (ver) {
		case 1:

			break;

		default:
			throw new UnsupportedVersion(ver); // should be unreachable
		}
	}

	/**
	 * @see com.ellelia.util.Branch#writeExternal(SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		// Must stay an int version written ahead of the superclass state, because readExternal
		// reads it with readIntVersion in that position.
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
	}
}
