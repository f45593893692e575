/*
 * Walks a test tree depth first from a root, expanding enabled suites and handing every other
 * test, disabled suites included, to each scanner that accepts it. Listeners get setup before the
 * walk, enterSuite for each expanded suite, begin and end around each scanned test, and tearDown
 * in a finally block even if the walk is interrupted. The result is true when any scanner returned
 * true.
 */
package webtool.test;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TestSuiteScanner implements ITestScanner {
    private List<ITestScanner>          _scanners;
    private List<ITestScannerListener>  _listeners;

    public TestSuiteScanner( List<ITestScanner> scanners ) {
        this( scanners, Collections.<ITestScannerListener>emptyList() );
    }
    
    public TestSuiteScanner( List<ITestScanner> scanners, List<ITestScannerListener> listeners ) {
        _scanners = scanners;
        _listeners = listeners;
    }

    public boolean scan( Test root ) throws InterruptedException {
        if ( root == null ) {
			return false;
		}

        boolean result = false;

        try {
            for(ITestScannerListener listener : _listeners ) {
                listener.setup();
            }

            // Children are inserted at the front, giving pre-order in child order: a root holding
            // suite A (a1, a2) and test B visits A, a1, a2, B.
            List<Test> stack = new LinkedList<Test>();
            stack.add( root );

            while (!stack.isEmpty()) {
                Test test = (Test) stack.remove( 0 );

                if ( accepts( test ) ) {
                    for(ITestScannerListener listener : _listeners ) {
                        listener.enterSuite( (TestSuite) test );
                    }
                    stack.addAll( 0, ((TestSuite) test).getAllTests() );
                } else {
                    // The or-assignment keeps scanning after a true result, so every test is still
                    // visited.
                    result |= doScan( test );
                }
            }
        } finally {
            for(ITestScannerListener listener : _listeners ) {
                listener.tearDown();
            }
        }

        return result;
    }

    private boolean doScan( Test test) throws InterruptedException {
        boolean result = false;

        try {
            for(ITestScannerListener listener : _listeners ) {
                listener.begin( test );
            }

            for(ITestScanner scanner : _scanners ) {
                // Thread.interrupted clears the flag; the check runs before each scanner, and end
                // is still sent through the finally block.
                if ( Thread.interrupted() ) throw new InterruptedException();
                if ( scanner.accepts( test ) ) {
                    result |= scanner.scan( test );
                }
            }
        } finally {
            for (ITestScannerListener listener : _listeners) {
                // Listeners receive the result gathered so far, which is false if the scan was
                // interrupted before any scanner returned true.
                listener.end( test, result );
            }
        }

        return result;
    }

    public boolean accepts( Test test ) {
        if ( test instanceof TestSuite && test.isEnabled() ) {
            return true;
        }
        return false;
    }
}
