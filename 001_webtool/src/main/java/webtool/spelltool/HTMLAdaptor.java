/*
 * Feeds words that WordReader parses from a reader into a shared SpellToolChecker. The dictionary
 * preference's allowable characters decide what counts as a word, and each word found by process
 * arrives in doWord.
 */
package webtool.spelltool;

import com.ellelia.app.App;
import com.ellelia.html.WordReader;
import com.ellelia.preferences.AppPreferenceProvider;

import java.io.IOException;
import java.io.Reader;

class HTMLAdaptor extends WordReader implements SpellingReader {
	SpellToolChecker checker;

	HTMLAdaptor(SpellToolChecker spell) {
		super(App.getApp(), AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars());

		checker = spell;
	}

	/**
	 * Counts the word. If the checker rejects it, reports it with the current line, the end column
	 * (end offset minus line start) and the start and end offsets.
	 */
	protected void doWord(StringBuffer word) {
		checker.nWords++;
		if (!checker.checkWord(word)) {
			checker.reportError(word, line, wordEnd - currLineOffset, wordStart, wordEnd);
		}
	}

	/**
	 * Reads the text from the reader and checks the spelling.
	 */
	public void process(Reader reader, String url) throws IOException, InterruptedException {
		processWords(reader, url);
	}
}
