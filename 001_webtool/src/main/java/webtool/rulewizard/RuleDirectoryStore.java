package webtool.rulewizard;

/**
 * Rule directory store.
 */
public class RuleDirectoryStore {
}
