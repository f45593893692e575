/*
 * Holds a profile's name and integer type together, set once in the constructor.
 */
package webtool.monkey;

class ProfileInfo {
	
	String name;
	int type;
	
	ProfileInfo(String name, int type) {
		this.name = name;
		this.type = type;
	}
	
}
