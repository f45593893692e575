/*
 * Gives the structure string and identifier of the test running a batch by walking up the
 * BatchContext parent chain until a ToolTest turns up. At each level the previous context is used
 * when it is a ToolTest; otherwise the tool's enclosing ToolTest branch is looked up. Both getters
 * return an empty AuxStrings when no ToolTest is found.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import webtool.site.AuxStrings;
import webtool.tool.TestStructureProvider;

public class TestStructureGenerator implements TestStructureProvider {

    @Override
    public AuxStrings getTestStructure(final BatchContext bc) {
        final AuxStrings ret = new AuxStrings();
        final Branch b = getBranch(bc);
        
        if (b instanceof ToolTest) {
            final Test t = (ToolTest) b;
            ret.add(t.getTestStructure());
        }

        return ret;
    }

    @Override
    public AuxStrings getTestId(final BatchContext bc) {
        final AuxStrings ret = new AuxStrings();
        final Branch b = getBranch(bc);
        
        if (b instanceof ToolTest) {
            final Test t = (ToolTest) b;
            ret.add(t.getTestIdentifierData().getIdentifierUniqueWithinBaseLocation());
        }
        
        return ret;
    }
    
    private Branch getBranch(BatchContext bc) {
        Branch b = null;

        // Stops at the first level that yields a ToolTest or when the chain runs out.
        while (bc != null && !(b instanceof ToolTest)) {
            final Context context = bc.getPreviousContext();
            final Tool tool = bc.getTool();

            if (context instanceof ToolTest) {
                b = (ToolTest) context;
            } else {
                b = BranchUtil.getBranch(tool, ToolTest.class);
            }

            bc = bc.getParent();
        }
        
        return b;
    }
}
