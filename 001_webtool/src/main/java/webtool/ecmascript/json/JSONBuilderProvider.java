/*
 * Lets an object expose and replace the JSONBuilder it holds.
 */
package webtool.ecmascript.json;

public interface JSONBuilderProvider{

	public JSONBuilder getJSONBuilder();
	
	public void setJSONBuilder(JSONBuilder jSONBuilder);
}
