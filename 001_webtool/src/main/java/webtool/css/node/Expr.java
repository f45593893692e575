/*
 * Abstract base for expression nodes; it adds no state to CSSNode, so its line stays 0 unless set.
 */
package webtool.css.node;

public abstract class Expr extends CSSNode{
    public Expr(){}
}
