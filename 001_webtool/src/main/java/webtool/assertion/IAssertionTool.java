/*
 * Reports whether a tool works on XML or JSON content.
 */
package webtool.assertion;

public interface IAssertionTool {
 public AssertionToolType getToolType();
 public enum AssertionToolType {
   XML,JSON
 }
 
}
