/*
 * Wraps one text Difference as an ignore rule, so found differences can be checked against a list
 * of such rules, and the rules can be saved and restored through the serialization framework.
 * isDiffIgnored walks a rule list and asks each rule to match; matching compares only the leading
 * part of the two type strings. writeOn and readFrom form a pair: the class envelope comes first,
 * then the byte-versioned body, and readExternal must read fields in the order writeExternal wrote
 * them.
 */
package webtool.diff;

import com.ellelia.file.Difference;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents an ignored text Difference.
 */
public class IgnoredTextDiff implements IgnoredDiff {

	private static final int VERSION = 1;

	private Difference diff;

	public IgnoredTextDiff() {
	}

	public IgnoredTextDiff(Difference diff) {
		this.diff = diff;
	}

	public String getType() {
		return diff.getType();
	}

	public String getDetails() {
		return diff.getDetails();
	}

	public int getLine() {
		return diff.getLine();
	}

	/**
	 * Cuts each type string at the first 'a' found past index 0, else 'c', else 'd', and compares
	 * the parts before it; a letter at index 0 or no letter fails the match. For example "12a13"
	 * and "12d9" both give "12" and match, while "12a13" and "3a4" do not.
	 */
	public boolean matches(Difference occurance) {
		String stype = diff.getType();
		int x;
		if ((x = stype.indexOf('a')) <= 0 && (x = stype.indexOf('c')) <= 0 && (x = stype.indexOf('d')) <= 0) {
			return false;
		}
		String otype = occurance.getType();

		int y;
		if ((y = otype.indexOf('a')) <= 0 && (y = otype.indexOf('c')) <= 0 && (y = otype.indexOf('d')) <= 0) {
			return false;
		}

		if (!stype.substring(0, x).equals(otype.substring(0, y))) {
			return false;
		}
		return true;
	}

	public boolean equals(Object obj) {
		if (obj instanceof IgnoredTextDiff) {
			return diff.equals(((IgnoredTextDiff)obj).diff);
		}
		else {
			return false;
		}
	}

	/**
	 * A null list counts as no rules, and the first matching rule ends the search.
	 */
	public static boolean isDiffIgnored(Difference diff, List<IgnoredTextDiff> suppressions) {
		if (suppressions == null) {
			return false;
		}

		for (IgnoredTextDiff d : suppressions) {
			if (d.matches(diff)) {
				return true;
			}
		}
		return false;
	}

	// --- Serializable Implementation

	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(1);
		diff.writeOn(out);
	}

	public static IgnoredTextDiff readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
		int tver = in.readIntVersion();
		if (tver != VERSION) {
			throw new UnsupportedVersion(tver);
		}
		String name = in.readClassName();
		IgnoredTextDiff ignoredTextDiff = null;
		try {
			// The class named in the stream is built through its no-argument constructor, so the
			// body is read into the right subclass.
			Class<?> ignoredTextDiffClass = Class.forName(name);
			ignoredTextDiff = (IgnoredTextDiff)ignoredTextDiffClass.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
		ignoredTextDiff.readExternal(in);
		in.endClass();
		return ignoredTextDiff;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		final int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
			case 1:
				diff = Difference.readFrom(in);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	public String toString() {
		return getType();
	}
}
