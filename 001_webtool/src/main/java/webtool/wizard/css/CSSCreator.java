package webtool.wizard.css;

/**
 * Client creator of CSS rules.
 */
public class CSSCreator extends GenericClientCreator {
}
