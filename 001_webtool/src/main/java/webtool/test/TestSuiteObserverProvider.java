/*
 * Declares adding, listing and removing TestSuiteObserver instances, one at a time or all at once.
 */
package webtool.test;

import java.util.List;

public interface TestSuiteObserverProvider
{
	public abstract void addObserver( TestSuiteObserver anObserver );
	public abstract List<TestSuiteObserver> getObservers();
	public abstract void removeObserver( TestSuiteObserver anObserver );
	public abstract void removeAllObservers();
}
