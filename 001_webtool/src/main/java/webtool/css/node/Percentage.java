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

    /**
     * Parsed from the token text as a double on every call.
     */
    public double getValue(){
      String s = text.trim();
      if( s.endsWith( "%")){
        s = s.substring( 0, s.length() - 1).trim();
      }
      return Double.parseDouble( s);
    }
}
