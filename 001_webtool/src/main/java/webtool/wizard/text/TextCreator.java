package webtool.wizard.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ellelia.textparser.EnclosingNode;
import com.ellelia.textparser.ParsedText;
import com.ellelia.textparser.TextNode;

import webtool.wizard.Chooser;
import webtool.wizard.GenericClientCreator;
import wizard.rule.NodeComponent;

/**
 * Compiles text rules: node components match text nodes of the enforcer's parser through a
 * TextChooser; a parsed text stands for all its nodes, those inside enclosures too, in text order.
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
            List<TextNode> all = new ArrayList<TextNode>();
            collect(((ParsedText)value).getNodes(), all);
            return all;
        }
        return super.expand(value);
    }

    private static void collect(TextNode node, List<TextNode> all) {
        for (; node != null; node = node.getNext()) {
            all.add(node);
            if (node instanceof EnclosingNode) {
                collect(((EnclosingNode)node).getBody(), all);
            }
        }
    }
}
