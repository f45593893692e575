package webtool.wizard.css;

import java.util.Collection;

import webtool.css.CSSData;
import webtool.wizard.Chooser;
import webtool.wizard.GenericClientCreator;
import wizard.rule.NodeComponent;

/**
 * Compiles CSS rules: node components match style sheet items through a CSSChooser, and a style
 * sheet is split into its items.
 */
public class CSSCreator extends GenericClientCreator {

    public CSSCreator(CSSEnforcer enforcer) {
        super(enforcer);
    }

    protected Chooser createChooser(NodeComponent nc) {
        return new CSSChooser(nc);
    }

    public Collection<?> expand(Object value) {
        if (value instanceof CSSData) {
            return ((CSSData)value).items();
        }
        return super.expand(value);
    }
}
