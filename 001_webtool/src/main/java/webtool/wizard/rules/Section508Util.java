package webtool.wizard.rules;

/**
 * Section 508 helpers.
 */
public class Section508Util {
}
