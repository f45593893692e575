/*
 * Source of input data for tools: a ToolUsable that can open its content as characters or bytes
 * within a batch context, and can report its MIME type, its identifier and a reference naming it.
 */
package webtool.tool;

import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.ToolUsable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import webtool.mime.MIMEType;
import webtool.site.WebItemReference;

public interface DataProvider extends ToolUsable
{
  public Reader getReader( IBatchContext b ) throws IOException;
  public InputStream getInputStream( IBatchContext b ) throws IOException;
  public MIMEType getType();
  public String getIdentifier();
  public Object getSpecific( Class<?> cls );
  public WebItemReference getReference();
}
