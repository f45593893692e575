/*
 * Carries a collection of IgnoredXPath rules on the clipboard under a single data flavor and
 * writes or reads them through the serialization framework. The count is taken when the item is
 * built, and writeExternal puts it before the rules so readExternal knows how many
 * IgnoredXPath.readFrom calls to make.
 */
package webtool.diff;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class IgnoredXPathClipboardItem extends ClipboardItem {

	private final static String NL_PARA_SOFT_IGNORED_XPATHS = "ParaSoft Ignored XPaths"; //$NON-NLS-1$

	private int size = 0;

	public IgnoredXPathClipboardItem() {
		this(null);
	}

	public IgnoredXPathClipboardItem(Collection ignoredXPaths) {
		// A null collection becomes an empty Vector, so contents is set and size is 0.
		if (ignoredXPaths != null) {
			contents = ignoredXPaths;
			size = ignoredXPaths.size();
		} else {
			contents = new Vector(0);
			size = 0;
		}
		fillFlavors();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ellelia.util.ClipboardItem#fillFlavors()
	 */
	protected void fillFlavors() {
		flavors =
			new DataFlavor[] { new DataFlavor(IgnoredXPathClipboardItem.class,
				NL_PARA_SOFT_IGNORED_XPATHS) };
	}

	/**
	 * Initializes the contents of this clipboard object from the supplied
	 * serialization stream.
	 */
	public void readExternal(SerializationInput in)	throws IOException, ClassNotFoundException {
		size = in.readInt("size");
		Collection vec = new Vector(size);
		for (int i = 0; i < size; i++) {
			vec.add(IgnoredXPath.readFrom(in));
		}
		contents = vec;
	}

	/**
	 * Writes the contents of this clipboard object to the supplied serialization
	 * stream.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeInt(size, "size");
		Collection collection = (Collection) contents;
		Iterator itr = collection.iterator();
		IgnoredXPath ix;
		while (itr.hasNext()) {
			// Every element must be an IgnoredXPath, or the cast throws ClassCastException.
			ix = (IgnoredXPath) itr.next();
			ix.writeOn(out);
		}
	}
}
