/*
 * Base for at-rule nodes, holding the rule name given at construction; name() and getName() return
 * the same value.
 */
package webtool.css.node;

public abstract class AtRule extends CSSNode implements com.ellelia.api.css.AtRule{
    String name;
    protected AtRule( String n){
       name = n;
    }

    public String name(){ return name;}
    public String getName(){ return name;}
    
}
