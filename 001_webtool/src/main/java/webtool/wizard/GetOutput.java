package webtool.wizard;

/**
 * Gathers the bodies of a rule's output components.
 */
public class GetOutput extends RuleTraversal {
}
