/*
 * Number value node whose getValue parses the token text as a double; text that Double.parseDouble
 * rejects is logged through AppLogger and yields NaN instead of throwing.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.util.AppLogger;

import webtool.css.CSSVisitor;

public class NumberValue extends Value{

    public NumberValue( Token t){
       super( t);
    }
    
    public void accept( CSSVisitor v){
       v.visit( this);
    }
    
    public double getValue(){
        try{
           return Double.parseDouble( text);
        }catch( NumberFormatException e){
           AppLogger.logException( e);
        }
        return Double.NaN;
    }
}
