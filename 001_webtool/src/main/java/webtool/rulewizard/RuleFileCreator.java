package webtool.rulewizard;

/**
 * Rule file creator.
 */
public class RuleFileCreator {
}
