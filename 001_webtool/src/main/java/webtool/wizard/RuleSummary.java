/*
 * Holds the totals for a static rule-analysis run (files tested, rules analyzed, errors) with a
 * per-rule pass/fail result set and a copy of the file rule sets. updateData fills this state from
 * a rule-enforcer batch after the error contexts are collected. show and writeSpecificXML then
 * render it, and combine merges counts from other summaries. writeExternal and readExternal
 * persist it in a byte-versioned layout, so both must keep the same field order.
 */
package webtool.wizard;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.TimeUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.errview.StaticSecurityError;
import webtool.report.templates.Report;
import webtool.report.templates.Summary1;
import webtool.report.templates.Summary2;
import webtool.site.WebItemReference;

import wizard.rule.FileRuleSet;
import wizard.rule.Rule;
import wizard.rule.RuleInfo;

/** A RuleSummary is the ErrorSummary representation for the static analysis of pages. */

public class RuleSummary extends ErrorSummary
{
	/** The summarize rules. */
	public static boolean summarizeRules = true;
	
	private static final String FILE_SUFFIX = " file";
	private static final String PLURAL_SUFFIX = "s";
	private static final String ERROR_SUFFIX = " error";
	private static final String RULES_ANALYZED_NAME = "rulesAnalyzed";
	private static final String FILES_TESTED_DESCRIPTION = 
		(String)WebtoolConstants.get("files.tested");
	private static final String NUMBER_ERRORS_DESCRIPTION = 
		(String)WebtoolConstants.get("number.of.errors");
	private static final String NUMBER_RULES_ANALYZED_DESCRIPTION =	(String) 
		WebtoolConstants.get("number.of.rules.analyzed");
	private static final String TYPE_NAME = WebtoolConstants.get("type5");

	/**
	 * Written by every writeExternal call; readExternal accepts this version and any lower version
	 * down to 1.
	 */
	private static final int VERSION = 3;

	private int numPages;
	private int numRules;
	private int numErrors;
	private Vector fileRuleSets;
	private RuleResultSet ruleResults = new RuleResultSet();

	public RuleSummary()
	{
		super();
	}

	public RuleSummary(RuleEnforcerBatchContext batchContext, 
	        ErrorOutput parentErrorOutput)
	{
		super(batchContext, parentErrorOutput);
	}

	protected void readExternal(SerializationInput in, ErrorContextLoader loader)
		throws IOException, ClassNotFoundException
	{
		// Rejecting versions outside 1..3 here, before the superclass reads anything, keeps a bad
		// stream from being half-consumed.
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION) throw new UnsupportedVersion(version);
		
		super.readExternal(in, loader);
		// The cases fall through on purpose, so newer versions read a superset of fields. For
		// example, version 3 reads ruleResults and then the rule sets. Version 2 reads only the
		// rule sets and keeps the empty RuleResultSet from the field initializer. Version 1 reads
		// neither, so fileRuleSets stays null.
		switch (version) 
		{
			case 3:
				ruleResults = RuleResultSet.readFrom(in);
			case 2:
			{
				int size = in.readInt("fileRuleSetsSize");
				fileRuleSets = new Vector(size);
				for ( ; size > 0; size-- )
				{
					fileRuleSets.add(FileRuleSet.readFrom(in));
				}
			}
			case 1:
				break;
			default:
				throw new UnsupportedVersion(version);
		}

		// The three counts come after the version-specific fields in every version, matching the
		// write order below.
		numPages = in.readInt("numPages");
		numRules = in.readInt("numRules");
		numErrors = in.readInt("numErrors");	
	}

	protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out, scw);
		// Written right after the superclass data so readExternal's version 3 case can read it
		// first.
		ruleResults.writeOn(out);

		// A null fileRuleSets is written as size 0, so after a round trip it comes back as an
		// empty Vector rather than null.
		int size = 0;
		if (fileRuleSets != null)
		{
			size = fileRuleSets.size();
		}
		out.writeInt(size, "fileRuleSetsSize");

		for (int i = 0; i < size; i++)
		{
			FileRuleSet set = (FileRuleSet)fileRuleSets.elementAt(i);
			set.writeOn(out);
		}

		out.writeInt(numPages, "numPages");
		out.writeInt(numRules, "numRules");
		out.writeInt(numErrors, "numErrors");	
	}
	
	public boolean show(Report page) 
	{
		showSummaryName(page);
		// Each entry is a separate fragment appended to the page's summary element in display
		// order: files, errors, then rules analyzed.
		Summary1 sum = (Summary1)Summary1.create(
	        page.getDocument());
	    sum.setTextCount(Integer.toString(numPages));
	    sum.setTextDescription(FILES_TESTED_DESCRIPTION);
	    
	    page.getElementSummary().appendChild(sum.getFragment());
	    
		sum = (Summary1)Summary1.create(page.getDocument());
	    sum.setTextCount(Integer.toString(numErrors));
	    sum.setTextDescription(NUMBER_ERRORS_DESCRIPTION);
	    
	    page.getElementSummary().appendChild(sum.getFragment());
	    
	    Summary2 sum2 = (Summary2)Summary2.create(
	        page.getDocument());
	    sum2.setTextCount(Integer.toString(numRules));
	    sum2.setTextDescription(NUMBER_RULES_ANALYZED_DESCRIPTION);
	    
	    page.getElementSummary().appendChild(sum2.getFragment());
	    
		showNestedSummaries(page);
		return true;
	}
	
    /**
     * {@inheritDoc}
     */
	public String getBriefSummary()
	{
		// Builds strings such as "1 file, 3 errors": the plural suffix is dropped only when a
		// count is exactly 1, so 0 yields "0 files".
		return 	new StringBuilder(String.valueOf(
				numPages)).append(FILE_SUFFIX).append(numPages == 1 ? "" : PLURAL_SUFFIX).append(", ").append( 
				numErrors).append(ERROR_SUFFIX).append(numErrors == 1 ? "" : PLURAL_SUFFIX).toString();
	}
	
    /**
     * {@inheritDoc}
     */
	public synchronized void combine(ErrorSummary summary)
	{ 
		super.combine(summary);

		// The argument must be a RuleSummary or the cast throws. Only pages and errors are added
		// here; numRules, ruleResults and fileRuleSets keep this instance's values.
		numPages += ((RuleSummary)summary).numPages;
		numErrors += ((RuleSummary)summary).numErrors;
	}

    /**
     * {@inheritDoc}
     */
	public void writeSpecificXML(Writer out, WriteContext writeContext, 
			String asset) throws IOException
	{
		String indent = writeContext.getIndent();
		out.write(new StringBuilder(String.valueOf(indent)).append("<Summary").
			append(generateAttributeValue(TYPE_NAME, type)).append(
			generateAttributeValue("filesTested", numPages)).append(
			generateAttributeValue("numErrors", numErrors)).append( 
			generateAttributeValue(RULES_ANALYZED_NAME, numRules)).append(
			generateAttributeValue("asset", asset)).append(">\n").toString());

		// The opening Summary tag is always written; the nested rule results are added only when
		// present.
		if (ruleResults != null)
		{
			ruleResults.writeXML(out, indent);
		}
		// The closing tag is written only when not running as MelriRix.
		if (!WebtoolApp.isMelriRix())
		{
			out.write(new StringBuilder(String.valueOf(writeContext.getIndent())).append("</Summary>").toString());
		}
	}

	/**
	 * Update internal state from a BatchContext.
	 * @param batchContext The context from which we should gather the data.
	 */
    public void updateData(BatchContext batchContext)
    {
		// Any other BatchContext leaves every field unchanged.
		if (batchContext instanceof RuleEnforcerBatchContext ) 
		{
			// The rule count and results are rebuilt from scratch on each call, so repeated calls
			// do not accumulate.
			numRules = 0;
			ruleResults = new RuleResultSet();

			// make a deep copy of the real fileRuleSets so we can modify it
			try 
			{
				fileRuleSets = new Vector();
				Vector ruleSets = ((RuleEnforcerBatchContext)batchContext).getEnforcer().getFileRuleSets();
				if (ruleSets != null)
				{
					Iterator frsIter = ruleSets.iterator();
					while (frsIter.hasNext())
					{
						FileRuleSet original = (FileRuleSet)frsIter.next();
						// Each set is copied so that setRuleAt below changes only this summary's
						// copies, not the enforcer's own sets.
						FileRuleSet copy = (FileRuleSet)CopyUtil.copy(original);
						fileRuleSets.addElement(copy);
					}
				}
				else
				{
					// A null list from the enforcer, like a failed copy, ends up in the default
					// rule set created below.
					fileRuleSets = null;
				}
			}
			catch (CopyFailedException cfe) 
			{
			    AppLogger.firewall("Couldn't copy the list of FileRuleSets");
				fileRuleSets = null;
			}

			// when there are no FileRuleSets, create a default one that collects all rules
			FileRuleSet ruleSet = null;
			if (fileRuleSets == null) 
			{
				// This fallback set is the only case where ruleSet is non-null. It later makes
				// every rule be appended to it instead of being matched by location.
				ruleSet = new FileRuleSet(null, null, -1);
				fileRuleSets = new Vector();
				fileRuleSets.add(ruleSet);
			}

			// collect the names of the rules that reported errors
			Set failedRules = new HashSet();
	        Iterator errors = getErrorContexts().iterator();
	        while (errors.hasNext()) 
	        {
                ErrorContext ec = (ErrorContext)errors.next();
                // Errors that are neither WizardError nor StaticSecurityError add a null name to
                // the set. No rule is named null, so this does not mark a rule as failed.
                String ruleName = null;
                
                if (ec instanceof WizardError) 
                {
                    WizardError we = (WizardError)ec;
                    ruleName = we.getRule().getName();
                } 
                else if (ec instanceof StaticSecurityError) 
                {
                    StaticSecurityError sse = (StaticSecurityError)ec;
                    ruleName = sse.getRuleTitle();
                }
				
                if (!failedRules.contains(ruleName)) 
                {
                	failedRules.add(ruleName);
				}
	        }

	        // gather data on each rule in the entire RuleEnforcer
			Iterator it = ((RuleEnforcerBatchContext)batchContext).
			    getEnforcer().enforcers();
			while (it.hasNext()) 
			{
				GenericEnforcer e = (GenericEnforcer)it.next();
				Rule[] rules = e.getRules();
				if (rules != null) 
				{
					for (int i = 0; i < rules.length; ++i) 
					{
						if (rules[i] != null) 
						{
							if (rules[i].isEnabled()) 
							{ // only add enabled rules to the final set
								String asset = null;
								String name = rules[i].getName();
								String category = rules[i].getCategories();
								String location = rules[i].getLocation().toString();
								String timestamp = TimeUtil.formatTimeInMillis(
								        rules[i].getTimeInMillis(), RuleInfo.DEFAULT_TIME, 1, 2);
								// A rule succeeds only when no collected error carries its name,
								// so one matching error marks it failed for all pages.
								boolean success = !failedRules.contains(name);
								
								if (WebtoolApp.isMelriRix()) 
								{
									// Scans every error for one from this rule whose page matches
									// its description. If several match, the last match's site
									// becomes the asset.
									Iterator it2 = getErrorContexts().iterator();
									while (it2.hasNext()) 
									{
										ErrorContext theError = (ErrorContext) it2.next();
										WebItemReference ref = theError.getReferringPage();
										String site = null;

										if (ref != null)
										{
											site = ref.getSiteName();
											String page = ref.displayString(false);
											String desc = theError.getPageDescription();

											// get the Rule's name
											String theRule = null;

											if (theError instanceof WizardError) 
											{
												theRule = ((WizardError) theError).getRuleTitle();
											}
											else if (theError instanceof StaticSecurityError) 
											{
												theRule = ((StaticSecurityError) theError).getRuleTitle();
											}

											// check to make sure were are looking at the correct location
											if (name.equals(theRule) && page.equals(desc)) 
											{
												asset = site;
											}
										}
									} // while getErrorContexts
								} // if MelriRix
								// for MelriRix before search, if all pages are in the same site, then asset is
								// a single non-null
								// value and everything works, otherwise asset is supposed to be null
								if (WebtoolApp.isMelriRix() && asset == null) 
								{
									// With no matched site, one result is added per page list that
									// has a non-null base. If none has one, no result is added for
									// this rule, yet numRules is still counted.
									for (int j = 0; pageLists != null && j < pageLists.size(); j++) 
									{
										asset = pageLists.get(j).getBase();
										if (asset != null)
											ruleResults.add(new RuleResult(category, name, success, location, timestamp, asset));
									}
								} 
								else
								{
									ruleResults.add(new RuleResult(category, name, success, location, timestamp, asset));
								}
								numRules++;
							} // if rule enabled

								// This placement sits outside the enabled check, so disabled rules
								// are still written into the rule sets even though they are not
								// counted or given results.
								if ( ruleSet == null )
								{
									Iterator it2 = fileRuleSets.iterator();
									while ( it2.hasNext() )
									{
										FileRuleSet frs = (FileRuleSet)it2.next();
										// A rule is stored in every copied set that has a slot at
										// its location; sets without that location are left
										// unchanged.
										int ruleIndex = frs.indexOfRuleAtLocation(rules[i].getLocation());
										if ( ruleIndex >= 0 )
										{
											frs.setRuleAt( ruleIndex, rules[i] );
										} // if ruleIndex
									} // while
								} // if ruleset is null
								else
								{
									ruleSet.addRule( rules[i] );
								}

						}	
					}
				}
			}

			// The page and error totals come straight from the batch context, not from the error
			// contexts scanned above.
			numPages = ((RuleEnforcerBatchContext)batchContext).numPages;
			numErrors = ((RuleEnforcerBatchContext)batchContext).getErrors();
		}
	}

	/**
     * Gets the ruleResults.
     * @return the ruleResults
     */
    public RuleResultSet getRuleResults()
    {
        return ruleResults;
    }

	/** {@inheritDoc} */
	protected int getNumPages() 
	{
		return numPages;
	}
}
