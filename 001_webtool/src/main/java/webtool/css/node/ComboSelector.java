/*
 * Selector joining two selectors with a combinator; it takes its line from the left selector, and
 * visit dispatches the left selector, then the right.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class ComboSelector extends Selector{

    /**
     * Combinator stored as its character code, or 0 for the descendant combinator.
     */
    private int op;
    private Selector lhs;
    private Selector rhs;

    public ComboSelector(Selector lhs, int op, Selector rhs){
        super( lhs.getLine());
        this.lhs = lhs;
        this.op = op;
        this.rhs = rhs;
    }

    public int getOp(){ return op;}

    public String toString(){
        char c;
        // op 0 is the descendant combinator (whitespace)
        if( op == 0){
            c = ' ';
        }else{
            // Any nonzero op prints as the character with that code, so op 62 joins selectors a
            // and b as a>b.
            c = (char)op;
        }
        return lhs.toString() + c + rhs.toString();
    }

    public void accept(CSSVisitor v){
       v.visit( this);
    }
    
    public Selector getLHS(){
        return lhs;
    }
    
    public Selector getRHS(){
        return rhs;
    }

    public void visit(CSSVisitor v){
       lhs.accept(v);
       rhs.accept(v);
    }
}
