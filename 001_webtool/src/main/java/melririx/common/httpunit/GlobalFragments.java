/*
 * Abstract fragment with initialize, per-response and finish hooks for subclasses.
 */
package melririx.common.httpunit;

abstract public class GlobalFragments extends Fragments {

    protected GlobalFragments() {
    }
    
    abstract public void initialize();

    abstract public void executeAtEachResponse();

    abstract public void finish();
}
