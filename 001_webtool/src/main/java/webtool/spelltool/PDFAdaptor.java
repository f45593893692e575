/*
 * Routes words to a SpellToolChecker for PDF input, counting each word and reporting the ones it
 * rejects.
 */
package webtool.spelltool;

import java.io.IOException;
import java.io.InputStream;

class PDFAdaptor implements SpellingInputStream
{
	SpellToolChecker checker;

	PDFAdaptor (SpellToolChecker spell) {
		checker = spell;
	}

	protected void doWord (StringBuffer word) {
		checker.nWords++;
		if (!checker.checkWord( word)) {
			// Reports with zero line, column and offsets.
			checker.reportError (word, 0, 0, 0, 0);
		}
	}

	// PDF reading is not supported; nothing is read
	public void process (InputStream in, String url) throws IOException, InterruptedException {
		
	}
}
