package webtool.wizard.text;

import java.util.Collection;

import com.ellelia.textparser.ParsedText;
import com.ellelia.textparser.TextNode;

import webtool.wizard.Chooser;
import webtool.wizard.GenericClientCreator;
import wizard.rule.NodeComponent;

/**
 * Compiles text rules: node components match text nodes of the enforcer's parser through a
 * TextChooser; parsed text is split into its nodes.
 */
public class TextCreator extends GenericClientCreator {

    private final TextEnforcer textEnforcer;

    public TextCreator(TextEnforcer enforcer) {
        super(enforcer);
        this.textEnforcer = enforcer;
    }

    protected Chooser createChooser(NodeComponent nc) {
        final TextChooser chooser = new TextChooser(textEnforcer.parser, nc);
        return new Chooser() {
            public boolean accept(Object node) {
                return node instanceof TextNode && chooser.accept((TextNode)node);
            }
        };
    }

    public Collection<?> expand(Object value) {
        if (value instanceof ParsedText) {
            return super.expand(((ParsedText)value).getNodes());
        }
        return super.expand(value);
    }
}
