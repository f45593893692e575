/*
 * Runs as a batch tool over text input: each apply reads the input as a string, runs every
 * configured TextExtraction on it and records each non-null result under that extraction's column
 * name in the TextDataBankToolContext built by createBatchContext. The extraction list and the
 * virtual data source creator are kept in step, with one writable column per extraction. endBatch
 * finishes and closes that context, and the external read and write store the version, the
 * superclass state, the extractions and the creator in that order.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceCreatorProvider;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import webtool.app.WebtoolConstants;
import webtool.data.ExtractedTestValue;
import webtool.data.VirtualDataSourceCreatorImpl;
import webtool.data.WritableColumn;

public class TextDataBankTool extends WebTool implements VirtualDataSourceCreatorProvider
{
	private static final int VERSION = 1;
	public static final String DEFAULT_ICON = "TextDataBank";
	private static final String STR_TOOL_NAME = WebtoolConstants.get("text.data.bank");
	
	private List<TextExtraction> extractions = new ArrayList<TextExtraction>();
	/**
	 * Holds the writable columns built from the extractions; it is created with this tool as its
	 * owner and replaced through setVirtualDataSourceCreator on deserialization.
	 */
	private VirtualDataSourceCreatorImpl virtualDSCreator = new VirtualDataSourceCreatorImpl(this);
	
	private transient String lastTextContent;
	
	public TextDataBankTool()
	{
		super(STR_TOOL_NAME,DEFAULT_ICON); // set the default icon name
	}

	/*
	 *  Returns the configured text extractions.
	 */
	public List<TextExtraction> getExtractions()
	{
		return this.extractions;
	}

	/**
	 * A null list is replaced with an empty one, so later iteration never meets null; the columns
	 * are then rebuilt to match the new list.
	 */
	public void setExtractions(List<TextExtraction> extractions)
	{
		if (extractions == null)
		{
			extractions = new ArrayList<TextExtraction>();
		}
		this.extractions = extractions;
		setupVirtualColumns();
	}

	
	public String getLastTextContent()
	{
		return this.lastTextContent;
	}

	public void setLastTextContent(String c)
	{
		this.lastTextContent  = c;
	}

	public static boolean canAccept(ToolUsable u)
	{
		return getType(u).isText();
	}
	
	public boolean accepts(ToolUsable in)
	{
		return canAccept(in);
	}

	/**
	 * Returns false only when reading the input throws; a null read, or input where no extraction
	 * matches, still counts as success.
	 */
	protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
				throws InterruptedException 
	{
		String content = null;
		try
		{
			// If the read fails, the exception is logged and the apply returns false.
			content = readString(input,batchContext);
		}
		catch(IOException e)
		{
			AppLogger.logException(e);
			return false;
		}
		if (content != null)
		{			
			// The cast holds because createBatchContext builds a TextDataBankToolContext for this
			// tool.
			TextDataBankToolContext dataBankContext =
				(TextDataBankToolContext)batchContext;
			lastTextContent = content;
			Iterator<TextExtraction> it = this.extractions.iterator();
			while(it.hasNext())
			{
				TextExtraction extract = it.next();
				String colName = extract.getColumnName();
				String value = extract.getExtractedValue(content);
				// Extractions that yield null add nothing, so a column can stay without a value
				// for this input.
				if (value != null)
				{
					dataBankContext.addVirtualValue(colName,value);
				}
			}
			return true;
		}
		else
		{
			// Input that is missing still returns true.
			return true;
		}
	}

	public boolean equals( Object obj )
	{
		if ( obj == this ) 
		{
			return true;
		}
		if ( obj instanceof TextDataBankTool )
		{
			TextDataBankTool t = (TextDataBankTool) obj ;
			if (!toolEquals( t ))
			{
				return false;
			}

			if (!(this.extractions.equals(t.extractions)))
			{
				return false;
			}
			
			if (!(Util.equals(this.virtualDSCreator,t.virtualDSCreator)))
			{
				return false;
			}
			
			return true;
		}
		return false;
	}

	public int hasErrorOutput()
	{
		return 16;
	}

	public boolean hasNonErrorOutput()
	{
		return false;
	}

	/**
	 * Uses only the extraction list, which equals also compares, so equal tools get equal hash
	 * codes.
	 */
	public int hashCode()
	{
		return this.extractions.hashCode();
	}		

	public VirtualDataSourceCreator getVirtualDataSourceCreator()
	{
		return this.virtualDSCreator;
	}

	/**
	 * Clears the creator and adds one column per extraction in list order, each named by that
	 * extraction's column name.
	 */
	private void setupVirtualColumns()
	{
		this.virtualDSCreator.removeAllColumns();
		Iterator<TextExtraction> it = this.extractions.iterator();
		while(it.hasNext())
		{
			TextExtraction extract = it.next();
			WritableColumn col = 
				new WritableColumn(extract.getColumnName());
			this.virtualDSCreator.addWritableColumn(col);
		}
	}
	
	public String getExtractionName(String prefix,List<String>tabs)
	{
		return this.virtualDSCreator.createUniqueColumnName(prefix,tabs," ");
	}
	
	/**
	 * If ExtractedTestValue.construct returns null, the failure is logged and neither the list nor
	 * the columns change.
	 */
	public void addNewExtraction(String extract, String input, String columnName)
	{
		ExtractedTestValue etv = 
			ExtractedTestValue.construct(extract,input,null);
		if (etv != null)
		{
			TextExtraction textExt = 
				new TextExtraction(etv);
			textExt.setColumnName(columnName);
			// The column name must be set first, because the default name is built from it.
			textExt.setNameToDefault();
			this.extractions.add(textExt);
			setupVirtualColumns();
		}
		else
		{
			AppLogger.firewall("Unable to create text extraction for value: "+
				extract);
		}			
	}
	
	protected BatchContext createBatchContext(BatchUsable u,
        boolean hasOnlyOne,
        int status,
        Context c,
        Test test,
        BatchContext parent) throws InterruptedException
	{
		return new TextDataBankToolContext(hasOnlyOne,c,test,parent,this);
	}

	public boolean endBatch(BatchContext b, Context c, boolean t)
		throws InterruptedException
	{
		TextDataBankToolContext dbContext = 
			(TextDataBankToolContext)b;
		// The compound assignment calls finish even when t is already false, and endBatches then
		// runs whatever the earlier results were; the batch succeeds only if t, finish and
		// endBatches are all true.
		t &= dbContext.finish();
		if (!dbContext.endBatches(c,t))
		{
			t = false;
		}
		return t;
	}

	private void setVirtualDataSourceCreator(VirtualDataSourceCreatorImpl v)
	{
		this.virtualDSCreator = v;
		this.virtualDSCreator.setParentBranch(this);
	}

	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		byte version = in.readByteVersion();
		// Only version 1 is accepted; any other byte throws before the superclass state is read.
		if (version < 1 || version > 1)
		{
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);

		switch (version)
		{
			case 1:

			// The count written by writeExternal tells how many extractions follow; a count of
			// zero reads none, and each item read is appended to the current list.
			int size = in.readInt("extractionsSize");
			while (size-- > 0)
			{
				this.extractions.add(TextExtraction.readFrom(in));
			}

			VirtualDataSourceCreatorImpl dsCreator = 
				VirtualDataSourceCreatorImpl.readFrom(in,this);
			setVirtualDataSourceCreator(dsCreator);
			
		}
	}

	protected void writeExternal(SerializationOutput out)
		throws IOException
	{
		// The order here must match readExternal: version, superclass state, count, each
		// extraction, then the creator.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		int size = this.extractions.size();
		out.writeInt(size,"extractionsSize");
		Iterator<TextExtraction> it = this.extractions.iterator();
		while(it.hasNext())
		{
			TextExtraction ext = it.next();
			ext.writeOn(out);
		}
		this.virtualDSCreator.writeOn(out);
	}
}
