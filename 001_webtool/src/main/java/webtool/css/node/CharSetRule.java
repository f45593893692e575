/*
 * @charset rule node holding the charset text as given; it has no child nodes, so visit does
 * nothing.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class CharSetRule extends AtRule{

    String what;

    public CharSetRule(String n, String w){
        super(n);
        what = w;
    }

    public String value(){
        return what;
    }

    public void accept(CSSVisitor visitor){
        visitor.visit( this);
    }

    public void visit( CSSVisitor visitor){}
}
