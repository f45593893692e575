package webtool.text;

/**
 * Hold information on a sequence of text.
 *
 */
public class PhraseInfo {
}
