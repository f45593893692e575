/*
 * Matches a message by evaluating an XPath against its request body and reading the string result
 * as a boolean. Before evaluation, the XPath text is resolved against the substitutes map. The
 * compiled form is cached in the transient expression/expressionXPath pair and rebuilt only when
 * the resolved text changes. The optional payload converter is handed to the payload to produce
 * the XPath input. The alwaysMatch flag short-circuits matching, and both the XPath and the flag
 * are kept through versioned serialization and a MessageCorrelation XML element.
 */
package com.ellelia.stub;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.LocalXPathExpression;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

public class XMLMessageCorrelationCondition extends CorrelationCondition {

	private static final int VERSION = 2;

	private static final String STR_MESSAGE_CORRELATION = StubConstants.get("message.correlation"); //$NON-NLS-1$
	private static final String NL_MESSAGE_CORRELATION1 = "<MessageCorrelation"; //$NON-NLS-1$
	private static final String NL_MESSAGE_CORRELATION2 = "</MessageCorrelation>"; //$NON-NLS-1$
	private static final String NL_XPATH = "xpath"; //$NON-NLS-1$

	private boolean alwaysMatch = false; 
	
	protected String xPathExpression;
	/**
	 * Transient cache: expression holds the compiled form of expressionXPath, the last resolved
	 * XPath text. Neither is serialized, so both start null after reading and are rebuilt on the
	 * first match.
	 */
	protected transient LocalXPathExpression expression;
	protected transient String expressionXPath;
	protected transient IMessageCorrelationPayload.ICorrelationXmlConverter _xmlConverter;

	
	public XMLMessageCorrelationCondition() {
		this(null);
	}
	
	public XMLMessageCorrelationCondition(Branch parent) {
		super(parent);
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.stub.CorrelationCondition#clearCondition()
	 */
	public void clearCondition() {
		xPathExpression = null;
		// Dropping the compiled expression forces recompilation the next time an XPath is
		// evaluated.
		expression = null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.stub.CorrelationCondition#matches(com.ellelia.stub.IMessageCorrelationPayload, java.util.Map)
	 */
	public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String, String> substitutes) {
		if(alwaysMatch){
			return true;
		}
		
		if(getEnableCorrelation() && StringUtil.hasContent(xPathExpression)){
			// A null body means the payload could not be presented for XPath, and this counts as a
			// mismatch rather than a pass.
			Object request = messageCorrelation.getRequestBodyForXPath(_xmlConverter);

			if(request == null){
				return false;
			}

			String newXPath = VariableResolverUtil.resolve(xPathExpression, substitutes);
			
			// Recompile only when substitution produced different text. Because the cache compares
			// text, editing xPathExpression needs no explicit reset.
			if(expression == null || !newXPath.equals(expressionXPath)) {
				expression = new LocalXPathExpression(newXPath);
				expressionXPath = newXPath;
			}
				XPathExpression compiledExpression = expression.get();

			if(compiledExpression == null){
				Logger.getLogger().error("Bad XPath: " + newXPath); //$NON-NLS-1$
			return false;
		} else {
				return evaluateExistence(request, compiledExpression);
			}

		}
		// Disabled conditions, and those without XPath content, do not restrict the match.
		return true;
	}

	private boolean evaluateExistence(Object item, XPathExpression compiledExpression) {
		boolean ret = false;
		try{
			// Evaluating to a string means a node result yields its text. Boolean.parseBoolean
			// accepts only 'true', ignoring case, so an XPath such as count(//item) > 0 gives
			// 'true' while a node with text 'yes' gives false. An evaluation error also yields
			// false.
			String obj = (item instanceof InputSource) ? compiledExpression.evaluate((InputSource)item) : compiledExpression.evaluate(item);
			if(obj != null) {
				ret = Boolean.parseBoolean(obj);	
			}		
		} catch(XPathExpressionException e){}
		return ret;
	}

	public final String getName() {
		return STR_MESSAGE_CORRELATION;
	}

	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeBoolean(alwaysMatch,"alwaysMatch"); //$NON-NLS-1$
		FileUtil.writeUTF(out, xPathExpression, "xPathExpression"); //$NON-NLS-1$
	}

	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version <= VERSION && version >= 1) {
			super.readExternal(in);
			// Version 1 streams carry no alwaysMatch, so it keeps its false default. The
			// xPathExpression read comes after the switch because both versions store it last, in
			// the same order writeExternal writes it.
			switch(version) {
			case 1:
				break;
			case 2:
				alwaysMatch = in.readBoolean("alwaysMatch"); //$NON-NLS-1$
				break;
			default:
				throw new UnsupportedVersion(version);
			}
			xPathExpression = FileUtil.readUTF(in, "xPathExpression"); //$NON-NLS-1$
		} else {
			throw new UnsupportedVersion(version);
		}
	}

	public String getXPathExpression() {
		return xPathExpression;
	}

	public void setXPathExpression(String pathExpression) {
		xPathExpression = pathExpression;
	}

	public void writeXML(Writer out) throws IOException {
			out.write(NL_MESSAGE_CORRELATION1);
			writeEnabledXML(out);
			out.write("<Entry"); //$NON-NLS-1$
			out.write(XMLUtil.getAttribute("factor",NL_XPATH)); //$NON-NLS-1$
			out.write(">"); //$NON-NLS-1$
			out.write(XMLUtil.toXML(xPathExpression != null ? xPathExpression : "", false)); //$NON-NLS-1$
			out.write("</Entry>"); //$NON-NLS-1$
			out.write(NL_MESSAGE_CORRELATION2);
	}
	
	public boolean getAlwaysMatch() {
		return alwaysMatch;
	}

	public void setAlwaysMatch(boolean alwaysMatch) {
		this.alwaysMatch = alwaysMatch;
	}

	/**
	 * Returns the converter used to transform a payload for correlation.
	 * @return the payload converter, may be null
	 */
	public IMessageCorrelationPayload.ICorrelationXmlConverter getPayloadConverter() {
		return _xmlConverter;
	}

	/**
	 * If you need to tell the correlation condition how to transform a payload 
	 * call this method.
	 * 
	 * @param xmlConverter
	 */
	public void setPayloadConverter(
			IMessageCorrelationPayload.ICorrelationXmlConverter xmlConverter) {
		this._xmlConverter = xmlConverter;
	}

	public String getConditionAsString() {
		return xPathExpression;
	}
	
	public static List<String> getSearchFieldNames () {
		List<String> names = new ArrayList <String> ();
		names.add(StubConstants.get("xpath.match1")); //$NON-NLS-1$
		return names;
	}
	
	@Override
	public List<SearchField> getSearchFields(String displayName){
		List<SearchField> fields = new ArrayList <SearchField> (); 
		fields.add(new SearchField(StubConstants.get("xpath.match1"), StubConstants.get("xpath.match2", displayName)) { //$NON-NLS-1$ //$NON-NLS-2$
			public String getValue()
			{
				// The search field reads and writes the field directly, so overrides of
				// setXPathExpression are bypassed, and a null is shown as an empty string.
				return xPathExpression == null ? "" : xPathExpression; //$NON-NLS-1$
			}
			
			public void setValue(String str)
			{
				xPathExpression = str;
			}
		});
		return fields;
	}
}
