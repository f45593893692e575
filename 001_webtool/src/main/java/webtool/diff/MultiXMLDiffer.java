/*
 * Chooses among several XMLDiffer delegates and acts as a single differ: a literal differ, a form
 * differ built from the literal one's current control text, and a SOAP differ when a
 * SoapDiffInterface feature is registered. The field differ holds the selected delegate, which
 * setMode and updateControl change. Most getters and diff calls forward to it, while setters for
 * verbose, SOAP mode, order, share mode, property name and ignored diffs go to every non-null
 * delegate and to the superclass. Column name and control source are kept by the literal delegate.
 * Serialization writes the delegate count, each delegate and the selected index, and readExternal
 * rebuilds them in that order.
 */
package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jdom.Element;

/**
 * Multiplexing differ for XML-based test tools.
 * <p>
 * Delegates to a literal XML differ, a form XML differ or, if available, a
 * SOAP differ, depending on the selected mode.
 * 
 * @see LiteralXMLDiffer
 * @see FormXMLDiffer
 */
public class MultiXMLDiffer extends XMLDiffer {
	/**
	 * Differ name
	 */
	private static final String NL_XML = "XML";
	/**
	 * Messages logged through AppLogger.firewall when the selected delegate matches no slot or
	 * setMode gets an unknown index.
	 */
	private static final String NL_CURRENT_DIFFER_UNKNOWN = "current differ is unknown";
	private static final String NL_INVALID_DIFFER_MODE = "invalid differ mode";

	/**
	 * Serialization version
	 */
	private static final byte VERSION = 2;

	/**
	 * Differ name
	 */
	public static final String NAME = NL_XML;

	/**
	 * Positions in differs and the values setMode accepts; SOAP is usable only when the array has
	 * a third, non-null slot.
	 */
	public static final int LITERAL = 0;
	public static final int FORM = 1;
	public static final int SOAP = 2;
	/**
	 * Number of slots in differs that the loops visit: 2 without the SOAP feature, 3 with it, or
	 * the count read by readExternal.
	 */
	private int number_differs = 0;
	/**
	 * Currently selected delegate; it is compared by identity against the slots of differs.
	 */
	private XMLDiffer differ;
	private XMLDiffer[] differs;

	/**
	 * Leaves differs and differ unset; readExternal assigns both.
	 */
	public MultiXMLDiffer() {
	}

	public MultiXMLDiffer(RelativeLocation file, DiffTool tool) {
		// Wraps the file in a ControlSource, with 0 as its second argument, before delegating.
		this(new ControlSource(tool, 0, file), tool);
	}

	public MultiXMLDiffer(ControlSource controlSource, DiffTool tool) {
		super(controlSource);
		parent = tool;
		// The SOAP differ exists only when a SoapDiffInterface feature is provided; without it the
		// array has two slots.
		SoapDiffInterface soap = (SoapDiffInterface) AppFeatureProvider.getAppFeature(SoapDiffInterface.class);
		number_differs = (soap == null) ? 2 : 3;
		differs = new XMLDiffer[number_differs];
		differs[0] = new LiteralXMLDiffer(controlSource);
		// The literal differ is built first because the form differ is seeded with the literal
		// differ's current control text.
		String cont = differs[0].getTextControlContent(ControlKey.CURRENT_CONTROL_KEY);
		differs[1] = new FormXMLDiffer(cont);
		if (soap != null) {
			differs[2] = soap.createSoapDiffer(this);
		}
		// Each delegate gets this object as parent and the wrapper's ignoredXPaths value.
		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].parent = this;
				differs[i].ignoredXPaths = ignoredXPaths;
			}
		}
		// Literal mode is the initial selection.
		differ = differs[0];
	}

	public int getDifferCount() {
		return number_differs;
	}

	public int getCurrentXMLDifferIndex() {
		// Identity comparison; if differ matches none of the checked slots, a firewall message is
		// logged and LITERAL is returned.
		if (differs[LITERAL] == differ) {
			return LITERAL;
		} else if (differs[FORM] == differ) {
			return FORM;
		} else if (differs[SOAP] == differ) {
			return SOAP;
		}
		AppLogger.firewall(NL_CURRENT_DIFFER_UNKNOWN);
		return LITERAL; // this should never happen
	}

	public XMLDiffer getXMLDiffer(int which) {
		return differs[which];
	}

	void setXMLDiffer(XMLDiffer newDiffer) {
		differ = newDiffer;
	}

	//
	// -------------------------------------------------------------
	// implements AbstractDiffer interface methods
	// -------------------------------------------------------------
	//

	/**
	 * Selects the differ for the given index: 0 = Literal XML mode, 1 = Form
	 * XML mode, 2 = SOAP mode
	 */
	public void setMode(int differIndex) {
		// Unknown indices and a missing SOAP slot are logged and leave the current selection
		// unchanged.
		if (differIndex == LITERAL) {
			setXMLDiffer(differs[LITERAL]);
		} else if (FORM == differIndex) {
			setXMLDiffer(differs[FORM]);
		} else if (SOAP == differIndex) {
			if (SOAP >= differs.length || differs[SOAP] == null) {
				String NL_MESSAGE = "SOAP differ not present";

				AppLogger.firewall(NL_MESSAGE);
				return;
			}
			setXMLDiffer(differs[SOAP]);
		} else {
			AppLogger.firewall(NL_INVALID_DIFFER_MODE);
			return;
		}
	}

	/**
	 * Return true iff one of the columns is being used by this test tool.
	 * 
	 * @param columns
	 * @return true iff one of the columns is being used by this test tool,
	 *         otherwise false.
	 */
	@Override
	public boolean isUsingDataSource(Set<String> columns) {
		// Uses the superclass's own check first and falls back to the selected delegate.
		if (!(super.isUsingDataSource(columns))) {
			return differ.isUsingDataSource(columns);
		}
		return true;
	}

	@Override
	public boolean doDiff(ToolUsable input, DiffContext diffContext, Context context)
			throws InterruptedException, IOException, DetailedMessageException {

		// The wrapper itself is passed as the extra argument to the selected delegate's
		// four-argument doDiff.
		return differ.doDiff(input, diffContext, context, this);
	}

	/**
	 * Overridden.
	 * <p>
	 * Tries the current mode first, then form mode if the current mode is
	 * SOAP, and finally literal mode.
	 */
	@Override
	public boolean updateControl(ControlKey key, Object controlContent) {
		boolean ret;
		// When multiple baseline is turned on just use the literal mode.
		if (differs[LITERAL].getRegressionOptions().isMultiple()) {
			setXMLDiffer(differs[LITERAL]);
			ret = differ.updateControl(key, controlContent);
		} else {
			ret = differ.updateControl(key, controlContent);
			// Each failed attempt also switches the selection, so the delegate left selected is
			// the last one tried; e.g. SOAP failing and then form failing ends on literal, with
			// literal's result.
			if (ret) {
				return ret;
			}
			if (getCurrentXMLDifferIndex() == SOAP) {
				setXMLDiffer(differs[FORM]);
				ret = differ.updateControl(key, controlContent);
				if (ret) {
					return ret;
				}
			}
			// if all else fails, just try again in literal mode
			if (getCurrentXMLDifferIndex() != LITERAL) {
				setXMLDiffer(differs[LITERAL]);
				ret = differ.updateControl(key, controlContent);
			}
		}
		return ret;

	}

	/**
	 * Returns new instance of <code>MultiXMLDifferControl</code>
	 * 
	 * @see MultiXMLDifferControl
	 */
	@Override
	public Component createControl(DiffToolControl diffToolControl) {
		return new MultiXMLDifferControl(diffToolControl, this);
	}

	/**
	 * Returns differ name <code>XML</code>
	 */
	@Override
	public String toString() {
		return NAME;
	}

	/**
	 * returns differ name <code>XML</code>
	 */
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isReady() {
		return differ.isReady();
	}

	@Override
	public String getColumnName() {
		// Read from the literal delegate in every mode, matching setColumnName.
		return differs[LITERAL].getColumnName();
	}

	/**
	 * The column name is kept by the literal XML differ.
	 */
	@Override
	public void setColumnName(String columnName) {
		differs[LITERAL].setColumnName(columnName);
	}

	@Override
	public void setTextControlContent(ControlKey key, String text) {
		differ.setTextControlContent(key, text);
	}

	@Override
	public String getTextControlContent(ControlKey key) {
		return differ.getTextControlContent(key);
	}

	@Override
	public void setInputSource(int type) {
		differ.setInputSource(type);
	}

	@Override
	public int getInputSource() {
		return differ.getInputSource();
	}

	//
	// -------------------------------------------------------------
	// overrides AbstractDiffer methods
	// -------------------------------------------------------------
	//
	@Override
	public void setControlSource(ControlSource src) {
		super.setControlSource(src);
		// Only the literal delegate receives the new source; the other delegates keep theirs.
		differs[LITERAL].setControlSource(src);
	}

	@Override
	public void setIgnoredDiffs(Vector<? extends IgnoredDiff> vec) {
		super.setIgnoredDiffs(vec);
		// Applied to every non-null delegate so that a later mode switch sees the same ignored
		// diffs.
		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].setIgnoredDiffs(vec);
			}
		}
	}

	@Override
	public void setShareMode(int shareMode) {
		super.setShareMode(shareMode);

		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].setShareMode(shareMode);
			}
		}
	}

	@Override
	public void setPropertyName(String name) {
		super.setPropertyName(name);
		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].setPropertyName(name);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof MultiXMLDiffer) {
			MultiXMLDiffer other = (MultiXMLDiffer) obj;
			// Equality needs the same number of slots, pairwise-equal delegates with nulls
			// matching, equal superclass state and an equal selected delegate.
			if (differs.length != other.differs.length) {
				return false;
			}
			for (int i = 0; i < differs.length; ++i) {
				if (differs[i] == null) {
					if (other.differs[i] != null) {
						return false;
					}
				} else if (!differs[i].equals(other.differs[i])) {
					return false;
				}
			}
			if (super.equals(obj)) {
				if (Util.equals(differ, other.differ)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getMode() {
		// note that this is not the index of the currently selected differ;
		// use getCurrentXMLDifferIndex for that
		return SOAP;
	}

	@Override
	public Element getControlElement(ToolUsable input, DiffContext dc) throws IOException, InterruptedException {
		return differ.getControlElement(input, dc);
	}

	/**
	 * Return a list of searchable fields. This method is delegated to the
	 * current diff mode
	 */
	@Override
	public List<SearchField> getSearchFields() {
		List<SearchField> searchFields = new ArrayList<SearchField>();
		// SOAP mode, or any other index, yields an empty list.
		if (this.getCurrentXMLDifferIndex() == LITERAL) {
			searchFields.addAll(super.getSearchFields());
		} else if (this.getCurrentXMLDifferIndex() == FORM) {
			searchFields.addAll(differ.getSearchFields());
		}
		return searchFields;
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

		// Versions 1 and 2 are read; fields must arrive in the order writeExternal emits them:
		// version, superclass data, delegate count, each delegate, selected index.
		int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);

		switch (version) {
		case 1:
		case 2:
			// The count is rebuilt while reading so it matches the delegates actually read.
			number_differs = 0;
			int numDiffers = in.readInt("number_differs");
			this.differs = new XMLDiffer[numDiffers];
			for (int i = 0; i < numDiffers; i++) {
				this.differs[i] = (XMLDiffer) AbstractDiffer.readFrom(in, this.parent, this.externalName);
				number_differs++;
				if (version >= 2) {
					// Version 2 shares the wrapper's ignoredXPaths, already read by the
					// superclass, with each delegate.
					this.differs[i].ignoredXPaths = this.ignoredXPaths;
				}
			}
			// The wrapper's source is taken from the first delegate.
			this.source = this.differs[0].source;
			// The stored index selects the current delegate and must fall within the array read
			// above.
			int differIndex = in.readInt("xmlDifferIndex");
			setXMLDiffer(this.differs[differIndex]);

			if (version == 1) {
				// Version 1 data keeps ignoredXPaths in the selected delegate, so it is copied up
				// to the wrapper and out to every delegate.
				this.ignoredXPaths = this.differs[differIndex].ignoredXPaths;
				for (XMLDiffer d : this.differs) {
					d.ignoredXPaths = this.ignoredXPaths;
				}
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		super.writeExternal(out);

		out.writeInt(number_differs, "number_differs");

		for (int i = 0; i < number_differs; i++) {
			// Each delegate is written with this wrapper's externalName, the same name that
			// readExternal passes to AbstractDiffer.readFrom.
			differs[i].writeOn(out, this.externalName);
		}
		// Written last so that readExternal can select the delegate after rebuilding the array.
		out.writeInt(getCurrentXMLDifferIndex(), "xmlDifferIndex");

	}

	@Override
	public RelativeLocation getExamXMLExecLoc() {
		return differ.getExamXMLExecLoc();
	}

	@Override
	public void setExamXMLExecLoc(RelativeLocation loc) {
		differ.setExamXMLExecLoc(loc);
	}

	@Override
	public RelativeLocation getExamXMLOptLoc() {
		return differ.getExamXMLOptLoc();
	}

	@Override
	public void setExamXMLOptLoc(RelativeLocation loc) {
		differ.setExamXMLOptLoc(loc);
	}

	@Override
	public boolean getUseExamXML() {
		return differ.getUseExamXML();
	}

	@Override
	public void setUseExamXML(boolean largeContent) {
		differ.setUseExamXML(largeContent);
	}

	@Override
	public boolean supportsExamXML() {
		return differ.supportsExamXML();
	}

	//
	// -------------------------------------------------------------
	// XMLDiffer config options
	// -------------------------------------------------------------
	//

	@Override
	public final boolean isVerbose() {
		return differ.isVerbose();
	}

	@Override
	public final void setVerbose(boolean b) {
		// The setters for verbose, SOAP mode and ignore order go to every non-null delegate and
		// the superclass, while the matching getters read only the selected delegate.
		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].setVerbose(b);
			}
		}
		super.setVerbose(b);
	}

	@Override
	public final boolean isSoapMode() {
		return differ.isSoapMode();
	}

	@Override
	public final void setSoapMode(boolean beSoapAwareWhileDiffing) {
		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].setSoapMode(beSoapAwareWhileDiffing);
			}
		}
		super.setSoapMode(beSoapAwareWhileDiffing);

	}

	@Override
	public final boolean isIgnoringOrder() {
		return differ.isIgnoringOrder();
	}

	@Override
	public final void setIgnoreOrder(boolean orderlessElements) {
		for (int i = 0; i < number_differs; ++i) {
			if (differs[i] != null) {
				differs[i].setIgnoreOrder(orderlessElements);
			}
		}
		super.setIgnoreOrder(orderlessElements);
	}

}
