/*
 * @import rule node holding the import target text as given; it has no child nodes, so visit does
 * nothing.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class ImportRule extends AtRule{

    String what;

    public ImportRule( String n, String w){
        super( n);
        what = w;
    }

    public String value(){
        return what;

    }

    public void accept( CSSVisitor visitor){
        visitor.visit( this);

    }

    public void visit( CSSVisitor visitor){
       
    }
}
