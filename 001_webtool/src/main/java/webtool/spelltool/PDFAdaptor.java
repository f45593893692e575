/*
 * Spell-checks PDF content: process loads the stream with PDFBox and extracts the text of all
 * pages into one string. It then feeds that string to a word reader whose callback sends each word
 * back to doWord, which counts it on the shared checker and reports words that fail.
 */
package webtool.spelltool;

import com.ellelia.app.App;
import com.ellelia.preferences.AppPreferenceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Spelling input for PDF streams: the text of the document's pages is read and each of its
 * words checked.
 */
class PDFAdaptor implements SpellingInputStream
{
	SpellToolChecker checker;
	SpellingWordReader reader;

	PDFAdaptor (SpellToolChecker spell) {
		checker = spell;
		// The anonymous subclass routes every word the reader finds to this adaptor's doWord.
		reader = new SpellingWordReader( App.getApp(), AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars() ) {
			protected void doWord( StringBuffer word ) {
				PDFAdaptor.this.doWord( word );
			}
		};
	}

	protected void doWord (StringBuffer word) {
		checker.nWords++;
		if (!checker.checkWord( word)) {
			// All four numeric arguments are passed as zero.
			checker.reportError (word, 0, 0, 0, 0);
		}
	}

	public void process (InputStream in, String url) throws IOException, InterruptedException {
		String text;
		// Try-with-resources closes the PDF once extraction finishes, so the text is held in
		// memory before any word is checked.
		try (PDDocument document = Loader.loadPDF( new RandomAccessReadBuffer( in ) )) {
			text = new PDFTextStripper().getText( document );
		}
		reader.processWords( new StringReader( text ), null );
	}
}
