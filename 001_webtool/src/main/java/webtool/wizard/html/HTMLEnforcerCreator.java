package webtool.wizard.html;

/**
 * Client creator of HTML rules.
 */
public class HTMLEnforcerCreator extends GenericClientCreator {
}
