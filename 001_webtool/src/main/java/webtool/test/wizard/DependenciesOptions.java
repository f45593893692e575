/*
 * Wraps the set of classes chosen on the dependencies page and returns the same set it was given.
 */
package webtool.test.wizard;

import java.util.HashSet;

public class DependenciesOptions {
	private HashSet classes;
	
	public DependenciesOptions(HashSet classes){
		this.classes = classes;
	}
	
	public HashSet getClasses(){
		return classes;
	}
}
