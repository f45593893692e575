package wizard.rule;

/**
 * What every kind of rule offers its viewers: its meta data and the object whose properties the
 * property window shows.
 */
public interface GenericRule {

    RuleMetaData getMetaData();

    /** The object the property window edits; the rule itself unless it says otherwise. */
    Object getGuiPropertyProvider();
}
