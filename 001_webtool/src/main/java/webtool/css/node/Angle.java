/*
 * CSS angle value node that hands itself to a visitor and reads its token text as an integer
 * through IntegerUtil.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.util.IntegerUtil;

import webtool.css.CSSVisitor;

public class Angle extends Value{
    public Angle( Token t){
       super(t);
    }
    public void accept( CSSVisitor v){
       v.visit( this);
    }

    public int angle(){
       return IntegerUtil.parseInt( text);
    }
}
