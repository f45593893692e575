/*
 * Attribute selector restriction with an operator and a value, such as [lang|=en], built from the
 * attribute token plus one of three operator codes.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.util.UnreachableCodeException;

import webtool.css.CSSVisitor;

public class AttributeOpRestriction extends AttributeRestriction{
    /**
     * Operator codes passed to the constructor; toString maps them to =, ~= and |= in that order.
     */
    public static final int OP_EQ = 0;
    public static final int OP_INCLUDES = 1;
    public static final int OP_DASHMATCH = 2;


    private int op;
    private String val;

    public AttributeOpRestriction( Token t, int op, String val){
       super( t);
       this.op = op;
       this.val = val;
    }
    
    public int getOp(){
        return op;
    }
    
    public String value(){ return val;}

    /**
     * Builds the selector text: attribute lang with OP_DASHMATCH and value en gives [lang|=en].
     * Any op other than the three constants throws UnreachableCodeException.
     */
    public String toString(){
       String opStr = null;
       switch( op){
          case OP_EQ:
             opStr = "=";
             break;
          case OP_INCLUDES:
             opStr = "~=";
             break;
          case OP_DASHMATCH:
             opStr = "|=";
             break;
          default:
             throw new UnreachableCodeException();
       }
       return "[" + attribute() + opStr + val + "]";
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
