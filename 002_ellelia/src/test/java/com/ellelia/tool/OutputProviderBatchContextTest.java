package com.ellelia.tool;

import static org.junit.Assert.assertEquals;

import com.ellelia.api.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class OutputProviderBatchContextTest
{
    private static final List<BatchContext> ended = new ArrayList<BatchContext>();

    static class EndRecordingTool extends TestTool
    {
        EndRecordingTool(String name) { super(name); }

        @Override
        public boolean endBatch(BatchContext b, Context context, boolean toolResult)
        {
            return ended.add(b);
        }
    }

    @Test
    public void endBatchesEndsEachContextOfEqualOutputs() throws Exception
    {
        TestTool owner = new TestTool("owner");
        OutputProviderImpl op = (OutputProviderImpl) owner.getOp1();
        op.addOutputByForce(new EndRecordingTool("output"));
        op.addOutputByForce(new EndRecordingTool("output"));
        OutputProviderBatchContext bc = new OutputProviderBatchContext(false, null, null, null, owner);
        bc.beginBatches(null, 0, op, null, null);
        List<BatchContext> begun = new ArrayList<BatchContext>();
        for (Iterator<BatchContext> it = bc.iterator(); it.hasNext();)
            begun.add(it.next());

        bc.endBatches(null, true);
        assertEquals(begun, ended);
    }
}
