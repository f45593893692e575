/*
 * Holds the ordered list of XPath selections, each with a target specifier, that serves as the row
 * data of ElementSelectionModel. Rows are addressed by index, and the setters append one new entry
 * when given a row at or past the end. Serialization is nested: writeOn writes a byte version and
 * then calls writeExternal, which writes an int version, the count and each ElementSelection.
 * readFrom and readExternal read these back in the same order, so the two sides must be changed
 * together.
 */
package webtool.xml.encryption;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ElementSelectionData {

    private static final int VERSION = 1;

    /**
     * The constructor creates this list, so it is not null after construction, although equals
     * still allows for a null list.
     */
    Vector<ElementSelection> data;

    public ElementSelectionData() {
        data = new Vector<ElementSelection>();
    }

    public Iterator<ElementSelection> selections() {
        return data.iterator();
    }

    public void add(ElementSelection s) {
        data.add(s);
    }

    public void remove(ElementSelection s) {
        data.remove(s);
    }

    public void setTargetSpecifier(int targetSpecifier, int row) {
        ElementSelection selection = null;
        // Only one entry is appended, so a row far past the end still lands at the end. For
        // example, with size 2 and row 5 the new selection becomes row 2, not row 5.
        if (row >= data.size()) {
            selection = new ElementSelection();
            data.add(selection);
        } else {
            selection = data.elementAt(row);
        }
        selection.setTargetSpecifier(targetSpecifier);
    }

    public void setXPath(String xPath, int row) {
        ElementSelection selection = null;
        if (row >= data.size()) {
            selection = new ElementSelection();
            data.add(selection);
        } else {
            selection = data.elementAt(row);
        }
        selection.setXPath(xPath);
    }

    public String getXPath(int row) {
        ElementSelection selection = data.elementAt(row);
        return selection.getXPath();
    }

    // The target specifier is used directly as an index into the targets
    // array (Entire Element, Content Only).
    public String getTarget(int row) {
        ElementSelection selection = data.elementAt(row);
        // Only specifiers 0 and 1 are valid here; ElementSelectionModel does not store an
        // unknown label, whose -1 would make this index throw.
        return ElementSelection.getTargets()[selection.getTargetSpecifier()];
    }

    public void removeRow(int row) {
        data.removeElementAt(row);
    }

    public void clear() {
        data.clear();
    }

    public Iterator<ElementSelection> iterator() {
        return data.iterator();
    }

    public int size() {
        return data.size();
    }

    public ElementSelection elementAt(int index) {
        return data.elementAt(index);
    }

    public void addNewEntry() {
        data.add(new ElementSelection());
    }

    /**
     * Only byte version 1 is accepted, and the rows are read into a new instance.
     */
    public static ElementSelectionData readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException {
        in.startClass();
        int version = in.readByteVersion();
        if (version != 1) {
            throw new UnsupportedVersion(version);
        }
        ElementSelectionData data = new ElementSelectionData();
        data.readExternal(in);
        in.endClass();
        return data;
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(ElementSelectionData.VERSION);
        writeExternal(out);
        out.endClass();
    }

    /**
     * Rows are appended to the existing list without clearing it, so any rows already present are
     * kept ahead of the ones read.
     */
    protected void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        int version = in.readIntVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        switch (version) {
        case 1:
            // The count is read under the key "dataSize", the same key writeExternal uses, and
            // that many ElementSelection records follow it.
            int size = in.readInt("dataSize");
            for (int i = 0; i < size; i++) {
                ElementSelection selection = ElementSelection.readFrom(in);
                data.add(selection);
            }
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        int size = data.size();
        out.writeInt(size, "dataSize");
        for (int i = 0; i < size; i++) {
            ElementSelection selection = data.elementAt(i);
            selection.writeOn(out);
        }
    }

    /**
     * xPath must not be null, because equals is called on it. The first stored selection with an
     * equal XPath ends the search.
     */
    public boolean isDuplicate(String xPath) {
        Iterator<ElementSelection> it = iterator();
        while (it.hasNext()) {
            ElementSelection element = it.next();
            if (xPath.equals(element.getXPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two instances are equal only when their lists have the same size and their entries are equal
     * pair by pair in order. The &= keeps the loop running after a mismatch, but the result stays
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof ElementSelectionData) {
            ElementSelectionData other = (ElementSelectionData) obj;

            if (data == null) {
                equal = other.data == null;
            } else {
                equal = other.data != null;
                if (other.data != null) {
                    equal &= (data.size() == other.data.size());
                    if (equal) {
                        for (int i = 0; i < data.size(); i++) {
                            ElementSelection selection = data.get(i);
                            equal &= selection.equals(other.data.get(i));
                        }
                    }
                }
            }
        }
        return equal;
    }

    /**
     * Returns true as soon as any selection reports using one of the given columns, and false for
     * an empty list.
     */
    public boolean isUsingDataSource(Set<String> columnsSet) {
        Iterator<ElementSelection> itr = selections();
        while (itr.hasNext()) {
            ElementSelection selection = itr.next();
            if (selection.isUsingDataSource(columnsSet)) {
                return true;
            }
        }
        return false;
    }
}
