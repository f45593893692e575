package webtool.tool;

import com.ellelia.util.Branch;

/**
 * Interface implemented by <code>Tool</code>s that can perform XML schema
 * validation
 **/
public interface SchemaAwareTool extends Branch, ServiceInfoProvider {

	/**
	 * Gets the text string that should be used to represent messages of type
	 * SOAP for the related NL properties
	 */
	String NL_MESSAGE_TYPE_SOAP = "SOAP";

	/**
	 * Gets the text string that should be used to represent messages of type
	 * Plain XML for the related NL properties
	 */
	String NL_MESSAGE_TYPE_POX = "Plain XML";

	/**
     * Obtains the schema file location
     *
     * @return a <code>String</code> value
     */
	String getSchemaFileLocation();
	
	/**
    	 * Obtains the full schema file location
    	 *
    	 * @return a <code>String</code> value
	*
    	 */
	String getFullSchemaFileLocation();

	/**
     * Sets the location of the schema file
     *
     * @param s a <code>String</code> location
     */
	void setSchemaFileLocation(String s);

	/**
     * Gets whether this tool should use schemas to perform
     * additional validation
     *
     * @return <code>true</code> if schema should be used for
     *         additional validation
     */
	boolean getConstrainToSchema();

	/**
     * Sets whether this tool should use schemas to perform
     * additional validation
     *
     * @param v <code>true</code> if schema should be used for
     *          additional validation
     */
	void setConstrainToSchema(boolean v);

	/**
     * Gets the unique identifying name for the outgoing message of this WS tool
     *
     * @return A unique identifying name
     */
	String getRequestValue();

	/**
     * Gets the unique identifying name for the incoming message of this WS tool
     *
     * @return A unique identifying name
     */
	String getResponseValue();

	/**
     * Gets whether this tool is a WS client
     *
     * @return <code>true</code> if this WS tool is a client
     */
	boolean isClient();

	/**
     * Gets the type of message that is being processed by this tool.
     *
     * @return A message type
     */
	String getMessageType();

	/**
     * Sets the type of message that is being processed by this tool.
     *
     * @param messageType - A message type
     */
	void setMessageType(String messageType);
}
