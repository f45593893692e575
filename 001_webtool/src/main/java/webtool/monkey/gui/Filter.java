/*
 * A named filter holding an ordered list of Condition objects, joined either as match-all or as
 * match-any. Serialization writes a class header and name, then a version byte, the mode, the
 * name, a condition count and each condition. Reading accepts version 1 and the current version 2;
 * any other version throws UnsupportedVersion. In version 1 each condition was stored as a flag, a
 * type and a value. toString gives a readable summary with one condition per line.
 */
package webtool.monkey.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class Filter {

	/**
	 * Also serves as the case label for the current format, so raising it needs a separate case
	 * kept for format 2.
	 */
	private static final int version = 2;
	boolean applyAll;
	String name;
	Vector conditions;

    public Filter() {
        conditions = new Vector();
    }

    public Filter(String name, boolean applyAll) {
		this.name = name;
		this.applyAll = applyAll;
		conditions = new Vector();
    }

	//Adds a new condition to this filter; conditions are checked in accept()
	public void addCondition(int compare, int type, long value, String pattern, boolean negate) {
		conditions.addElement(new Condition(compare, type, value, pattern, negate));
	}

	public void addCondition(Condition condition) {
		conditions.addElement(condition);
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/**
	 * Reads what writeOn wrote. It throws ClassNotFoundException if the stored class name is not
	 * this class.
	 */
	public static Filter readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		Filter filter = new Filter();
		in.startClass();
		String className = in.readClassName();
		if (!className.equals(filter.getClass().getName()))
			throw new ClassNotFoundException(className);
		filter.readExternal(in);
		in.endClass();
		return filter;
	}

	protected void readExternal(SerializationInput stream) throws IOException, ClassNotFoundException {
		int ver = stream.readByteVersion();
		switch (ver) {
			case 1 :
			{
				applyAll = stream.readBoolean("applyAll");
				name = FileUtil.readUTF(stream, "name");
				int sz = stream.readInt("conditionsSize");
				while (sz-- > 0) {
					boolean b = stream.readBoolean("b");
					int type = stream.readInt("type");
					long value = stream.readLong("value");
					// The old flag becomes compare 1 when true and -1 when false. No pattern is
					// set, and the condition is not negated.
					addCondition(new Condition(b ? 1 : -1, type, value, null, false));
				}
			}
			break;
            case version :
			{
				applyAll = stream.readBoolean("applyAll");
				name = FileUtil.readUTF(stream, "name");
				int sz = stream.readInt("conditionsSize");
				while (sz-- > 0) {
					addCondition(Condition.readFrom(stream));
				}
			}
			break;
            default :
	            throw new UnsupportedVersion(ver);
		}
	}

	protected void writeExternal(SerializationOutput stream) throws IOException {
		stream.writeByteVersion(version);
		stream.writeBoolean(applyAll, "applyAll");
		FileUtil.writeUTF(stream, name, "name");
		// The count goes first so readExternal knows how many conditions follow.
		stream.writeInt(conditions.size(), "conditionsSize");
		Enumeration elements = conditions.elements();
		while (elements.hasMoreElements()) {
			((Condition)elements.nextElement()).writeOn(stream);
		}
	}

	/**
	 * A condition passes only if it accepts both the numeric data and the request name. With no
	 * conditions the loop does nothing and the result is applyAll, so an empty match-all filter
	 * accepts every request and an empty match-any filter accepts none.
	 */
	public boolean accept(String requestName, long data[]) {
		Enumeration elements = conditions.elements();
		while (elements.hasMoreElements()) {
			Condition condition = (Condition)elements.nextElement();
			if (applyAll == true) {
				// if this condition fails, return false
				if(!(condition.accept(data) && condition.accept(requestName))) {
					return false;
				}
			}
			else {
		    //	otherwise it must pass at least one condition
				if (condition.accept(data) && condition.accept(requestName)) {
					return true;
				}
			}
		}
		//          every condition passed (match all) or none passed (match any)
		return applyAll;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(applyAll ? WebtoolConstants.get("filter.match.all.compound", name) :
		WebtoolConstants.get("filter.match.any.compound", name));
		Enumeration elements = conditions.elements();
		while (elements.hasMoreElements()) {
			// Each condition goes on its own line, indented by four spaces under the header.
			sb.append("    " + elements.nextElement().toString() + "\n");
		}
		return sb.toString();
	}
}
