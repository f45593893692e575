/*
 * Holds a name, a namespace and a SimpleValue, resolves the value against a batch context, and
 * saves and restores all three through the serialization framework. writeOn frames the body with
 * only the class name and no int version, and readFrom expects exactly that frame before
 * readExternal checks the byte version. equals and hashCode both cover all three fields.
 */
package webtool.xml;

import com.ellelia.data.DataSourceException;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Set;

import webtool.data.SimpleValue;

/**
 * Represents an {@literal <xsd:any>} element.
 */
public class XMLAnyElement implements NamedObject {

    private static final int VERSION = 1;

    private String _name;
    private String _namespace;
    private SimpleValue _value;

    public XMLAnyElement() {
        // Empty name, namespace and value text, so an instance created reflectively by readFrom is
        // usable until readExternal fills it.
        this("", "", "");
    }

    public XMLAnyElement(String name, String namespace, String value) {
        this._name = name;
        this._namespace = namespace;
        // The string becomes a SimpleValue with null and false as its other two arguments, the
        // same form setValue uses in place of null.
        this._value = new SimpleValue(value, null, false);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        this._name = name;
    }

    public String getNamespace() {
        return _namespace;
    }

    public void setNamespace(String namespace) {
        this._namespace = namespace;
    }

    public SimpleValue getValue() {
        return _value;
    }

    public void setValue(SimpleValue value) {
        // a null value is replaced by an empty one
        if (value == null) {
            value = new SimpleValue("", null, false);
        }
        this._value = value;
    }

    public String getValue(IBatchContext batchContext) {
        String ret = "";
        try {
            ret = _value.getValue(batchContext);
        } catch (DataSourceException e) {
            // the error is logged and an empty string is returned instead
            Logger.getLogger().error(e);
        }
        return ret;
    }

    public String getValueDisplayString() {
        return _value.getDisplayString();
    }

    public boolean isUsingDataSource(Set<String> columns) {
        return _value.isUsingDataSource(columns);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj == this) {
            return true;
        }

        if (obj instanceof XMLAnyElement) {
            XMLAnyElement other = (XMLAnyElement) obj;
            // Name and namespace are compared with StringUtil.equals, and the value with its own
            // equals.
            ret = StringUtil.equals(_name, other._name) && StringUtil.equals(_namespace, other._namespace)
                    && _value.equals(other._value);
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Adds the hash codes of the non-null fields, with a null field contributing 0, so the
        // three fields that equals compares also decide the hash.
        int ret = 0;
        if (_name != null) {
            ret += _name.hashCode();
        }
        if (_namespace != null) {
            ret += _namespace.hashCode();
        }
        if (_value != null) {
            ret += _value.hashCode();
        }
        return ret;
    }

    public static XMLAnyElement readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();
        try {
            // The class named in the stream is created through its public no-argument constructor,
            // so subclasses come back as themselves; reflection failures are rethrown as
            // IOExceptions carrying only the message.
            XMLAnyElement element = (XMLAnyElement) Class.forName(className).newInstance();
            element.readExternal(in);
            in.endClass();
            return element;
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Only version 1 is accepted.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            // The order name, namespace, value matches writeExternal, and changing it on only one
            // side would misread the stream.
            _name = in.readUTF("name");
            _namespace = in.readUTF("namespace");
            _value = SimpleValue.readFrom(in);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        // No int version is written between startClass and the class name, because readFrom reads
        // the class name right after startClass.
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeUTF(_name, "name");
        out.writeUTF(_namespace, "namespace");
        _value.writeOn(out);
    }

}
