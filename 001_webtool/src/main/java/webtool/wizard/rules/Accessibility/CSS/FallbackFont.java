package webtool.wizard.rules.Accessibility.CSS;

import java.util.Vector;

import webtool.css.node.CommaExpr;
import webtool.css.node.Expr;
import webtool.css.node.Identifier;
import webtool.css.node.Property;
import webtool.css.node.StringValue;
import webtool.wizard.RuleContext;

/**
  * FallbackFont
  * 
  * Check for fallback font
  */


public class FallbackFont
{
	
	private static final String NL_SERIF = "serif";
	private static final String NL_SANS_SERIF = "sans-serif";
	private static final String NL_CURSIVE = "cursive";
	private static final String NL_FANTASY = "fantasy";
	private static final String NL_MONOSPACE = "monospace";
	//add any other fonts you wish to look for
	
	Vector specifiedFontFamilies = new Vector();
	
	/**
	 * Returns <tt>true</tt> if any of the 5 generic families are found in a <code>font-family</code> 
	 * <code>Property</code> node. The 5 generic families are: serif, sans-serif, cursive, fantasy, and monospace.
	 * @param property the <code>font-family</code> property to look in to.
	 * @return <tt>true</tt> if fallback font fits checkpoint requirement.
	 */
	
	public boolean containsFallbackFont(Property property, RuleContext context) {
		
		// The family list is an instance field that is only ever added to, so names seen in
		// earlier calls on the same object also count toward the result.
		Expr expr = property.getExpr();
		// A comma-separated list or a single family name is examined; other expressions add no names here.
		if( expr != null ){
			addFontFamiliesFromExpr(expr);
		}
		
		// Names are stored lowercased, so "Serif" or "MONOSPACE" also match the generic families.
		if( (specifiedFontFamilies.contains(NL_SERIF))
		    || (specifiedFontFamilies.contains(NL_SANS_SERIF))
		    || (specifiedFontFamilies.contains(NL_CURSIVE))
		    || (specifiedFontFamilies.contains(NL_FANTASY))
		    || (specifiedFontFamilies.contains(NL_MONOSPACE)) )
		{
			return true;	
		}
		else{
			return false;
		}
	
	}
	
	private void addFontFamiliesFromCommaExpr(CommaExpr expr){
		addFontFamiliesFromExpr(expr.getE1());
		addFontFamiliesFromExpr(expr.getE2());
	}
	
	
	
	/**
	 * CommaExpr nodes are followed through both sides, so "Arial, Verdana, serif" adds all three
	 * names left to right; any other expression type adds nothing.
	 */
	private void addFontFamiliesFromExpr(Expr expr){
		if(expr instanceof StringValue){
			specifiedFontFamilies.add(((StringValue)expr).toString().toLowerCase());
			return;
		}
		else if(expr instanceof Identifier){
			specifiedFontFamilies.add(((Identifier)expr).toString().toLowerCase());
			return;
		}
		else if(expr instanceof CommaExpr){
			addFontFamiliesFromCommaExpr((CommaExpr) expr);
			return;
		}
		else{
			// any other expression type is ignored
			return;
		}
		
	}
		
}
