package webtool.tool;

import com.ellelia.tool.IBatchContext;

import java.io.File;

/**
 * Lets the file be chosen per batch context rather than fixed in advance.
 */
public interface DynamicFileProvider 
{
	/**
	 * Returns the file to use for the given batch context.
	 */
	public File getFile(IBatchContext context);
}
