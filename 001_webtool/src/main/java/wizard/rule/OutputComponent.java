package wizard.rule;

import java.io.IOException;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.node.NodeDictionary;

/**
 * Reports when its parent fires: the body is the message, the target says where it goes
 * ("display", the default, for the error list; otherwise the name of an output factory).
 */
public class OutputComponent extends RuleComponent {

    static final String KIND = "Output";
    private static final String NL_DISPLAY = "display";

    private String target = NL_DISPLAY;
    private String body = "";

    public OutputComponent(RuleComponent parent) {
        super(parent);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target == null ? NL_DISPLAY : target;
        changed();
    }

    public String getBody() {
        return body;
    }

    /**
     * Sets the message. A body with an unclosed set reference ("${name" without "}") is refused.
     */
    public void setBody(String body) throws SetReferenceException {
        String b = body == null ? "" : body;
        SetReferenceReader.check(b);
        this.body = b;
        changed();
    }

    public Object accept(RuleVisitor visitor) {
        return visitor.visit(this);
    }

    protected String getKind() {
        return KIND;
    }

    protected void writeFields(SerializationOutput out) throws IOException {
        out.writeUTF(target, "target");
        out.writeUTF(body, "body");
    }

    protected void readFields(SerializationInput in, NodeDictionary dictionary) throws IOException {
        target = in.readUTF("target");
        body = in.readUTF("body");
    }
}
