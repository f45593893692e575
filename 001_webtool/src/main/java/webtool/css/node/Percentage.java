/*
 * Percentage value node that hands itself to a visitor; getValue parses the token text with
 * IntegerUtil and returns the int as a double.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.util.IntegerUtil;

import webtool.css.CSSVisitor;

public class Percentage extends Value{

    public Percentage(Token t){
       super( t);
    }
    
    public void accept( CSSVisitor v){
       v.visit( this);
    }

    public double getValue(){
      return IntegerUtil.parseInt( text);
    }
}
