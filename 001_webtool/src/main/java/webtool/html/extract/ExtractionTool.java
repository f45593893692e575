/*
 * Turns HTML pages into extracted values by reusing the inherited XPath-to-data-source machinery,
 * with every selected XPath expected to be an Extraction and every extracted value checked against
 * it. beginBatch expects the parent's batch setup to give an ExtractionContext, and hands it the
 * context's error output when it has none. doApply takes the context's error count before the
 * parent processes an item, and then lets the context decide success. Writable columns exist only
 * for extractions whose extract flag is set, so getWritableColumn maps list positions to column
 * positions by skipping the others.
 */
package webtool.html.extract;

import com.ellelia.api.Context;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.app.WebtoolConstants;
import webtool.data.WritableColumn;
import webtool.errview.ErrorOutputManager;
import webtool.mime.MIMEType;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.SelectedXPath;
import webtool.xml.XMLtoDataSource;

public class ExtractionTool extends XMLtoDataSource
{
	/**
	 * From version 1 to version 1.
	 */
	private final static int VERSION = 1;
	private final static String STR_REPORT_CATEGORY = WebtoolConstants.get( "report.category.expected.content" ); 
	private final static String STR_TEST_EXTRACTED_HTML = WebtoolConstants.get( "test.extracted.html" );
	public final static String DEFAULT_ICON = "DefaultTool";
	
	public ExtractionTool()
	{
		super( STR_TEST_EXTRACTED_HTML, DEFAULT_ICON );
	}
	
	public boolean accepts( MIMEType type )
	{
		// Only content whose MIME type reports HTML is given to this tool.
		return type.isHTML();
	}
	
	protected BatchContext createBatchContext( BatchUsable batch, boolean setupIsRecursive, int setupId,
												Context context, Test setupTest, BatchContext setupParent ) throws InterruptedException
	{
		return new ExtractionContext( setupIsRecursive, context, setupTest, setupParent, this );
	}
	
	public BatchContext beginBatch( BatchUsable     batch,
									boolean         setupIsRecursive,
									int             setupId,
									Context         context,
									Test            setupTest,
									BatchContext    setupParent )
		throws InterruptedException
	{
		ExtractionContext bc = ( ExtractionContext )super.beginBatch( batch, setupIsRecursive, setupId, context,
																		setupTest, setupParent );
		// The batch context's own output wins; the shared output is borrowed only when the context
		// is an ErrorOutputManager and none was set.
		if ( bc.getOutput() == null && context instanceof ErrorOutputManager )
		{
			bc.setOutput( ( ( ErrorOutputManager )context ).getOutput() );
		}
		return bc;
	}
	
	public boolean doApply( ToolUsable input, BatchContext batchContext, Context context ) throws InterruptedException
	{
		ExtractionContext ec = ( ExtractionContext )batchContext;
		// The count is read before the parent's work and passed to isSuccess together with the
		// parent's result.
		int ct = ec.getErrors();
		
		boolean success = super.doApply( input, batchContext, context );
		
		return ec.isSuccess( null, null, success, false, ct );
	}
	
	public boolean endBatch( BatchContext b, Context context, boolean success )
		throws InterruptedException
	{
		return super.endBatch( b, context, success );
	}
	
	/**
	 * Extracts the node value and validates it through the extraction context.
	 */
	protected String extractNodeValue( int targetDepth, Node node, ErrorOutputBatchContext bc )
	{
		// The cast requires bc to be an ExtractionContext; each value the parent extracts is
		// validated against its node before being returned.
		String value = super.extractNodeValue( targetDepth, node, bc );
		
		( ( ExtractionContext )bc ).validateValue( value, node );
	
		return value;
	}
	
	protected String extractNodeValue( NodeList list, ErrorOutputBatchContext bc )
	{
		// Only the first node of the list is used, at depth 0; for an empty list, DOM item(0)
		// gives null, and that null is passed on.
		return extractNodeValue( 0, list.item( 0 ), bc );
	}
	
	public void setExtractions( List<Extraction> newExtractions )
	{
		// Both the XPath list and the writable columns are emptied, so that re-adding rebuilds
		// them in step.
		selectedXPaths.clear();
        
		// remove all writable columns
		for ( int i = virtualDSCreatorImpl.getWritableColumnSize() - 1; i >= 0; i-- )
		{
			virtualDSCreatorImpl.removeWritableColumn( i );
		}
        
		// add back original (possible new)
		for ( Extraction extraction : newExtractions )
		{
			addExtraction( extraction );
		}
	}
	
	public List<Extraction> getExtractions()
	{
		List<Extraction> ret = new ArrayList<Extraction>();
        
		for ( SelectedXPath xpath : selectedXPaths )
		{
			// Entries that are not Extraction objects are logged and left out of the result.
			if ( xpath instanceof Extraction )
			{
				ret.add( ( Extraction )xpath );
			}
			else
			{
				AppLogger.firewall( "Expected Extraction but got: " + xpath.getClass().getName() );
			}
		}
        
		return ret;
	}
	
	protected void readExternal( SerializationInput in )
		throws IOException, ClassNotFoundException
	{
		byte version = in.readByteVersion();
		// Only version 1 is accepted; the version byte comes before the parent's data, matching
		// the order in writeExternal.
		if ( version < 1 || version > 1 )
		{
			throw new UnsupportedVersion( version );
		}
		super.readExternal( in );
		
		switch ( version )
		{
			case 1:
				break;
			default:
				throw new UnsupportedVersion( version );
		}
	}
	
	protected void writeExternal( SerializationOutput out )
		throws IOException
	{
		out.writeByteVersion( VERSION );
		super.writeExternal( out );
	}
	
	public boolean equals( Object obj )
	{
		if ( obj == this )
		{
			return true;
		}
		// An exact class match is required, so a subclass instance is never equal to this one.
		if ( obj == null || obj.getClass() != getClass() )
		{
			return false;
		}
		return super.equals( obj );
	}

	public String getReportType()
	{
		return STR_REPORT_CATEGORY;
	}
	
	public boolean isSuccessIndicator()
	{
		return true;
	}

	public void addDataSources( TopBatchContext aContext )
	{
		super.addDataSources( aContext );

		// The named data source is added only when it exists and at least one extraction uses one
		// of its columns.
		String dsName = getDataSourceName();
		if ( dsName != null )
		{
			DataSource source = DataSourceUtil.getDataSource( this, dsName );
			if ( source != null )
			{
				List<String> columns = source.getColumnNames();
				if ( isUsingDataSource( new TreeSet<String>( columns ) ) )
				{
					aContext.addDataSource( source );
				}
			}
		}
	}

	protected boolean isUsingDataSource( Set<String> columns )
	{
		if ( selectedXPaths != null )
		{
			for (Extraction extraction : getExtractions())
			{
				if ( extraction.isUsingDataSource( columns ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	public void addReferencedColumnNames( Set<String> columnNames )
	{
		if ( selectedXPaths != null )
		{
			for (Extraction extraction : getExtractions())
			{
				// Only parameterized expected values contribute a column name; the set removes
				// duplicates.
				if ( extraction.getExpectedValue().isParameterized() )
				{
					String name = extraction.getExpectedValue().getColumnName();
					columnNames.add( name );
				}
			}
		}
	}
	
	public void acceptVisitor( DataSourceUserVisitor visitor )
	{
		visitor.visit( this );
	}
    
	public WebItemReference getReference( BatchContext bc )
	{
		return ( ( ExtractionContext )bc ).getReference();
	}

	public boolean addSelectedExtract( SelectedXPath selected )
	{
		// Anything other than an Extraction is refused with false and is not added.
		if ( selected instanceof Extraction )
		{
			return selectedXPaths.add( selected );
		}
		else
		{
			return false;
		}
	}
	
	protected void addWritableColumn( SelectedXPath selected, String selectedName )
	{
		// Only extractions with the extract flag get a column, which is why column positions lag
		// behind list positions.
		if ( ( ( Extraction )selected ).getExtract() )
		{
			super.addWritableColumn( selected, selectedName );
		}
	}

	public void addExtraction( Extraction extraction )
	{
		addSelectedExtract( extraction, extraction.getWritableColumn() );
	}

	public WritableColumn getWritableColumn( int origIndex )
	{
		// Example: for extractions [A extract, B no extract, C extract] and origIndex 2, index
		// starts at 2, B lowers it to 1, and column 1 (C's) is returned.
		Extraction extraction = ( Extraction )selectedXPaths.get( origIndex );
		
		if ( extraction.getExtract() )
		{
			int index = origIndex;
			// Each non-extracting entry up to and including origIndex lowers the column index by
			// one.
			for ( int i = 0; i <= origIndex; i++ )
			{
				extraction = ( Extraction )selectedXPaths.get( i );
				if ( !extraction.getExtract() )
				{
					index--;
				}
			}
			
			if ( index >= 0 )
			{
				return virtualDSCreatorImpl.getWritableColumn( index );
			}
		}
		
		// A non-extracting entry, or an index below zero, yields a fresh empty column that is not
		// stored anywhere.
		return new WritableColumn();
	}

	protected boolean shouldSkip( SelectedXPath xPath )
	{
		Extraction extraction = ( Extraction )xPath;
		// An extraction that neither validates nor extracts has nothing to do and is skipped.
		return ( !extraction.getValidate() && !extraction.getExtract() );
	}

}
