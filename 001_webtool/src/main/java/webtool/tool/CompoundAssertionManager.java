/*
 * Lets an editor move assertions between an assertion tool's top-level list and one given
 * assertion. getAssertions builds the list of candidates. addAssertions and removeAssertions
 * change the tool's list and the AssertionCollectionUI found from parentBranch, then reload and
 * select the given assertion. When no such UI is found, both change methods do nothing.
 */
package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.util.Collection;
import java.util.Iterator;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionList;
import webtool.assertion.compound.AssertionGroup;
import webtool.assertion.gui.AssertionCollectionUI;
import webtool.assertion.gui.AssertionManager;

/**
 * Manages the assertions that can be moved into or out of a compound
 * assertion of an assertion tool.
 */
public class CompoundAssertionManager implements AssertionManager
{
    public CompoundAssertionManager(AbstractAssertionTool tool, Assertion prot,
            Branch parentBranch)
    {
        assertion = prot;
        this.tool = tool;
        this.parentBranch = parentBranch;
    }

    /*
     * @see webtool.assertion.gui.AssertionManager#getAssertions()
     */
    public AssertionList getAssertions()
    {
        // Starts from a clone of the tool's list, then drops any group that contains the assertion
        // and the assertion itself. A group holding the assertion is therefore never offered to
        // it.
        AssertionList r = tool.getAssertions().clone();
        
        for( Iterator it = tool.getAssertions().iterator(); it.hasNext(); )
        {
            Object a = it.next();
            if( a instanceof AssertionGroup )
            {
                AssertionGroup prot = (AssertionGroup)a;
                if( prot.contains( assertion ) )
                {
                    r.remove( (Assertion) prot );
                }
            }
        }
        r.remove( assertion );
        return r;
    }

    /*
     * @see webtool.assertion.gui.AssertionManager#addAssertions(java.util.Collection)
     */
    public void addAssertions(Collection assertions)
    {
        AssertionCollectionUI ui = (AssertionCollectionUI) BranchUtil
                .getBranch(parentBranch, AssertionCollectionUI.class);
        if (ui != null)
        {
            // apply is called before any change; each chosen assertion is then taken out of the
            // tool's top-level list and out of the UI.
            ui.apply();
            for( Iterator it = assertions.iterator(); it.hasNext(); )
            {
                Assertion selected = (Assertion) it.next();
                tool.removeAssertion( selected );
                ui.remove( selected );                
            }
            ui.reload( assertion );
            ui.select( assertion );
        }
    }

    /*
     * @see webtool.assertion.gui.AssertionManager#removeAssertions(java.util.Collection)
     */
    public void removeAssertions(Collection assertions)
    {
        AssertionCollectionUI ui = (AssertionCollectionUI) BranchUtil
                .getBranch(parentBranch, AssertionCollectionUI.class);
        if (ui != null)
        {
            // The reverse of addAssertions: each chosen assertion is put back into the tool's
            // top-level list and into the UI.
            ui.apply();
            for( Iterator it = assertions.iterator(); it.hasNext(); )
            {
                Assertion selected = (Assertion) it.next();
                tool.addAssertion( selected );
                ui.add( selected );
            }
            ui.reload( assertion );
            ui.select( assertion );
        }
    }
    
    /**
     * The assertion this manager serves; it never appears among the candidates and is reloaded and
     * selected after each change.
     */
    private Assertion assertion;
    private AbstractAssertionTool tool;
    private Branch parentBranch;
}
