package webtool.tool;

import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;

/**
 * A <code>ResourceCreationListener</code> is notified of resources that are created
 * through application of a <code>Tool</code>. The resources that this listener
 * will be notified of depend on the <code>Tool</code> implementation. Each
 * tool should provide documentation of the resources it provides to these listeners.
 **/
public interface ResourceCreationListener {
	/**
	 * Notifies the listener that a resource has been created through tool usage.
	 *
	 * @param resource - the created resource
	 * @param tool - the <code>Tool</code> that created the resource
	 * @return <code>true</code> if the resource has been processed successfully
	 **/
	boolean processResource(ToolUsable resource, Tool tool) throws InterruptedException;
}
