package webtool.wizard;

/**
 * Copies rule documentation pages.
 */
public class DocPatcher {
}
