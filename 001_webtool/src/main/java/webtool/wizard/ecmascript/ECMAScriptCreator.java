package webtool.wizard.ecmascript;

/**
 * Client creator of ECMAScript rules.
 */
public class ECMAScriptCreator extends GenericClientCreator {
}
