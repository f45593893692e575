/*
 * Base for declaration nodes; it records the source line through setLine at construction.
 */
package webtool.css.node;

public abstract class Declaration extends CSSNode{
    public Declaration( int line){
       setLine( line);
    }
}
