package webtool.wizard;

/**
 * Collects the nodes its component matched, for the collector's output.
 */
public class CollectorClient extends ParentClient {
}
