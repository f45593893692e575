/*
 * Keeps a fixed list of fully qualified class names for tools treated as XML tool output
 * providers, plus a check that compares a class's name against that list.
 * XMLToolOutputProvider.getPossibleOutputs uses the check to decide which tool descriptors stay
 * offered as outputs. The comparison uses getName() equality, so a class matches only by its exact
 * name; a subclass of a listed tool does not match through the list. Method tools and custom tools
 * are accepted regardless of the list.
 */
package webtool.xml;

import com.ellelia.tool.MethodOrCustomToolUtil;

/**
 * Utility class for XML tool output provider.
 *
 **/
public
class XMLToolOutputProviderHelper {
    /**
     * Each constant is a fully qualified class name. Renaming or moving any listed class requires
     * updating the matching string here, because lookup compares strings exactly.
     */
    private static final String NL_WEBTOOL_XML_XSLT_XSLT_TOOL
	= "webtool.xml.xslt.XSLT_Tool";

    private static final String NL_WEBTOOL_XML_SIGNATURE_VERIFIER
	= "webtool.xml.signature.Verifier";
    private static final String NL_WEBTOOL_XML_XMLTRANSFORMER
	= "webtool.xml.XMLTransformer";
    private static final String NL_WEBTOOL_XML_STATISTICS_XMLSTATISTICS
	= "webtool.xml.statistics.XMLStatistics";
    private static final String NL_WEBTOOL_XML_SIGNATURE_SIGNER
	= "webtool.xml.signature.Signer";
    private static final String NL_WEBTOOL_XML_ENCRYPTION_ENCRYPTIONTOOL
	= "webtool.xml.encryption.EncryptionTool";
    private static final String NL_WEBTOOL_XML_XMLTODATASOURCE
	= "webtool.xml.XMLtoDataSource";
    private static final String NL_WEBTOOL_TOOL_WILDCARDFILEWRITER
	= "webtool.tool.WildCardFileWriter";
    private static final String NL_WEBTOOL_SOCKET_TRANSMITTER
	= "webtool.socket.Transmitter";
    private static final String NL_WEBTOOL_SOAP_SOAPRPCTOOL
	= "webtool.soap.SOAPRPCTool";
    private static final String NL_WEBTOOL_SOAP_HTTP_HTTPCLIENT
	= "webtool.soap.http.HTTPClient";
    private static final String NL_WEBTOOL_DIFF_DIFFTOOL
	= "webtool.diff.DiffTool";
    private static final String NL_WEBTOOL_XML_XMLDICTIONARYCREATOR
	= "webtool.xml.XMLDictionaryCreator";
    private static final String NL_WEBTOOL_WIZARD_RULEENFORCER
	= "webtool.wizard.RuleEnforcer";
    private static final String NL_WEBTOOL_XML_XMLBEAUTIFIER
	= "webtool.xml.XMLBeautifier";
    private static final String NL_WEBTOOL_WSDL_XML_XMLCHECKER
	= "webtool.wsdl.xml.XMLChecker";
    private static final String NL_WEBTOOL_LINKTOOL_LINKTOOL
	= "webtool.linktool.LinkTool";
    private static final String NL_WEBTOOL_TOOL_BROWSERTOOL
	= "webtool.tool.BrowserTool";
    private static final String NL_WEBTOOL_XML_ENCODING_XMLDECODERTOOL
	= "webtool.xml.encoding.XMLDecoderTool";
    private static final String NL_WEBTOOL_XML_ENCODING_XMLENCODERTOOL
	= "webtool.xml.encoding.XMLEncoderTool";
    private static final String NL_WEBTOOL_ECMASCRIPT_JSON_JSONDATABANK
	= "webtool.ecmascript.json.JSONDataBank";
    private static final String NL_WEBTOOL_ECMASCRIPT_JSON_ASSERTION_JSONASSERTIONTOOL
	= "webtool.ecmascript.json.assertion.JSONAssertionTool";
    private static final String NL_WEBTOOL_XML_ASSERTION_XMLASSERTIONTOOL
	= "webtool.xml.assertion.XMLAssertionTool";
    private static final String NL_WEBTOOL_TOOL_DECOMPRESSIONTOOL
	= "webtool.tool.DecompressionTool";
    private static final String NL_WEBTOOL_EDITOR_EDIT
	= "webtool.editor.Edit";
    private static final String NL_WEBTOOL_TOOL_TEXTDATABANK
	= "webtool.tool.TextDataBankTool";
    private static final String NL_SEARCH_TOOL
	= "webtool.tool.SearchTool";
    private static final String NL_XML_SORT
	= "webtool.xml.sort.XMLSort";
    private static final String NL_SQL_RESPONDER_ACTION
	= "webtool.virtual.db.composite.SqlResponderAction";
    private static final String NL_TEXT_XML_CONVERTER_TOOL	
	= "webtool.textxmlconvert.TextXmlConverterTool";

    /**
     * Order has no effect on the lookup; it is a linear scan. The trailing comma is legal in a
     * Java array initializer.
     */
    private static final String[] xmlToolOutputProviders = new String[] {
        NL_WEBTOOL_TOOL_BROWSERTOOL,
        NL_WEBTOOL_LINKTOOL_LINKTOOL,
        NL_WEBTOOL_WSDL_XML_XMLCHECKER,
        NL_WEBTOOL_XML_XMLBEAUTIFIER,
        NL_WEBTOOL_WIZARD_RULEENFORCER,
        NL_WEBTOOL_XML_XMLDICTIONARYCREATOR,
        NL_WEBTOOL_DIFF_DIFFTOOL,
        NL_WEBTOOL_SOAP_HTTP_HTTPCLIENT,
        NL_WEBTOOL_ECMASCRIPT_JSON_JSONDATABANK,
        NL_WEBTOOL_ECMASCRIPT_JSON_ASSERTION_JSONASSERTIONTOOL,
        NL_WEBTOOL_SOAP_SOAPRPCTOOL,
        NL_WEBTOOL_SOCKET_TRANSMITTER,
        NL_WEBTOOL_TOOL_WILDCARDFILEWRITER,
        NL_WEBTOOL_XML_XMLTODATASOURCE,
        NL_WEBTOOL_XML_ENCRYPTION_ENCRYPTIONTOOL,
        NL_WEBTOOL_XML_SIGNATURE_SIGNER,
        NL_WEBTOOL_XML_STATISTICS_XMLSTATISTICS,
        NL_WEBTOOL_XML_XMLTRANSFORMER,
        NL_WEBTOOL_XML_SIGNATURE_VERIFIER,
        NL_WEBTOOL_XML_XSLT_XSLT_TOOL,
        NL_WEBTOOL_XML_ENCODING_XMLDECODERTOOL,
        NL_WEBTOOL_XML_ENCODING_XMLENCODERTOOL,
        NL_WEBTOOL_XML_ASSERTION_XMLASSERTIONTOOL,
        NL_WEBTOOL_TOOL_DECOMPRESSIONTOOL,
        NL_WEBTOOL_EDITOR_EDIT,
        NL_WEBTOOL_TOOL_TEXTDATABANK,
        NL_SEARCH_TOOL,
        NL_XML_SORT,
        NL_SQL_RESPONDER_ACTION,
        NL_TEXT_XML_CONVERTER_TOOL,
    } ;

    /**
     * @return the class names of the tools that are XML tool output providers
     **/
    public static String[] getXMLToolOutputProviders() {return xmlToolOutputProviders;}

    /**
     * Check if this class is an XMLToolOutputProvider by definition
     *
     * @return true   if the class is found in the array or is a
     *                method tool or custom tool,
     *                false  otherwise
     **/
    public static boolean isXMLToolOutputProvider(Class<?> theClass) {
        // The method-or-custom-tool test does not depend on i, so for such a class the loop
        // returns true on its first pass. For other classes it runs the full name comparison on
        // each entry.
        for (int i = 0 ; i < xmlToolOutputProviders.length ; i++) {
            if ( theClass.getName().equals(xmlToolOutputProviders[i]) || MethodOrCustomToolUtil.isMethodToolOrCustomTool(theClass) )
                return true ;
        }
        // Reached only when no listed name equals the class name and the class is neither a method
        // tool nor a custom tool.
        return false ;
    }
}
