/*
 * Lists the comparison types an extraction can validate with. Each carries a numeric id that
 * matches the settings combo index, a display name resolved from WebtoolConstants when the enum
 * loads, and a resource key for its failure message.
 */
package webtool.html.extract;

import webtool.app.WebtoolConstants;

public enum ValidationType {
	EQUALS(0, WebtoolConstants.get("validationtype.equals.name"), 
			"incorrect.expected.value.for.equal.type"),
	CONTAINS(1, WebtoolConstants.get("validationtype.contains.name"), 
			"incorrect.expected.value.for.contains.type"),
	STARTS_WITH(2,  WebtoolConstants.get("validationtype.starts_with.name"), 
			"incorrect.expected.value.for.startswith.type"),
	ENDS_WITH(3, WebtoolConstants.get("validationtype.ends_with.name"), 
			"incorrect.expected.value.for.endswith.type"),
	IS_NOT_PRESENT(4, WebtoolConstants.get("validationtype.is_not_present.name"), 
			"incorrect.expected.value.for.isnotpresent.type"),
	MATCHES_COLOR(5, WebtoolConstants.get("validationtype.matches_color.name"), 
			"incorrect.expected.color.for.matchescolor.type");

	private final int id;
	private final String failureMessageKey;
	private final String displayName;
	
	private ValidationType(int id, String name, String failureMessageKey){
		this.id = id;
		this.displayName = name;
		this.failureMessageKey = failureMessageKey;
	}
	
	public int getId(){
		return id;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	/**
	 * Resolves the failure message key only when called, passing data as the message's format
	 * arguments.
	 */
	public String getFailureMessage(Object ... data){
		return WebtoolConstants.get(failureMessageKey, data);
	}
	
	/**
	 * Scans all values linearly for a matching id. Any unknown id falls back to EQUALS, so both
	 * getType(9) and getType(-1) return EQUALS.
	 */
	public static ValidationType getType(int id){
		ValidationType result = EQUALS;
		for(ValidationType vt : values()){
			if(vt.getId() == id){
				result = vt;
				break;
			}
		}
		return result;		
	}
}
