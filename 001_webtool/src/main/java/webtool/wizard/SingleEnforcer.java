package webtool.wizard;

/**
 * Checks data against one rule through the rule's top client.
 */
public class SingleEnforcer implements Enforcer {
}
