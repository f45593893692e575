/*
 * Condition WaitAction polls each second; true ends the wait.
 */
package webtool.loadtest.app.test.wait;

public interface WaitActionRunnable
{
	public boolean done() throws Exception;
}
