/*
 * Describes one request in a session: its URL and optional body are built from a data row of the
 * named source, and RawMonkeySession treats a null body as no body.
 */
package webtool.monkey;

import com.ellelia.data.DataRow;
import com.ellelia.data.DataSourceException;

import java.net.URL;

public interface RequestData {
	
	public URL getURL(DataRow row) throws DataSourceException;
		
	public byte[] getPost(DataRow row) throws DataSourceException;
 	
	public String getDataSourceName();
	
	public void setUrlParamData(UrlParameterizationData urlParamData);

}
