/*
 * Base for selectors that keeps its own line field, so getLine does not reflect lines set through
 * setLine.
 */
package webtool.css.node;

public abstract class Selector  extends CSSNode{
    protected int line;
    public Selector( int lineNumber){
       line = lineNumber;
    }

    public int getLine(){
       return line;
    }
}
