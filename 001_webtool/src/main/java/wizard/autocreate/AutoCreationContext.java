package wizard.autocreate;

import java.util.Vector;

import wizard.node.NodeDictionary;
import wizard.rule.Rule;
import wizard.rule.RuleComponent;

/**
 * Making a rule of one dictionary from a sample: the sample, the creators that can read it (one
 * per language of the dictionary, or one for the dictionary's name), the one chosen, and the rule
 * made with which component came from which stretch of the sample.
 */
public class AutoCreationContext {

    private final NodeDictionary dictionary;
    private final Vector<AutoCreator> creators = new Vector<AutoCreator>();
    private int currentCreator = 0;
    private String sample;
    private Rule rule;
    private final Vector<SourceLocation> locations = new Vector<SourceLocation>();
    private final Vector<RuleComponent> components = new Vector<RuleComponent>();

    public AutoCreationContext(NodeDictionary dictionary) {
        this.dictionary = dictionary;
        if (dictionary.supportsAutoCreation()) {
            if (dictionary.getLanguageNames().isEmpty()) {
                creators.add(new AutoCreator(dictionary.getName()));
            } else {
                for (String lang : dictionary.getLanguageNames()) {
                    creators.add(new AutoCreator(lang));
                }
            }
        }
    }

    public NodeDictionary getDictionary() {
        return dictionary;
    }

    public Vector<AutoCreator> getCreators() {
        return creators;
    }

    public int creatorCount() {
        return creators.size();
    }

    public AutoCreator getCurrentCreator() {
        return currentCreator >= 0 && currentCreator < creators.size() ? creators.elementAt(currentCreator) : null;
    }

    public void setCurrentCreator(int index) {
        currentCreator = index;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public Rule getRule() {
        return rule;
    }

    /** The rule to make again; createRule then makes a new one with its meta data. */
    public void setRule(Rule rule) {
        this.rule = rule;
    }

    /**
     * Makes a new rule from the sample with the current creator. A rule set before keeps its meta
     * data on the new one.
     */
    public void createRule() throws AutoCreateFailedException, InterruptedException {
        AutoCreator creator = getCurrentCreator();
        if (creator == null) {
            throw new AutoCreateFailedException(dictionary.getName());
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        Rule newRule = rule == null ? new Rule(dictionary) : new Rule(dictionary, rule.getMetaData().copy());
        Vector<SourceLocation> newLocations = new Vector<SourceLocation>();
        Vector<RuleComponent> newComponents = new Vector<RuleComponent>();
        creator.create(newRule, sample == null ? "" : sample, newLocations, newComponents);
        locations.clear();
        locations.addAll(newLocations);
        components.clear();
        components.addAll(newComponents);
        rule = newRule;
    }

    /** The components made from stretches of the sample that overlap location. */
    public Vector getComponentsForLocation(SourceLocation location) {
        Vector<RuleComponent> v = new Vector<RuleComponent>();
        for (int i = 0; i < locations.size(); i++) {
            if (locations.elementAt(i).overlaps(location)) {
                v.add(components.elementAt(i));
            }
        }
        return v;
    }
}
