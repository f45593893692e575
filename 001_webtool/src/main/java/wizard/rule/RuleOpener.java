package wizard.rule;

/**
 * Opens a rule in a viewer.
 */
public interface RuleOpener {

    void openRule(Rule rule);

    /** Opens the rule of an auto-creation context, with its sample beside it. */
    void openRule(wizard.autocreate.AutoCreationContext context);
}
