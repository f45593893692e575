package com.ellelia.simulator.api;

import java.io.File;

/**
 * <code>ComponentClassLoader</code> is an interface that maintains a set of application JARs that are added to the 
 * classpath loader.
 *
 */
public interface ComponentClassLoader
{
	/**
	 * Add a JAR file to the class loader path.
	 * 
	 * @param classpathJar JAR file to be added to the class loader path.
	 * @return <code>true</code> if the JAR file was added, else <code>false</code>.
	 */
	public boolean addClassPathJar(File classpathJar);

	/**
	 * Remove a JAR file from the class loader path.
	 * 
	 * @param classpathJar The JAR file to be removed from the class loader path.
	 * @return <code>true</code> if the JAR file was removed, else <code>false</code>.
	 */
	public boolean removeClassPathJar(File classpathJar);

	/**
	 * Returns <tt>true<tt> if the specified class is a already on the class path.
	 * @param className name of the class.
	 * @return <code>true</code> if the class is on the class path, else <code>false</code>.
	 */
	public boolean isOnClassPath(String className);
}
