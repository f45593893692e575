package webtool.xml.builder;

/**
 * Encapsulation for the xmlbuilderprovider.
 */
public interface XMLBuilderProviderProvider
{
    /**
     * Initializes the xmlbuilderprovider.
     */
    public void initXMLBuilder();

    /**
     * Returns a reference to the xmlbuilderprovider.
     */
    public XMLBuilderProvider getXMLBuilderProvider();
}
