/*
 * Identifies a script function by its name and parameter names, as found by the method resolvers,
 * and reports the number of parameters as the argument count. It formats itself as a call
 * signature. When serialized, it writes its own fields after those of the parent identifier, each
 * layer under its own version byte.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ScriptMethodIdentifier extends UserMethodIdentifier {

    private static final int VERSION = 1;

    private String functionName;
    /**
     * Parameter names as parsed from the source. The no-argument constructor uses an empty array,
     * so getArgumentCount returns zero instead of failing on null.
     */
    private String[] arguments;

    public ScriptMethodIdentifier() {
        this(null, new String[0]);
    }

    public ScriptMethodIdentifier(String functionName, String[] parameterTypes) {
        this.functionName = functionName;
        this.arguments = parameterTypes;
    }

    @Override
    public int getArgumentCount(UserCode code) throws UserMethodException {
        return arguments.length;
    }

    @Override
    public String getMethodName() {
        return functionName;
    }

    @Override
    public String toString() {
        // For name "add" with arguments a and b this builds "add(a, b)"; when the name has no
        // content, the result is an empty string.
        StringBuilder buff = new StringBuilder();
        if (StringUtil.hasContent(functionName)) {
            buff.append(functionName);
            buff.append('(');
            for (int i = 0; i < arguments.length; i++) {
                buff.append(arguments[i]);
                if (i < arguments.length - 1) {
                    buff.append(',');
                    buff.append(' ');
                }
            }
            buff.append(')');
        }
        return buff.toString();
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // The version byte comes before the parent's data, matching the order in which
        // writeExternal writes it.
        final int version = in.readByteVersion();
        if(version > VERSION || version < 1) throw new UnsupportedVersion(version);
        super.readExternal(in);
        switch(version) {
            case 1 :
                functionName = in.readUTF("functionName");
                arguments = SerializationUtil.readUTF(in, "argument");
                break;
            default :
                throw new UnsupportedVersion(version);
        }
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeUTF(functionName, "functionName");
        SerializationUtil.writeUTF(out, arguments, "argument");
    }

}
