/*
 * Supplies a RelativeLocation for a Branch, given a batch context.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;

public interface ITestValueRelativeLocationCreator {
	RelativeLocation createRelativeLocation(IBatchContext bc, Branch source);
}
