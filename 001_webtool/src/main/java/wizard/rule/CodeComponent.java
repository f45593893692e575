/*
 * Wraps a user method as a rule component: a name, a language and code text, plus an optional
 * UserMethod object. Each setter turns null into "" and calls changed(), and setUserMethod also
 * takes over the method's own name. writeFields and readFields handle the fields in the same
 * order, with a boolean flag telling whether a serialized UserMethod follows the three strings.
 */
package wizard.rule;

import java.io.IOException;

import com.ellelia.scripting.UserMethod;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.node.NodeDictionary;

/**
 * A user method run on the matched node: the name of the method and the script holding it. The
 * component holds when the method returns a true value.
 */
public class CodeComponent extends RuleComponent {

    static final String KIND = "Code";

    private String name = "";
    private String language = "";
    private String code = "";
    private UserMethod userMethod;

    public CodeComponent(RuleComponent parent) {
        super(parent);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
        changed();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
        changed();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? "" : code;
        changed();
    }

    /** The method run on each node, or null when none is set. */
    public UserMethod getUserMethod() {
        return userMethod;
    }

    public void setUserMethod(UserMethod userMethod) {
        this.userMethod = userMethod;
        // The name follows the method's name only when the method and its name are both non-null;
        // otherwise the previous name stays.
        if (userMethod != null && userMethod.getName() != null) {
            name = userMethod.getName();
        }
        changed();
    }

    public Object accept(RuleVisitor visitor) {
        return visitor.visit(this);
    }

    protected String getKind() {
        return KIND;
    }

    protected void writeFields(SerializationOutput out) throws IOException {
        out.writeUTF(name, "name");
        out.writeUTF(language, "language");
        out.writeUTF(code, "code");
        // The flag tells readFields whether a serialized method follows, so both methods must keep
        // this exact order.
        out.writeBoolean(userMethod != null, "hasUserMethod");
        if (userMethod != null) {
            userMethod.writeOn(out);
        }
    }

    protected void readFields(SerializationInput in, NodeDictionary dictionary) throws IOException {
        name = in.readUTF("name");
        language = in.readUTF("language");
        code = in.readUTF("code");
        // When the flag is false, userMethod is not reset and keeps whatever value it already had.
        if (in.readBoolean("hasUserMethod")) {
            try {
                userMethod = UserMethod.readFrom(in);
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as IOException, keeping its message and cause, so
                // callers deal with one exception type.
                throw new IOException(e.getMessage(), e);
            }
        }
    }
}
