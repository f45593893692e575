/*
 * Root of the CSS syntax tree: accept dispatches a node to its matching visitor method, visit
 * walks its children, and the line number defaults to 0.
 */
package webtool.css.node;

import com.ellelia.api.css.Node;
import com.ellelia.util.LineProvider;

import webtool.css.CSSVisitor;

public abstract class CSSNode implements LineProvider,Node{
    protected int lineNumber = 0;

    public abstract void accept( CSSVisitor visitor);

    public abstract void visit( CSSVisitor visitor);

    public void setLine( int line){
       lineNumber = line;
    }
    
    public int getLine(){
       return lineNumber;
    } 
}
