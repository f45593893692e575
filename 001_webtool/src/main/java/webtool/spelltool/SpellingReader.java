package webtool.spelltool;

import java.io.IOException;
import java.io.Reader;

/**
An entity that processes a Reader, searching for words that are checked by the SpellToolChecker.
@see PDFAdaptor
*/

public interface SpellingReader
{
	/**
	 * displayName may be null when the input has neither a page nor a file.
	 */
	void process( Reader in, String displayName )
		throws IOException, InterruptedException;
}
