package wizard.rule;

/**
 * What every kind of rule offers its viewers: its meta data and the object whose properties the
 * property window shows.
 */
public interface GenericRule {

    RuleMetaData getMetaData();

    void setMetaData(RuleMetaData metaData);

    /** Whether the rule may not be changed or saved, such as a rule whose file is read-only. */
    boolean isReadOnly();

    RuleFragment getRuleFragment();

    /** The object the property window edits; the rule itself unless it says otherwise. */
    Object getGuiPropertyProvider();
}
