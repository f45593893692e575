package webtool.rulewizard;

/**
 * XML dictionary creator.
 */
public class XMLDictionaryCreator {
}
