/*
 * Holds one filter test and renders it as localized text. Without a pattern, the test compares the
 * long at data[type] against value. With a pattern, it checks a string for a prefix, substring or
 * suffix. In both modes, compare picks the operation and negate inverts it. Each accept overload
 * passes every input of the other mode. Conditions persist in a versioned form, where version 2
 * adds the negate flag ahead of the other fields.
 */
package webtool.monkey.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

class Condition
{

    public static final int LESS_THAN = -1;
    public static final int EQUALS = 0;
    public static final int MORE_THAN = 1;
    /**
     * Holds -1, 0 or 1. Any other value behaves as 0 in toString and both accept methods.
     */
    int compare;
    /**
     * Serves both as the index into the data array and as the key for ProjectPanel's label and
     * unit.
     */
    int type;
    long value;
    /**
     * A non-null pattern switches the whole condition to string mode.
     */
    String pattern;
    boolean negate;

    Condition()
    {
    }

    Condition(int _compare, int _type, long _value, String _pattern, boolean _negate)
    {
        compare = _compare;
        type = _type;
        value = _value;
        pattern = _pattern;
        negate = _negate;
    }

    public String toString()
    {
        String unit = ProjectPanel.getUnits(type);
        // A unit gets a leading space only when it is not empty, so an empty unit leaves no
        // trailing gap.
        if(unit.length() == 0)
            unit = "";
        else
            unit = " " + unit;
        String s;
        if(pattern == null)
            switch(compare)
            {
            case -1: 
                s = negate ? WebtoolConstants.get("not.less.than.compound",
                    ProjectPanel.getString(type), String.valueOf(value), unit
                ) : WebtoolConstants.get("less.than.compound",
                    ProjectPanel.getString(type), String.valueOf(value), unit
                );
                break;

            case 1:
                s = negate ? WebtoolConstants.get("not.more.than.compound",
                    ProjectPanel.getString(type), String.valueOf(value), unit
                ) : WebtoolConstants.get("more.than.compound",
                    ProjectPanel.getString(type), String.valueOf(value), unit
                );
                break;

            case 0:
            default:
                s = negate ? WebtoolConstants.get("does.not.equal.compound",
                    ProjectPanel.getString(type), String.valueOf(value), unit
                ) : WebtoolConstants.get("equals.compound",
                    ProjectPanel.getString(type), String.valueOf(value), unit
                );
                break;
            }
        else
            switch(compare)
            {
            case -1: 
                // Pattern texts take an empty second argument in place of a unit.
                s = negate ? WebtoolConstants.get("does.not.start.compound",
                    pattern, ""
                ) : WebtoolConstants.get("starts.with.compound",
                    pattern, ""
                );
                break;

            case 1:
                s = negate ? WebtoolConstants.get("does.not.end.compound",
                    pattern, ""
                ) : WebtoolConstants.get("ends.with.compound",
                    pattern, ""
                );
                break;

            case 0:
            default:
                s = negate ? WebtoolConstants.get("does.not.contain.compound",
                    pattern, ""
                ) : WebtoolConstants.get("item.name.contains.compound",
                    pattern, ""
                );
                break;
            }
        return s;
    }

    /**
     * Pattern conditions accept any numeric data, while null data fails. With compare -1, value
     * 100 and data[type] 80, the result is true, and negated it is false, since the negation of
     * less-than is greater-or-equal.
     */
    public boolean accept(long data[])
    {
        if(pattern != null)
            return true;
        if(data == null)
            return false;
        switch(compare)
        {
        case -1: 
            return negate ? data[type] >= value : data[type] < value;

        case 1:
            return negate ? data[type] <= value : data[type] > value;

        case 0:
        default:
            return negate ? data[type] != value : data[type] == value;
        }
    }

    /**
     * Numeric conditions accept any string, while a null string fails. Contains is tested through
     * indexOf.
     */
    public boolean accept(String data)
    {
        if(pattern == null)
            return true;
        if(data == null)
            return false;
        switch(compare)
        {
        case -1: 
            return negate ? !data.startsWith(pattern) : data.startsWith(pattern);

        case 1:
            return negate ? !data.endsWith(pattern) : data.endsWith(pattern);

        case 0:
        default:
            return negate ? data.indexOf(pattern) < 0 : data.indexOf(pattern) >= 0;
        }
    }

    public void writeOn(SerializationOutput out)
        throws IOException
    {
        // Writes the class name before the fields. readFrom rejects any stream whose name differs
        // from Condition's.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public static Condition readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        Condition ret = new Condition();
        in.startClass();
        String className = in.readClassName();
        if(!className.equals(ret.getClass().getName()))
            throw new ClassNotFoundException(className);
        ret.readExternal(in);
        in.endClass();
        return ret;
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // Version 1 streams have no negate field, so it keeps the false value set by the
        // no-argument constructor.
        int v = in.readByteVersion();
        switch(v)
        {
        case 1:
            break;

        case 2:
            negate = in.readBoolean("negate");
            break;

        default:
            throw new UnsupportedVersion(v);
        }
        compare = in.readInt("compare");
        type = in.readInt("type");
        value = in.readLong("value");
        pattern = FileUtil.readUTF(in, "pattern");
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        // Always writes version 2. The field order here must match readExternal, with negate
        // first.
        out.writeByteVersion(2);
        out.writeBoolean(negate, "negate");
        out.writeInt(compare, "compare");
        out.writeInt(type, "type");
        out.writeLong(value, "value");
        FileUtil.writeUTF(out, pattern, "pattern");
    }
}
