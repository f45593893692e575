/*
 * Lets a loop create child loops and learn when each completes.
 */
package webtool.test.execution;

public interface ExecutionLoopFactory
{
	public abstract boolean canCreateLoop();

	public abstract ExecutionLoop createLoop();

	public abstract void loopComplete() throws InterruptedException;
}
