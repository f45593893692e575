package webtool.wizard.files;

/**
 * Enforcer of rules over files.
 */
public class FileEnforcer extends GenericEnforcer {
}
