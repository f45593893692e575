package webtool.wizard.rules.HTML;

/**
 * Iterates table element bodies.
 */
public class TableElementBodyIterator {
}
