package com.ellelia.simulator.api;

/**
 * Interface for a Simulator instance to a Simulator <em>Project</em>.
 * It allows a Simulator Service API
 * or other plug-in User Interface code to access an open Simulator project.
 */
public interface Project
{
	/**
	 * Returns the absolute fully-qualified path of the project on disk, including any trailing slashes.
	 * For example, the following path will be returned by this method
	 * (somewhere in the middle) on Windows systems: 
	 * <code>F:\server_test\</code>
	 * And on UNIX/Linux systems:
	 * <code>/home/user1/somehere/server_test/</code>
	 *
	 * @return the fully-qualified path of the project, including any trailing slashes.
	 */
	public String getProjectPath();

	/**
	 * Returns the <em>relative</em> fully-qualified path of the given
	 * <em>absolute</em> fully-qualified path on disk.
	 * For example, the following path will be returned by this method
	 * on <em>Windows</em>:
	 * <code>deployment\dapps\simple\simulator.scrc</code>
	 *	or on <em>UNIX/Linux</em>:
	 * <code>deployment/dapps/simple/simulator.scrc</code>
	 *
	 * @return the relative fully-qualified path
	 */
	public String getRelativePath(String absolutePath);

	/**
	 * Returns the <em>absolute</em> fully-qualified path on disk (which
	 * is OS specific) of the given <em>relative</em> fully-qualified path.
	 * For example, something like one of the following (transposed).
	 *
	 * On <em>Windows</em>:
	 * <code>F:\server_test\deployment\dapps\simple\simulator.scrc</code>
	 * On <em>UNIX/Linux</em>:
	 * <code>/home/user1/somehere/x/y/z/jars/simulator.scrc</code>
	 *
	 * @return the absolute fully-qualified path on disk
	 */
	public String getAbsolutePath(String relativePath);
}
