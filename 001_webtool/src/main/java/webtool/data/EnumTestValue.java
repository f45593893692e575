/*
 * Holds a fixed list of strings and the index of the chosen one, which serves as both its display
 * text and its test value. The index is only clamped into range when getDisplayString reads it, so
 * the setters may store out-of-range values. setPossibleValues keeps the current choice by its
 * text rather than its position. writeExternal writes a version byte, the superclass data, the
 * index and an optional item list, and readExternal reads them back in that same order.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * A test value that is selected from a list of possible string values.
 * 
 * @deprecated
 */
@Deprecated
public class EnumTestValue extends TestValue{
	
    /**
     * Format version that writeExternal writes first; readExternal accepts only this value.
     */
    private static final int VERSION = 1;
    
    /**
     * May be null (no list) or empty; either one makes the display string null.
     */
    private String[] items;
    private int selected = 0;

    /** 
	 * For serialization only.
	 */
	public EnumTestValue() {
        this(null);
	}

    /**
     * Creates a new enum test value with the given possible values.
     * @param possibleValues the list of possible string values to 
     *        select from.
     */
    public EnumTestValue(String[] possibleValues) {
        this(possibleValues, 0);
    }

    /**
     * Creates an enum test value with the given possible values and selected index.
     */
    public EnumTestValue(String[] possibleValues, int selected) {
        this.items = possibleValues;
        this.selected = selected;
    }
    
    public String toString() {
        return getDisplayString(null);        
    }

    /**
     * The batch context is passed on to getDisplayString, which does not use it.
     */
    public String getValue(IBatchContext bc) {
        return getDisplayString(bc);
    }
    
    public String getDisplayString(IBatchContext bc) {
        String ret = null;
        if (items != null) {
            
            // Clamping writes back to selected, so a read can change what getSelectedIndex
            // returns; for example, index 5 with three items becomes 2.
            if (selected >= items.length) {
                selected = items.length - 1;
            }
            // An empty array first clamps the index to -1, which this step raises to 0 before the
            // length check skips the lookup.
            if (selected < 0) {
                selected = 0;
            }

            if (items.length > 0) {
                ret = items[selected];
            }
        }
        return ret;
    }
    
    public void setPossibleValues(String[] values) {
        // The old text is captured before items changes so the same string can be selected again
        // in the new list; if it is absent there, the old index stays and is clamped on the next
        // read.
        String oldValue = getDisplayString(null);
        this.items = values;
        setSelected(oldValue);
    }
    
    public String[] getPossibleValues() {
        return items;
    }
    
    public int getSelectedIndex() {
        return selected;
    }
    
    public void setSelected(int index) {
        this.selected = index;
    }
    
    /**
     * Selects the first item equal to value; with no match or no list, the index is left
     * unchanged.
     */
    public void setSelected(String value) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (StringUtil.equals(value, items[i])) {
                    this.selected = i;
                    return;
                }
            }
        }
    }
    
    public boolean matches(TestValue value) {
        if (value instanceof EnumTestValue) {
            // Both the index and the element-wise list contents must agree; two null lists count
            // as equal.
            if (this.selected == ((EnumTestValue)value).selected && 
                Arrays.equals(this.items, ((EnumTestValue)value).items)) {
                return true;
            }
        }
        return false;
    }
    
    protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException {
        int v = in.readByteVersion();
        if (v < 1 || v > 1) {
            throw new UnsupportedVersion(v);
        }
        super.readExternal(in, externalName);
        
        switch (v) {
        case 1:
            // Fields are read in the order writeExternal writes them, after the version byte and
            // the superclass data.
            selected = in.readInt("selected", 0);
            // When hasItems is false, the list is not assigned, so items keeps its prior value.
            if (in.readBoolean("hasItems")) {
                final int size = in.startList("items");
                items = new String[size];
                for (int i = 0; i < size; i++) {
                    in.prepareForListItem();
                    items[i] = in.readString("item");
                }
                in.endList();
            }
		}
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException {
		out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeInt(selected, "selected", 0);
        // The flag lets a null list be told apart from an empty one when it is read back.
        out.writeBoolean(items != null, "hasItems");
        if (items != null) {
            out.startList("items", items.length);
            for (String item : items) {
                out.prepareForListItem();
                out.writeString(item, "item");
            }
            out.endList();
        }
	}
}
