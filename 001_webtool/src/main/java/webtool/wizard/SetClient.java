package webtool.wizard;

/**
 * Collects the nodes of a named set, which other components reference.
 */
public class SetClient extends ParentClient {
}
