package webtool.wizard.rules;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;

/**
 * RuleUtil is a handy utility class that provides support for rules
 * that widely need it.
 */
public class RuleUtil
{
	/**
	 * Returns the joined HTML text body at this node.
	 * This method attempts to only extract the "visible" text body
	 * for the node.  This includes:
	 * <ul>
	 * <li>Text within the tags.
	 * <li>ALT attributes of nested tags, if the last parameter is <tt>true</tt>
	 * </ul>
	 * @param node the node to extract text from.
	 * @param includeImageAlt text from ALT="text" attributes of nested
	 * tags is appended to the resulting body text.
	 * @return the HTML text body.
	 */
	public static String getBodyText(HTMLNode node, boolean includeImageAlt)
	{
		// The walk starts at the node after the given one, so the start node's own text and
		// attributes are never part of the result.
		HTMLNode current = node;
		StringBuffer body = new StringBuffer();;
			
		do
		{
			current = current.getNext();
		
			// Text pieces are appended with no separator and only the ends are trimmed, so "Hi "
			// followed by "there" gives "Hi there".
			if(current instanceof HTMLText)
			{
				HTMLText text = (HTMLText) current;
				body.append(text.getBody());
			}// if
			else if(current instanceof BeginAnchor && includeImageAlt)
			{
				// With the flag set, the ALT attribute is read from every nested begin tag, not
				// only from images.
				BeginAnchor begin = (BeginAnchor) current;
				
				String NL_ALT = "alt";
				String alt = begin.getAttribute(NL_ALT);
				
				if(alt != null)
				{
					body.append(alt);
				}
			}// if
		}
		while(current != null && !isMatchingEndTag(node, current));
		
		// If the list runs out before the matching end tag, the result is the empty string, not
		// the partial text gathered so far.
		return (current == null) ? "" : body.toString().trim();
	}
	

	/**
	 * Returns a boolean value indicating whether or not the end tag 
	 * passed in matches the begin tag.
	 * @param begin the begin tag.
	 * @param endCandidate the supposed end tag.
	 * @return <tt>true</tt> if there is a match and <tt>false</tt> if not.
	 */
	private static boolean isMatchingEndTag(HTMLNode begin, HTMLNode endCandidate)
	{
		if(endCandidate instanceof EndAnchor)
		{
			EndAnchor end = (EndAnchor) endCandidate;
			BeginAnchor otherBegin = end.getBegin();
			// A match needs the end tag's own begin node to equal the start node, so a nested
			// closing tag of the same name does not stop the walk.
			if(otherBegin != null && otherBegin.equals(begin))
			{
				return true;
			}
			else
			{
				return false;
			}
		}// if
		else
		{
			return false;
		}
	}


	/**
	 * Returns an <tt>HTMLText</tt> object with the body text.
	 * This method is similar to {@link #getBodyText(HTMLNode, boolean)} except
	 * that the result is stored in an <tt>HTMLText</tt> object instead
	 * of being returned as a <tt>String</tt>.
	 * @param node the node to extract text from.
	 * @see #getBodyText(HTMLNode, boolean)
	 * @return the HTML text body.
	 */
	public static HTMLText getBodyTextNode(HTMLNode node)
	{
		// ALT text is never included in the returned node.
		String bodyText = getBodyText(node, false);
		BeginAnchor begin = null;
		
		if(node instanceof BeginAnchor)
		{
			begin = (BeginAnchor) node;
		}
		else
		{
			// For a node that is not a begin tag, its parent becomes the owner of the new text
			// node, but the text is still read from the nodes after the given one.
			begin = node.getParent();
		}
		
		return new HTMLText(begin, bodyText, node.getLine(), 0);
	}
}
