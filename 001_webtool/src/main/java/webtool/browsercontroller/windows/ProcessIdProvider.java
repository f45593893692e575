/*
 * Supplies the watched process id and whether it is still valid.
 */
package webtool.browsercontroller.windows;

public interface ProcessIdProvider {
   public boolean hasValidProcessId();
   public int getProcessId();
}
