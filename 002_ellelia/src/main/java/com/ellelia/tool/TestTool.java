/*
 * Test fixture Tool that does no work: applying it yields null, it reports no error or non-error
 * output, and it exposes two named output providers, op1 and op2, each with its own ToolManager.
 * Equality goes through toolEquals and the hash uses the tool name.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.util.Branch;

import java.util.Iterator;
import java.util.Vector;

class TestTool extends Tool implements OutputProviderProvider {
	private OutputProvider outputProvider1, outputProvider2;

	/**
	 * Leaves both providers null, so getOutputProviders then yields two null entries until the
	 * setters are used.
	 */
	public TestTool() {

	}

	public TestTool(String name) {
		super( name, "" );
		outputProvider1 = new TestOutputProvider("op1", this);
		outputProvider2 = new TestOutputProvider("op2", this);
	}

	public OutputProvider getOp1( ) {
		return outputProvider1;
	}
	
	public OutputProvider getOp2( ) {
		return outputProvider2;
	}

	public void setOp1( OutputProvider op ) {
		this.outputProvider1 = op;
	}
	
	public void setOp2( OutputProvider op ) {
		this.outputProvider2 = op;
	}

	protected Object applyTool( ToolUsable input, BatchContext batchContext,
			Context context ) throws InterruptedException {
		return null;
	}


	public boolean equals(Object obj) {
		return toolEquals( obj );
	}

	public int hasErrorOutput( ) {
		return 0;
	}

	public boolean hasNonErrorOutput( ) {
		return false;
	}

	public int hashCode( ) {
		return getName( ).hashCode( );
	}

	public Iterator<OutputProvider> getOutputProviders()
	{
		// Order is fixed: op1 first, then op2.
		Vector<OutputProvider> ops = new Vector<OutputProvider>();
		ops.add( outputProvider1 );
		ops.add( outputProvider2 );
		
		return ops.iterator();
	}

	@Override
	public boolean endBatch(BatchContext b, Context context, boolean toolResult)
			throws InterruptedException
	{
		// Batch ending falls back to the shared default in ToolUtil.
		return ToolUtil.defaultEndBatch( b, context, toolResult );
	}
	
	static class TestOutputProvider extends OutputProviderImpl implements NamedOutputProvider
	{

		private ToolManager toolManager;
		private String name;

		TestOutputProvider(String name, Branch parentBranch)
		{
			super(parentBranch);
			this.name = name;
			// Each provider gets a fresh ToolManager that is not shared with the other provider.
			toolManager = new ToolManager();
		}
		@Override
		protected ToolManager getToolManager()
		{
			return toolManager;
		}
		@Override
		public String getOutputProviderName()
		{
			return name;
		}
		
	}

	/**
	 * Same body as TestOutputProvider but a distinct class, so a class or instanceof check
	 * separates the two.
	 */
	static class DifferentTestOutputProvider extends OutputProviderImpl implements NamedOutputProvider
	{

		private ToolManager toolManager;
		private String name;

		DifferentTestOutputProvider(String name, Branch parentBranch)
		{
			super(parentBranch);
			this.name = name;
			toolManager = new ToolManager();
		}
		@Override
		protected ToolManager getToolManager()
		{
			return toolManager;
		}
		
		@Override
		public String getOutputProviderName()
		{
			return name;
		}
		
	}


}
