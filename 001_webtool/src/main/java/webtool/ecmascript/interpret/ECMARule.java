/*
 * Matches parsed CSS selectors against ECMATag nodes, attaches HTC behaviors to the tags a rule
 * applies to, and exposes selectorText and style to scripts. matches(ECMATag) tries each selector
 * of the rule. The static matches(Selector, ECMATag) recurses through the selector: a combinator
 * tests its right side on the tag, then its left side on the parent, previous sibling or an
 * ancestor. A simple selector tests the tag name and then every restriction. Behaviors gathered by
 * addBehavior are later handed to HTCBehaviors by apply, and unsupported selector kinds are logged
 * via AppLogger.firewall and count as no match.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.css.node.AttributeOpRestriction;
import webtool.css.node.AttributeRestriction;
import webtool.css.node.ClassRestriction;
import webtool.css.node.ComboSelector;
import webtool.css.node.IDRestriction;
import webtool.css.node.PseudoClassRestriction;
import webtool.css.node.PseudoFunctionRestriction;
import webtool.css.node.RuleSet;
import webtool.css.node.Selector;
import webtool.css.node.SelectorRestriction;
import webtool.css.node.SimpleSelector;
import webtool.css.node.UnknownSelector;

/**
 * An ECMAScript compatible RuleSet.
 */

public class ECMARule extends ECMAObject implements ECMAConstants, TagRule
{
    private static final String NL_UNANTICAPTED_OP = "Unanticapted op: ";

    private static final String NL_NYI = "NYI: ";

    private static final String NL_NYI2 = "NYI";

    /**
     * Holds whatever ruleset.selectors() returned; matches and getBuiltin branch on which of the
     * two forms it is.
     */
    Object selectors;  // Selector or Vector of Selector

    /**
     * Stays null until the first addBehavior call; entries are either URL objects or Strings, the
     * two forms apply dispatches on.
     */
    Vector behaviors;

    public ECMARule( ECMAInterpreter ei, RuleSet ruleset ) throws EcmaScriptException
    {
        super(ei);
        selectors = ruleset.selectors();
    }

    public ECMARule( ECMAInterpreter ei, String selector, String style ) throws EcmaScriptException
    {
        super(ei);
    }

    /**
     * Does this ECMARule apply to this tag?
     */
    public boolean matches( ECMATag tag )
    {
        // A lone Selector is tested directly; a Vector is a selector group where one matching
        // member is enough, so "h1, h2" matches either tag.
        if (selectors instanceof Selector)
            return matches((Selector) selectors, tag);

        for ( Iterator it = ((Vector) selectors).iterator(); it.hasNext(); )
        {
            Selector selector = (Selector) it.next();
            if ( matches( selector, tag ) )
                return true;
        }
        return false;
    }

    void addBehavior( Object o )
    {
        // Created lazily so rules without behaviors carry no list, which is why apply checks for
        // null.
        if (behaviors == null)
            behaviors = new Vector();

        behaviors.add( o );
    }

    static boolean matches( Selector selector, ECMATag tag )
    {
        // The right-hand side is the subject and must match the tag itself before the context is
        // checked; for "div > p" on a p whose parent is a div, p matches here and '>' then tests
        // div against the parent.
        if ( selector instanceof ComboSelector )
        {
            ComboSelector cs = (ComboSelector) selector;
            Selector rhs = cs.getRHS();
            if ( !matches( rhs, tag ) )
                return false;

            Selector lhs = cs.getLHS();

            switch ( cs.getOp() )
            {
                case '>':
                {
                    if ( tag.parent instanceof ECMATag )
                        return matches( lhs, (ECMATag) tag.parent ); 
                    return false;
                }

                case '+':
                {
                    // Only the immediately preceding node is considered; if it is a text or other
                    // non-tag node, the sibling test fails rather than skipping back further.
                    ECMANode prev = tag.prev();
                    if ( prev instanceof ECMATag )
                    {
                        return matches( lhs, (ECMATag) prev ); 
                    }
                    return false;
                }

                // Op 0 is the descendant combinator: the whole parent chain is walked, non-tag
                // nodes are skipped, and the first ancestor matching the left side succeeds.
                case 0:
                {
                    for ( ECMANode n = tag.parent; n != null; n = n.parent )
                    {
                        if ( n instanceof ECMATag )
                        {
                            if ( matches( lhs, (ECMATag) n ) )
                                return true;
                        }
                    }
                    return false;
                }

                default:
                {
                    AppLogger.firewall( NL_UNANTICAPTED_OP + cs.getOp() );
                    return false;
                }
            }
        }
        else if ( ( selector instanceof AttributeOpRestriction ) ||
                  ( selector instanceof AttributeRestriction ) )
        {
            AppLogger.firewall( NL_NYI + Util.debugString(selector) );
            return false;
        }
        else if ( selector instanceof ClassRestriction )
        {
            String classname = ((ClassRestriction) selector).id();
            try
            {
                ESValue v;
                // Each whitespace-separated name in className is compared case-insensitively, so a
                // className holding several names matches any one of them.
                v = tag.getProperty("className");
                if ( !( v instanceof ESString ) )
                    return false;

                // Trimming before the split keeps surrounding whitespace from producing an empty
                // first name, so " big Red " yields ["big", "Red"] and the selector ".red"
                // matches.
                String[] names = v.toString().trim().split( "\\s+" );
                for ( int i = 0; i < names.length; i++ )
                {
                    if ( StringUtil.equalsIgnoreCase( classname, names[i] ) )
                        return true;
                }
                return false;
            }
            catch (EcmaScriptException e)
            {
                // A failed property read is logged and treated as no match, so one bad tag does
                // not abort rule matching.
                ECMAUtil.logException(e);
                return false;
            }

        }
        else if ( selector instanceof IDRestriction )
        {
            String id = ((IDRestriction) selector).id();
            try
            {
                ESValue v;
                v = tag.getProperty("id");
                if ( !( v instanceof ESString ) )
                    return false;

                // The whole id value is compared case-insensitively, with no splitting into names
                // as className gets.
                return StringUtil.equalsIgnoreCase( id, v.toString() );
            }
            catch (EcmaScriptException e)
            {
                ECMAUtil.logException(e);
                return false;
            }
        }
        else if ( ( selector instanceof PseudoFunctionRestriction ) ||
                  ( selector instanceof PseudoClassRestriction ) )
        {
            AppLogger.firewall( NL_NYI + Util.debugString(selector) );
            return false;
        }
        else if ( selector instanceof SimpleSelector )
        {
            SimpleSelector ss = (SimpleSelector) selector;

            // A null name skips the tag-name test, leaving the restrictions alone to decide.
            if ( ss.name() != null )
            {
                String tagStr = tag.tag.getTag();

                if ( !tagStr.equalsIgnoreCase( ss.name() ) )
                    return false;
            }

            // Every restriction must hold, so "p.a#b" needs both the class and the id; each
            // restriction is passed back through matches.
            Vector v = ss.restrictions();
            if ( v != null )
            {
                for ( Iterator it = v.iterator(); it.hasNext(); )
                {
                    SelectorRestriction sr = (SelectorRestriction) it.next();
                    if ( !matches( sr, tag ) )
                        return false;
                }
            }
            return true;
        }
        else if ( selector instanceof UnknownSelector )
        {
            // Unknown selectors never match and, unlike the unimplemented kinds, are not logged.
            return false;
        }
        else
        {
            AppLogger.firewall( NL_NYI + Util.debugString(selector) );
            return false;
        }
    }

    /**
     * Apply any properties defined in this ECMARule to the given ECMATag.
     */
    public void apply( ECMATag tag ) throws InterruptedException
    {
        // Behaviors are attached in the order they were added; a failure on a String entry is
        // logged and the remaining entries are still applied, while InterruptedException
        // propagates to the caller.
        if ( behaviors != null )
        {
            for ( Iterator it = behaviors.iterator(); it.hasNext(); )
            {
                Object o = it.next();
                if (o instanceof URL)
                {
                    URL url = (URL) o;
                    HTCBehaviors.addBehavior( tag, url );
                }
                else
                {
                    try
                    {
                        HTCBehaviors.addBehavior( tag, (String) o );
                    }
                    catch (EcmaScriptException e)
                    {
                        ECMAUtil.logException(e);
                    }
                }
            }
        }
    }

    protected ESValue getBuiltin( String name ) throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter ) evaluator;
        // selectorText yields text only for a single Selector; for a Vector it logs and falls
        // through to the inherited lookup.
        if ( name.equals( "selectorText" ) )
        {
            if (selectors instanceof Selector)
            {
                return new ESString( selectors.toString() );
            }
            if (selectors instanceof Vector)
            {
                AppLogger.firewall( NL_NYI2 );
            }
            else
            {
                AppLogger.firewall( NL_NYI2 );
            }
        }
        else  if ( name.equals( "style" ) )
        {
            // A new ECMAStyle is built on every read of "style".
            return new ECMAStyle( interpreter );
        }
        return super.getBuiltin( name );
    }
}
