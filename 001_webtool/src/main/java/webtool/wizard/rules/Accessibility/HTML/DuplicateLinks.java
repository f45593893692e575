package webtool.wizard.rules.Accessibility.HTML;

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
	private static final String NL_ANCHOR_LIST = "anchorList";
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
		// The table is kept in the parent context so that it outlives the single node being
		// checked and gathers every anchor of one file.
		Context parent = context.getParentContext();
		if(parent != null)
		{
			// Get the anchor hashtable.
			Hashtable anchors = (Hashtable) parent.get(NL_ANCHOR_LIST);
			// Hrefs are resolved against the current file so that a relative and an absolute form
			// of the same target are stored as one URL.
			String currentFile = context.getCurrentFile();
		
			// Get the list of anchors.  Clear it out if this is
			// a new file.
			if(!Section508Util.isTestingSameFile(NL_FILE_KEY, context))
			{
				// Dropping the old table forces a new one below, so anchors from a previously
				// tested file are never compared with this one. Recording the file first keeps
				// later calls for this file from clearing it again.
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
			String key = buildKey(anchor);
			if(key != null)
			{
				// Is this entry a new unique link or
				// a duplicate?
				String href = buildURL(currentFile, anchor.getAttribute(NL_HREF));
				if(href != null)
				{
					// uniqueCount counts hrefs that differ from the first one stored, not distinct
					// hrefs. For example, hrefs "a", "b", "b" under one key give 3.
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
		
		// Always false; this method only gathers data for isDuplicateLink.
		return false;
	}// collectLinks()
	
	
	/**
	 * An absolute spec is parsed directly, otherwise it is resolved against the context URL. If
	 * both fail, the raw spec is returned unchanged, and a null spec returns null, so that anchor
	 * is skipped.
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
		// Title and body are joined with no separator and lowercased. For example, title "Home"
		// with body "Go" gives "homego". When both are empty the key is null and the anchor is
		// ignored.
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
			// Only a table recorded for the file now being tested is used. The answer reflects
			// only the anchors collected so far, so collectLinks must have seen the other anchors
			// first.
			if(Section508Util.isTestingSameFile(NL_FILE_KEY, context) && anchors != null)
			{
				// Build the key.
				String key = buildKey(anchor);

				if(key != null)
				{
					Anchor match = (Anchor) anchors.get(key);
					// An anchor whose key was never collected is not a duplicate.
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
