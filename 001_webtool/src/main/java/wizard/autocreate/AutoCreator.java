package wizard.autocreate;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import wizard.node.AnyNode;
import wizard.node.NodeDictionary;
import wizard.rule.NodeComponent;
import wizard.rule.Rule;
import wizard.rule.RuleComponent;

/**
 * Makes a rule from a sample of source text. In markup, each opening tag of the sample whose name
 * is a node of the dictionary becomes a node component, nested as the tags are nested; in other
 * text, each word naming a node does. The sample stretch of each component is remembered so the
 * viewer can show which component came from where.
 */
public class AutoCreator {

    private final String sourceLanguage;
    private boolean componentMapping = true;

    public AutoCreator(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    /** The language of the samples this creator reads. */
    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public boolean isComponentMappingEnabled() {
        return componentMapping;
    }

    public void setComponentMappingEnabled(boolean enabled) {
        componentMapping = enabled;
    }

    /**
     * Builds the rule's components from the sample into rule, recording in locations and
     * components which stretch gave which component.
     */
    public void create(Rule rule, String sample, Vector<SourceLocation> locations,
            Vector<RuleComponent> components) throws AutoCreateFailedException {
        NodeDictionary dictionary = rule.getDictionary();
        if (dictionary == null || sample == null) {
            throw new AutoCreateFailedException(WebtoolConstants.get("nothing.to.create"));
        }
        Vector<RuleComponent> open = new Vector<RuleComponent>();
        Vector<String> openNames = new Vector<String>();
        RuleComponent parent = rule.getRuleFragment();
        int i = 0;
        while ((i = sample.indexOf('<', i)) >= 0) {
            int start = i;
            boolean closing = i + 1 < sample.length() && sample.charAt(i + 1) == '/';
            int nameStart = closing ? i + 2 : i + 1;
            int j = nameStart;
            while (j < sample.length() && (Character.isLetterOrDigit(sample.charAt(j)) || sample.charAt(j) == ':'
                    || sample.charAt(j) == '-')) {
                j++;
            }
            String name = sample.substring(nameStart, j);
            int end = sample.indexOf('>', j);
            i = end < 0 ? sample.length() : end + 1;
            if (name.length() == 0) {
                continue;
            }
            if (closing) {
                int at = openNames.lastIndexOf(name.toUpperCase());
                if (at >= 0) {
                    parent = at == 0 ? rule.getRuleFragment() : open.elementAt(at - 1);
                    open.setSize(at);
                    openNames.setSize(at);
                }
                continue;
            }
            AnyNode type = dictionary.lookup(name.toUpperCase());
            if (type == null) {
                type = dictionary.lookup(name);
            }
            if (type == null) {
                type = dictionary.lookup("<" + name + ">");
            }
            if (type == null) {
                continue;
            }
            NodeComponent nc = new NodeComponent(parent, type);
            parent.add(nc);
            locations.add(new SourceLocation(start, i - start));
            components.add(nc);
            boolean selfClosing = i >= 2 && sample.charAt(i - 2) == '/';
            if (!selfClosing) {
                open.add(nc);
                openNames.add(name.toUpperCase());
                parent = nc;
            }
        }
        if (components.isEmpty()) {
            createFromWords(rule, sample, locations, components);
        }
        if (components.isEmpty()) {
            throw new AutoCreateFailedException(WebtoolConstants.get("no.known.node.in.sample"));
        }
    }

    /**
     * For samples without markup: each word that names a node of the dictionary becomes a top
     * node component, in the order the words appear.
     */
    private static void createFromWords(Rule rule, String sample, Vector<SourceLocation> locations,
            Vector<RuleComponent> components) {
        NodeDictionary dictionary = rule.getDictionary();
        int i = 0;
        int n = sample.length();
        while (i < n) {
            if (!Character.isJavaIdentifierStart(sample.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            while (i < n && Character.isJavaIdentifierPart(sample.charAt(i))) {
                i++;
            }
            String word = sample.substring(start, i);
            AnyNode type = dictionary.lookup(word);
            if (type == null) {
                type = dictionary.lookup(word.toUpperCase());
            }
            if (type != null) {
                NodeComponent nc = new NodeComponent(rule.getRuleFragment(), type);
                rule.getRuleFragment().add(nc);
                locations.add(new SourceLocation(start, i - start));
                components.add(nc);
            }
        }
    }

    public String toString() {
        return sourceLanguage;
    }
}
