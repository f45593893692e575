package webtool.xml.builder;

/**
 * Convenience interface for xml builder used xml document
 */
public interface XMLBuilderProvider {

    /** returns an XMLBuilder */
    public XMLBuilder getXMLBuilder();

    /** sets an XMLBuilder */
    public void setXMLBuilder(XMLBuilder xmlBuilder);
}
