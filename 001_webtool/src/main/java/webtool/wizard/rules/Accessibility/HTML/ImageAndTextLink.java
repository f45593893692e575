package webtool.wizard.rules.Accessibility.HTML;

import com.ellelia.api.html.NodeList;
import com.ellelia.html.BeginAnchor;
import com.ellelia.util.StringUtil;

import webtool.wizard.RuleContext;
import webtool.wizard.rules.Section508Util;

/**
  * ImageAndTextLink
  * 
  * Check for links that are images combined with text that also 
  *  point to the same place.
  *  Ex:  <a href="index.html" >
  *            <img src="image.gif" alt="skip navigation">skip navigation
  *        </a>
  */

public class ImageAndTextLink
{
	public static final String NL_ALT = "alt";

	/**
	 * Checks if a link(BeginAnchor node) contains an image with alt text 
	 * that is the same as the text in the link
	 * 
	 * <p>Format for the section 508 rule(padded for format) are:<br>
	 * <tt>&lt;A&gt;text</tt> 
	 * <br>The &lt;A&gt; tag must have a child node
	 * &lt;IMG&gt; with an ALT attribute.
	 * </p> 
	 * @param anchor the anchor to start with.
	 * @param context the current context.
	 * @return <tt>true</tt> if node body text equals alt text and 
	 * <tt>false</tt> otherwise.
	 */
	public boolean isLinkWithDuplicateAltText(BeginAnchor anchor, RuleContext context)
	{
		boolean ret = false;
		
		String NL_IMG = "img";
		// Every img element the lookup returns is checked, and each item is cast to BeginAnchor.
		NodeList images = anchor.getElementsByTagName(NL_IMG);
		
		// ALT text is left out here, or the image's own ALT would always be part of the link text
		// being compared.
		String linkText = Section508Util.getBodyText(anchor, false);
		
		//if link has text
		if(linkText.length() > 0)
		{
			// The loop stops at the first image whose ALT equals the link text, ignoring case.
			for(int i = 0; i < images.getLength() && !ret; i++)
			{
				BeginAnchor image = (BeginAnchor)images.item(i);
				String alt = image.getAttribute(NL_ALT);
				
				ret = StringUtil.equalsIgnoreCase(linkText,  alt);
			}// for
		}// if
		
		return ret;
	}// isLinkWithDuplicateAltText

}// ImageAndTextLink
