package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.LocalXPathExpression;

import java.io.IOException;
import java.text.ParseException;
import java.util.Objects;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Pairs an XPath with a data source column name. extractValue returns the text that the XPath
 * selects from a request instead of testing for a match. Both setters store null as "".
 */
public class XMLDataSourceCorrelation extends XMLMessageCorrelationCondition implements Cloneable {

	private static final int VERSION = 1;
	
	private String columnName;
	
	public XMLDataSourceCorrelation() {
		this(null);
	}
	
	/**
	 * Create a xml based data source correlation.
	 * @param parent
	 */
	public XMLDataSourceCorrelation(Branch parent) {
		// Empty strings instead of null, so equals and writeUTF can work on both fields straight
		// away.
		this("", "", parent); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Create a xml based data source correlation.
	 * @param xpath - the xpath expression that identifies the column value.
	 * @param columnName - the column name
	 * @param parent
	 */
	public XMLDataSourceCorrelation(String xpath, String columnName, Branch parent) {
		super(parent);
		setXPathExpression(xpath);
		setColumnName(columnName);
	}

	public String getColumnName() {
		return columnName;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.stub.XMLMessageCorrelationCondition#setXPathExpression(java.lang.String)
	 */
	@Override
	public void setXPathExpression(String xpath) {
		if(xpath == null) xpath = ""; //$NON-NLS-1$
		super.setXPathExpression(xpath);
	}

	
	/**
	 * Sets the column name.
	 * @param columnName - the column name, null is stored as an empty string
	 */
	public void setColumnName(String columnName) {
		if(columnName == null) columnName = ""; //$NON-NLS-1$
		this.columnName = columnName;
	}

	/**
	 * Extracts the value from the request without a variable resolver.
	 */
	public String extractValue(Object request) throws StubException {

		// The request may be an InputSource or any other object usable as an XPath evaluation
		// context.
		return extractRequestValue(request, null);
	}
	
	/*
	 * Extracts the value from the message correlation payload, resolving variables
	 * in the XPath with the given resolver.
	 */
	public String extractValue(IMessageCorrelationPayload messageCorrelation, VariableResolver resolver) throws StubException{
		// The body is taken through the payload converter set on this condition. A null body gives
		// a null result.
		return extractRequestValue(messageCorrelation.getRequestBodyForXPath(_xmlConverter), resolver);
	}
	
	/*
	 * Extracts the xml value as a string
	 * @param request an org.xml.sax.InputSource or another XPath evaluation context
	 * @param resolver the variable resolver
	 * @returns the string extracted value
	 * @throws StubException
	 */
	private String extractRequestValue(Object request, VariableResolver resolver) throws StubException{
		String ret = null;
		
		try{
			// Variables are resolved with the given resolver, which may be null, and the parent
			// branch.
			String newXPath = VariableResolverUtil.resolve(getXPathExpression(), resolver, getParentBranch());
			
			// only recreate if the dynamic xpath changed
			if(expression == null || !newXPath.equals(expressionXPath)) {
				expression = new LocalXPathExpression(newXPath);
				expressionXPath = newXPath;
			}
			// Null means newXPath failed to compile.
			XPathExpression compiledExpression = expression.get();
					
			if(compiledExpression == null){
				Logger.getLogger().error("Bad XPath: " + newXPath); //$NON-NLS-1$
			} else {
				if (request == null) {
					// A missing request is only logged at debug level and gives null, not an
					// exception.
					Logger.getLogger().debug("failed to get incoming request as XML for data source XPath evaluation");
				} else {
					// An InputSource goes through the overload that parses it. Anything else is
					// used as the context item.
					Object result = (request instanceof InputSource) ? compiledExpression.evaluate((InputSource)request) : compiledExpression.evaluate(request);

					// Nodes and node lists come back as XML text and other results through
					// toString. A null result stays null.
					if(result instanceof Node)
						ret = XMLUtil.toString((Node)result);
					
					else if(result instanceof NodeList)
						ret = XMLUtil.toString((NodeList)result);
					
					else if(result != null) // result is some simple value (boolean, string)
						ret = result.toString();
				}
			}
		} catch(XPathExpressionException e){
			throw new StubException(StubConstants.get("failed.xpath.on.message", getXPathExpression()), e); //$NON-NLS-1$
		} catch (ParseException e) {
			throw new StubException(StubConstants.get("invalid.vars", getXPathExpression()),e); //$NON-NLS-1$
		}
		// Null when the XPath is bad, there is no request, or the evaluation gives nothing.
		return ret;
	}
	
	@Override
	public Object clone(){
		// Only the XPath, column name and parent carry over. The compiled expression, payload
		// converter and alwaysMatch start fresh.
		return new XMLDataSourceCorrelation(getXPathExpression(), columnName, getParentBranch());
	}
	
	/* (non-Javadoc)
	 * Check for equality on type, xpath and column name
	 * @see com.ellelia.stub.CorrelationCondition#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality depends only on type, XPath and column name. Parent and flags are ignored.
		if (obj instanceof XMLDataSourceCorrelation) {
			XMLDataSourceCorrelation other = (XMLDataSourceCorrelation)obj;
			if (!Objects.equals(getXPathExpression(), other.getXPathExpression())) {
				return false;
			}
			if (!columnName.equals(other.columnName)) {
				return false;
			}
			return true;
		}
		return false;
	}

	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {

		int version = in.readByteVersion();
		if (version <= VERSION && version >= 1) {
			super.readExternal(in);
			
			switch (version) {
			
			case 1:
				// Version 1 layout: the parent's data first, then the column name. writeExternal
				// must keep this order.
				columnName = in.readUTF("columnName"); //$NON-NLS-1$

				break;
			default:
				throw new UnsupportedVersion(version);
			}
		} else {
			throw new UnsupportedVersion(version);
		}
	}

	public void writeExternal(SerializationOutput out) throws IOException {

		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeUTF(columnName, "columnName"); //$NON-NLS-1$
	}
}
