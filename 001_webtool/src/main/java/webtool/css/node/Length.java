/*
 * Length is a visitable value node whose numeric value is parsed from its token text on each call,
 * reading only the leading number.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.util.IntegerUtil;

import webtool.css.CSSVisitor;

public class Length extends Value{

    public Length( Token t){
       super( t);
    }
    public void accept( CSSVisitor v){
       v.visit( this);
    }

    /**
     * Parsed from the token text on every call, keeping any fractional part.
     */
    public double getValue(){
       return parseLeadingNumber( text);
    }

    private static double parseLeadingNumber( String s){
       String t = s.trim();
       int end = 0;
       // The prefix of signs, digits and dots ends at the first unit letter, so "12.5px" gives
       // 12.5.
       while( end < t.length() && "+-.0123456789".indexOf( t.charAt( end)) >= 0){
          end++;
       }
       try{
          return Double.parseDouble( t.substring( 0, end));
       }catch( NumberFormatException e){
          // An empty or malformed prefix falls back to IntegerUtil on the untrimmed text.
          return IntegerUtil.parseInt( s);
       }
    }
}
