package webtool.spelltool;

import java.io.IOException;
import java.io.InputStream;

/**
An entity that processes an InputStream, searching for words that are checked by the SpellToolChecker.
@see HTMLAdaptor
*/

public interface SpellingInputStream
{
	/**
	 * displayName may be null when the input has neither a page nor a file.
	 */
	void process( InputStream in, String displayName )
		throws IOException, InterruptedException;
}
