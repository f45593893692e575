/*
 * Callback for runners pausing at a breakpoint and for all being released.
 */
package webtool.test.debug;

public interface BreakpointObserver
{
    public void breakpointHit(BreakpointRunner runner);

    public void breakpointsReleased();
}
