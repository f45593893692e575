package com.ellelia.stub;

/**
 * For use by dialog to display correct strings in relation to the type
 * of assets displayed and edited.  The type name should be in singular form 
 * unless otherwise provided by the method indicated.
 *
 */
public interface ServerAssetTypeNameProvider {
    /**
     * Type name of the asset that should be totally lowercase; e.g., "vsservice"
     * @return
     */
	String getTypeName();

    /**
     * Type name of the asset in title case; e.g., "Service"
     * @return
     */
	String getTitleCaseTypeName();

    /**
     * Type name of the asset in plural form and all lowercase; e.g., "vsservices"
     * @return
     */
	String getPluralTypeName();
	
    /**
     * Type name of the asset lowercases except for the first letter; e.g., "Vsservice"
     * @return
     */
	String getSentenceCaseTypeName();
    
	/**
	 * Return name of the responder tool.
	 * 
	 * @return
	 */
	String getResponderToolName();
}
