package webtool.xml.xslt;

import java.util.Enumeration;

/**
 * Provides the xsl tools available for transformation.
 */
public interface XslProvider {
    /**
     * Retrieves all tools which can be used as XSLT files.
     * @return enumeration of <code>XSLT_Tool</code> references
     *         which can be used as XSLT transformation tools
     */
    public Enumeration getXslFiles();
}
