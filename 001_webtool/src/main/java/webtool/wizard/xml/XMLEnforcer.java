package webtool.wizard.xml;

/**
 * Enforcer of XML rules.
 */
public class XMLEnforcer extends GenericEnforcer {
}
