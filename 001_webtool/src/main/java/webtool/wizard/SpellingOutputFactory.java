/*
 * Builds spelling outputs: each useOutput call splits its text into words and reports every word
 * the user's dictionary does not know, at the output's line and column.
 */
package webtool.wizard;

import java.util.StringTokenizer;

import com.ellelia.spellcheck.AppUserWordDictionaryProvider;
import com.ellelia.preferences.WordDictionaryPreferenceProvider;

import webtool.app.WebtoolConstants;
import wizard.rule.OutputComponent;

/**
 * Outputs named "spelling" check the words of their text against the user's dictionary and
 * report each unknown word.
 */
public class SpellingOutputFactory implements WizardOutputFactory {

    private static final String NL_SPELLING = "spelling";

    public String getWizardOutputFactoryName() {
        return NL_SPELLING;
    }

    public WizardOutput createWizardOutput(final GenericEnforcer enforcer, OutputComponent oc) {
        return new WizardOutput() {
            public void useOutput(Object node, int line, int column, String text) {
                // The dictionary is fetched on each call; when none is available, every word that
                // starts with a letter is reported as unknown.
                WordDictionaryPreferenceProvider dictionary = AppUserWordDictionaryProvider.getUserDictionary();
                StringTokenizer st = new StringTokenizer(text, " \t\r\n.,;:!?\"'()[]{}<>");
                while (st.hasMoreTokens()) {
                    String word = st.nextToken();
                    // Tokens that begin with a digit or another non-letter, such as 42px, are
                    // skipped; StringTokenizer never returns empty tokens, so charAt(0) always
                    // exists.
                    if (!Character.isLetter(word.charAt(0))) {
                        continue;
                    }
                    if (dictionary == null || !dictionary.lookup(word, true)) {
                        enforcer.report(line, column, WebtoolConstants.get("unknown.word.compound", word));
                    }
                }
            }
        };
    }
}
