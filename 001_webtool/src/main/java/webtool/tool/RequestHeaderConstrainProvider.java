package webtool.tool;

import com.ellelia.util.Branch;

/**
 * Holds whether a SOAP client constrains its request to the service description, and whether
 * it constrains the request headers too.
 */
public interface RequestHeaderConstrainProvider extends Branch {

	public boolean getConstrainRequest();

	public void setConstrainRequest(boolean constrain);

	public boolean getConstrainHeaders();

	public void setConstrainHeaders(boolean constrainHeaders);
}
