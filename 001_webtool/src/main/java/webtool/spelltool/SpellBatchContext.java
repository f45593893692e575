/*
 * Sets up a batch run of the spelling tool. The context owns one SpellToolChecker, created with
 * this context and given the user dictionary right away, and it supplies a SpellSummary for the
 * error totals.
 */
package webtool.spelltool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.spellcheck.AppUserWordDictionaryProvider;
import com.ellelia.tool.BatchContext;

import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.tool.ErrorOutputBatchContext;

public class SpellBatchContext extends ErrorOutputBatchContext {
	private SpellToolChecker checker;

	/**
     * Create a new batch context for the given test, with a spelling
     * checker that uses the user dictionary.
     *
     * @throws InterruptedException 
     */
    public SpellBatchContext (boolean recursive, Context parentContext, Test test,
            BatchContext parent, SpellTool tool) throws InterruptedException {
        super (recursive, parentContext, test, parent, tool, tool);
        // The checker is built after the super constructor has finished, and this context is
        // passed to it. The user dictionary is set immediately, so getChecker always returns a
        // checker that already has it.
        checker = new SpellToolChecker(tool, this);
        checker.setUserDict (AppUserWordDictionaryProvider.getUserDictionary ());
    }

	public SpellToolChecker getChecker ()
	{
		return checker;
	}

	/**
	 * Overrides the summary factory so that summaries for this context are SpellSummary instances
	 * tied to the parent output.
	 */
	protected ErrorSummary createErrorSummary (ErrorOutput parentErrorOutput) {
		return new SpellSummary (this, parentErrorOutput);
	}
}
