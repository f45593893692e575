/*
 * Operations the diff tool needs from SOAP support: reading SOAP parameters from serialized input,
 * checking and giving the expected SOAP response, and creating the SOAP differ with its search
 * field names.
 */
package webtool.diff;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;

import java.io.IOException;
import java.util.List;

public interface SoapDiffInterface
{
	public void readSoapParameter(SerializationInput in, DiffTool diffTool, AbstractDiffer[] expected) throws IOException, ClassNotFoundException;
	public boolean checkRPCResponse(DiffTool diffTool);
	public String getExpectedSoapResponse(DiffTool diffTool);
	public XMLDiffer createSoapDiffer(Branch topCategory);
	public List<String> getSoapDifferSearchFieldNames();
}
