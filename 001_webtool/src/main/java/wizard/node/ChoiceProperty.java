package wizard.node;

/**
 * A property whose value is one of the entries of a named choice set of the dictionary.
 */
public class ChoiceProperty extends Property {

    private final String choiceSet;

    public ChoiceProperty(String name, Selection languages, String choiceSet) {
        super(name, languages);
        this.choiceSet = choiceSet;
    }

    /**
     * The name of the dictionary's choice set that lists the possible values.
     */
    public String getChoiceSet() {
        return choiceSet;
    }

    public String getKind() {
        return "choice";
    }
}
