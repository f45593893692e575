package webtool.wizard.text;

/**
 * Client creator of text rules.
 */
public class TextCreator extends GenericClientCreator {
}
