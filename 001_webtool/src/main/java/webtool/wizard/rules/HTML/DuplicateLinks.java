package webtool.wizard.rules.HTML;

import com.ellelia.api.Context;
import com.ellelia.html.BeginAnchor;
import com.ellelia.net.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import webtool.wizard.RuleContext;
import webtool.wizard.rules.Section508Util;

/**
  * DuplicateLinks
  * 
  * Check for duplicate links
  */


public class DuplicateLinks
{		
	/**
	 * This table key differs from the one used by the DuplicateLinks class in the Accessibility
	 * package, so the two classes never read each other's anchor tables.
	 */
	private static final String NL_ANCHOR_LIST = "achorList";
	private static final String NL_TITLE = "title";
	private static final String NL_HREF = "href";
	private static final String NL_FILE_KEY = "duplicateLink";
	
	/**
	 * Represents an anchor for the purpose of this rule.
	 */
	private static class Anchor
	{
		/** The href attribute. */
		protected String href;
		
		/** Incremented for each href that differs from the first one seen for this key. */
		protected int uniqueCount = 1;

		/**
		 * Constructs a new anchor with the given href.
		 */
		public Anchor(String href)
		{
			this.href = href;
		}	
	}// class Anchor


	/**
	 * Collects and catalogs all anchors in the document as it is
	 * traversed.
	 * @param anchor the current anchor.
	 * @param context the current context.
	 * @return <tt>false</tt>.
	 */
	public static boolean collectLinks(BeginAnchor anchor, RuleContext context)
	{		
		// The anchor table is stored in the parent context so that it survives across nodes and
		// collects every anchor in one file.
		Context parent = context.getParentContext();
		if(parent != null)
		{
			// Get the anchor hashtable.
			Hashtable anchors = (Hashtable) parent.get(NL_ANCHOR_LIST);
		
			// Get the list of anchors.  Clear it out if this is
			// a new file.
			if(!Section508Util.isTestingSameFile(NL_FILE_KEY, context))
			{
				// Clearing the reference here makes the code below start a new table for a newly
				// tested file. Recording the file first means later calls for the same file keep
				// adding to that table.
				anchors = null;
				Section508Util.setPreviouslyTestedData(NL_FILE_KEY, context);
			}// if

			// Create the anchor table if there is none yet.
			if(anchors == null)
			{
				anchors = new Hashtable();
				parent.put(NL_ANCHOR_LIST, anchors);
			}// if	
		
			// Process the anchor if it has a description key and href.	
			String currentFile = context.getCurrentFile();
			String key = buildKey(anchor);
			
			if(key != null)
			{
				// Is this entry a new unique link or
				// a duplicate?
				String href = buildURL(currentFile, anchor.getAttribute(NL_HREF));
				if(href != null)
				{
					// uniqueCount rises for every href that differs from the first one stored,
					// including repeats of the same different href. For example, "x", "y", "y"
					// under one key gives 3.
					Anchor existingAnchor = (Anchor) anchors.get(key);
					if(existingAnchor != null)
					{
						if(!existingAnchor.href.equals(href))
						{
							existingAnchor.uniqueCount++;
						}// if
					}// if
					else
					{
						anchors.put(key, new Anchor(href));
					}// if
				}// if
			}// if
		}// if
		
		// Always false; this method only gathers data.
		return false;
	}// collectLinks()
	
	
	/**
	 * An absolute spec is parsed as it is, and any other spec is resolved against the context URL.
	 * If both fail the spec is returned unchanged, and a null spec returns null, so the caller
	 * skips the anchor.
	 */
	private static String buildURL(String context, String spec)
	{
		String url = spec;

		if(spec != null)
		{			
			URL newURL = null;
			try
			{
				newURL = new URL(spec);
				
			}// try
			catch(MalformedURLException mue)
			{
				try
				{
					URL temp = new URL(context);
					newURL = URLUtil.newURL(temp, spec);
					
				}// try
				catch(MalformedURLException me)
				{
					/*
					 * At this point, if we couldn't resolve
					 * the anchor relative to the
					 * current path, then the spec
					 * is kept as it is.
					 */
				}// catch
			}// catch
				
			if(newURL != null)
			{
				url = newURL.toString();
			}// if
		}// if
						
		return url;
	}// buildURL()
	

	/**
	 * Builds a key for cataloging the anchor description key.
	 * @return the key for the current node otherwise <tt>null</tt>
	 * if the node does not meet the criteria for processing.
	 */
	private static String buildKey(BeginAnchor anchor)
	{
		// Title and body are concatenated with no separator and lowercased, so title "Next" and
		// body "Page" give "nextpage". With no title and no body the result is null and the anchor
		// is not cataloged.
		String key = null;
		
		// The key is the title followed by the body text.
		String title = anchor.getAttribute(NL_TITLE);
		String body = Section508Util.getBodyText(anchor);
		
		if(title == null)
		{
			title = "";
		}// if

		// Lowercase the key.
		String temp = title + body;
		if(temp.length() > 0)
		{
			key = temp.toLowerCase();			
		}// if

		return key;
	}// buildKey(
	
	
	/**
	 * Returns a boolean indicating whether or not a node is a duplicate
	 * or not.  
	 * @param anchor the anchor to check.
	 * @param context the current context.
	 * @return <tt>true</tt> if this node has at least one duplicate and
	 * <tt>false</tt> if this node has no duplicates.
	 */
	public static boolean isDuplicateLink(BeginAnchor anchor, RuleContext context)
	{
		boolean isDuplicate = false;

		Context parent = context.getParentContext();
		if(parent != null)
		{
			Hashtable anchors = (Hashtable) parent.get(NL_ANCHOR_LIST);
			// Only a table built for the file under test is read. The result counts only anchors
			// collected before this call, so collectLinks must already have seen the rest of the
			// file.
			if(Section508Util.isTestingSameFile(NL_FILE_KEY, context) && anchors != null)
			{
				// Build the key.
				String key = buildKey(anchor);

				if(key != null)
				{
					Anchor match = (Anchor) anchors.get(key);
					// A key never collected means the anchor is not a duplicate.
					if(match != null)
					{
						// We have a duplicate if we have more
						// than one unique href for a single
						// description key.								
						isDuplicate = (match.uniqueCount > 1);
					}// if
				}// if
			}// if
		}// if
		
		return isDuplicate;
	}// isDuplicateLink()
}// class DuplicateLinks
