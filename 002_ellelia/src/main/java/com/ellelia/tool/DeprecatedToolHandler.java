package com.ellelia.tool;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
* This class is an abstract class for the non-active read code of a tool.
* It creates the tool instance, reads its state and reveals the tool
* instance to the caller.
*/
public abstract class DeprecatedToolHandler implements ParasoftExternalizable {

	protected Tool tool;

	// instantiation and reading
	/**
	 * Creates and sets up a <tt>Tool</tt> instance and fills it with data from
	 * the specified input.
	 * 
	 * @param in  input from <tt>writeExternal()</tt>
	 * @param parent  the parent used if none is read by the tool
	 */
	public Tool getReplacementTool (SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		// The tool is created and given the parent before reading, so this handler's read code has
		// a tool to fill. A parent read from the input can replace the given one.
		Tool ret = createTool();
		tool = ret;
		if (tool != null) {
			tool.setParentBranch(parent);
		}

		in.readBufferedObject(this, null);

		// The tool created here is returned even if reading reassigns the tool field.
		return ret;
	}

	/**
	* Returns the name of the <tt>Tool</tt> class that this deprecated
	* handler is wrapping.
	*/
	protected abstract String getToolClassName();

	/**
	* Returns just the tool with no state and whose runtime type matches
	* the class name returned from <tt>getToolClassName()</tt>.
	*/
	protected abstract Tool createTool();

	// ParasoftExternalizable
	public void writeExternal (SerializationOutput output) throws IOException {
		// Handlers exist only to read old data. Writing is reported as a firewall error and writes
		// nothing.
		AppLogger.firewall("writeExternal should not be called.");
	}
}
