/*
 * Contract for one level of the loop tree: set up when not yet set up, run passes while canLoop
 * holds, then tear down, exposing reports through getReportHelper.
 */
package webtool.test.execution;

public interface ExecutionLoop
{
	public abstract boolean isSetup();

	public abstract void setup() throws InterruptedException;

	public abstract boolean canLoop() throws InterruptedException;

	public abstract void loop( ExecutionLoopContext context ) throws InterruptedException;

	public abstract void tearDown() throws InterruptedException;

	public abstract TestReportHelper getReportHelper();
}
