/*
 * The abstract base for the editor panels of XML tree nodes. It keeps the
 * ToolControlDataSourceUser that supplies data-source access and column names. Subclasses
 * implement applying edits to their node, enabling, and refreshing column names.
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;
import com.ellelia.util.AppLogger;

import java.util.List;

public abstract class XMLNodeControl extends GradientPanel implements Applyable
{
	private static final String NL_NULL_TOOL_CONTROL_DATA_SOURCE_USER = "Null ToolControlDataSourceUser!";
	
	protected ToolControlDataSourceUser toolControl = null;

	public XMLNodeControl(ToolControlDataSourceUser toolControl)
	{
		// The panel is made non-opaque so that whatever lies behind it is not covered by a
		// background fill.
		setOpaque(false);
		this.toolControl = toolControl;
	}

	public abstract void apply();

	public abstract XMLNode getXMLNode();

	public abstract void setEnabled( boolean enabled );

	public abstract void updateColumnNames( ToolControlDataSourceUser user );
	
	/**
	 * A null tool control is logged as a firewall condition and treated as "no data source", not
	 * as an error.
	 */
	public boolean isDataSourceAvailable()
	{
		if (toolControl == null)
		{
			AppLogger.firewall(NL_NULL_TOOL_CONTROL_DATA_SOURCE_USER);
			return false;
		}
		else if (toolControl.getDataSource() != null) return true;
		return false;
	}
	
	public ToolControlDataSourceUser getToolControl() { return toolControl; }
	
	
	/*!
	* \note This method can be overridden if
	* there is real nodes data source.
	*/ 
	protected List<String> getColumnNames(){
		// This assumes toolControl is non-null. Unlike isDataSourceAvailable, it has no null
		// guard.
		return toolControl.getColumnNames();
	}
}
