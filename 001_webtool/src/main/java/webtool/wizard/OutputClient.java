package webtool.wizard;

/**
 * Writes the text of an output component when its parent fires.
 */
public class OutputClient extends EnforcerClient {
}
