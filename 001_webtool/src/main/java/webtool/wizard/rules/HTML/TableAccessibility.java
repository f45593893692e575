package webtool.wizard.rules.HTML;

import com.ellelia.api.Context;
import com.ellelia.api.RuleContext;
import com.ellelia.api.html.Element;
import com.ellelia.api.html.Node;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/**
 * Util methods for the implementation of table accessibility rules.
 */

public final class TableAccessibility {
	
	// Strings for the values of STR_VALUE and STR_VALUES constants.
	private static final String STR_VALUE = WebtoolConstants.get("value3");
	/**
	 * STR_VALUE or STR_VALUES is chosen in checkThatHeadersMatchesID by how many headers were
	 * unmatched.
	 */
	private static final String STR_VALUES = WebtoolConstants.get("values");
	
	//the highest <table> node that we are in
	private static Node tableTop = null;
	
	private static final String NL_COLSPAN = "colspan";
	private static final String NL_HEADERS = "headers";
	
	private static final String NL_TH = "TH";
	private static final String NL_TD = "TD";
	private static final String NL_ID = "ID";
		
	/**
	 * <tt>previousRowSpan</tt> is used only to keep track of the rowspan in the row above.
	 * The value is not used if <tt>rowSpanCount</tt> is less than 2.
	 * If <tt>rowSpanCount</tt> contains 2 or more row counts then <tt>previousRowSpan</tt>
	 * will contain the rowspan count from the row above the row which has its rowspan stored in 
	 * <tt>currentRowSpan</tt>.
	 */
	private static Double  previousRowSpan, currentRowSpan;
	
	/** 
	 * <tt>rowSpanCount</tt> is used to ensure that we compare rowspans only for tables
	 * that contain 2 or more rows. See <tt>previousRowSpan</tt> and <tt>currentRowSpan</tt>
	 */
	private static int rowSpanCount = 0;
	
	//set by the table structure checks and read through idAndHeaderAttributesNeeded()
	private static boolean idAndHeaderAttributesNeeded = false;
	
	/** <tt>currentCellCount</tt> is used to count the current number of cells for the row being
	 *  processed. See also the use of <tt>previousCellCount</tt> described below.  
	 */
	private static int currentCellCount = 0;
	
	/** <tt>previousCellCount</tt> is used in tandem with <tt>currentCellCount</tt>. 
	 *  When a row is counted the 
	 *  value contained in <tt>currentCellCount</tt> is used to set the value for 
	 *  previousCellCount providing a way to store the current cell count value of 
	 *  the row being processed 
	 * 
	 *  <tt>previousCellCount</tt> is used as a comparison value with <tt>currentCellCount</tt>. The
	 *  use of both variables ensures that the header and id attributes are necessary
	 *  for row cells that start differently (the number of cells can vary in successive rows
	 *  due to the colspan construct). <tt>previousCellCount</tt> is not used if <tt>rowCount</tt>
	 *  is less than 2 (meaning that there is no previous row).
	 */ 
	private static int previousCellCount = 0;
	
	/**
	 *  <tt>rowCount</tt> is used to maintain the current number of rows processed within
	 *  the table from top to bottom. The number is used to keep track of the current row
	 *  for cell count processing done by <tt>currentCellCount</tt> and <tt>previousCellCount</tt>
	 *  and also to keep track of the row currently processed for the <tt>colspan</tt> cell count
	 *  within <tt>currentCellCount</tt>. So, for example, if <tt>rowCount</tt> has a 1 value actually
	 *  indicates the first row of the table is currently being processed. 
	 */ 
	private static int rowCount = 0;
	
	/**
	 * This variable stores all header attribute names from 1 table as they move 
	 * down the table to bottom
	 */
	private static Vector headersAttributesFromTHorTD = new Vector();
	
	/**
	 * This stores all ID names from 1 table as they move down the table 
	 * to bottom
	 */
	private static Vector idAttributesFromCells = new Vector();
	
	/** 
	 * This variable serves two functions. Firstly this variable is used to
	 * a store the colspan values of the row from left to right of the very first row of
	 * a <tt>TABLE</tt> while the very first row is being processed (top row in table). Then, 
	 * this this value is used to compare the colspan cell count value in successive rows. This
	 * variable is used when <tt>rowCount</tt> is not 1 (meaning processing
	 * is not on the very first row of the table)     
	 */
	private static Vector colspanValueOfTopRow = new Vector();
	
	/**
	 * Begin processing at the node named table. Reset all data processed
	 * by this class for table related checkpoints. Besides setting the 
	 * node to process next, clean up from being in the last
	 * table and get ready to process a new table in the document.
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean startNewTableCheck(Node node, Context context)
	{	
		// All state in this class is static, so only one table is tracked at a time, and this must
		// run before the other checks for each table. tableTop is later compared by reference.
		tableTop = node;//the TABLE node to compare with others
		idAndHeaderAttributesNeeded = false;
		
		// A zero rowspan stands for "no rowspan attribute", the same value that setCurrentRowspan
		// stores.
		currentRowSpan = new Double(0);
		previousRowSpan = new Double(0);
		rowSpanCount = 0;
		
		//cell count variable initialization
		currentCellCount = 0;
		previousCellCount = 0;
		
		rowCount = 0;
		
		//reset Vectors
		idAttributesFromCells = new Vector();
		headersAttributesFromTHorTD = new Vector();
		colspanValueOfTopRow = new Vector();
		
		return true;
	}// startNewTableCheck()
	
	/**
	 * Checks if the cell given is a member of the current table
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt> if node is member, <tt>false</tt> if not.
	 */
	public static boolean isCellOfRootTable(Node node, Context context)
	{
		HTMLNode currentNode = (HTMLNode) node;
		
		//go up until table node reached (153 is the TABLE id)
		while( currentNode != null && currentNode.getID() != 153 )
		{
			currentNode = currentNode.getParent();
		}
		
		//if this cell is in the same table as the ancestor table of the 1st cell
		if( currentNode == tableTop )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Begin comparing rowspans. Resets the previous rowspan back to 0.
	 * Rowspans are the number of rows that a cell is allowed to take. This rule
	 * checks if a cell in a row below has a different rowspan that the cell above
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean startRowSpanCheck(Node node, Context context)
	{
		// currentRowSpan is kept as it is, but resetting the count keeps checkRowspan from
		// comparing until two new values have been stored.
		previousRowSpan = new Double(0);
		rowSpanCount = 0;//start with no rows processed
		
		return true;
	}
	
	/**
	 * This is called by an action to store a rowspan value and move the old
	 * value back one in stored variables <tt>previousRowSpan</tt> and 
	 * <tt>currentRowSpan</tt>
	 * 
	 * @param rowspan the rowspan value, or <tt>null</tt> if none.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean setCurrentRowspan(Double rowspan, Context context)
	{
		//at least one row must be processed before comparison done
		rowSpanCount++;//count the row
		
		//move old row row span value back one before storing the new one
		previousRowSpan = currentRowSpan;
		
		// A missing rowspan is stored as 0, so a row without the attribute differs from one with
		// rowspan="1". Previous 0 against current 1.0 sets the flag.
		if(rowspan == null)//no rowspan attribute found
		{
			currentRowSpan = new Double(0);
		}
		else
		{
			currentRowSpan = rowspan;
		}
		
		return true;
	}
	
	/**
	 * This compares rowspans. If any 2 rows a different rowspan value 
	 * an idAndHeader attribute is needed. 
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean checkRowspan(Node node, Context context)
	{
		// Fewer than two stored values means there is nothing to compare.
		if( rowSpanCount >= 2 )
		{
			//if rowspans not the same
			if( Double.compare(currentRowSpan.doubleValue(), previousRowSpan.doubleValue()) != 0 )
			{
				idAndHeaderAttributesNeeded = true;//this will be read later by another rule
			}
		}	
		return true;
	}
	
	/**
	 * This checks the colspan of the current cell.
	 * For each row the colspan of a cell is compared
	 * to the colspan of the cell at the same position in the very first row processed.   
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean checkColSpan(Node node, Context context)
	{	
		if( node instanceof BeginAnchor )//ensure node type
		{
			BeginAnchor currentNode = (BeginAnchor) node;
			
			//for the colspan values 
			Integer colSpanValue = new Integer(1);//assumes 1 by default
			// A cell without colspan counts as 1. An unparsable value, including one with
			// surrounding spaces, is reported and still counted as 1.
			String colSpanStringValue = currentNode.getAttribute(NL_COLSPAN);
			
			try
			{
				if(colSpanStringValue != null)
				{
					colSpanValue = Integer.valueOf(colSpanStringValue);
				}
			}
			catch (NumberFormatException ne)
			{
				((RuleContext) context).report(WebtoolConstants.get("illegal.colspan.value", 
				                         colSpanStringValue));
			}
			
			// While rowCount is 1, colspans are stored in cell order and become the reference for
			// every later row.
			if( rowCount == 1 )//processing the first row 
			{
				colspanValueOfTopRow.add(colSpanValue);//store the top row
			}
			else//rowCount != 1
			{
				//make sure that we have enough values to compare
				//example: first values contained 1 1 2 and so on, the row being processed contains
				//   3 values. 
				if( currentCellCount < colspanValueOfTopRow.size() )
				{
					//get the integer at the current index
					Integer i = (Integer)colspanValueOfTopRow.elementAt(currentCellCount);
					
					//if no comparison needed yet but new colspan value does not match the one
					//  of the very first row, we need idAndHeader attributes
					idAndHeaderAttributesNeeded =
						           !(i.equals(colSpanValue)) || idAndHeaderAttributesNeeded;
				}
				else// no previous value in the Vector
				{
					idAndHeaderAttributesNeeded = true;
				}
			}//end else
		}//end if
		
		return true;	
	}
	
	/**
	 * Is this table a good table or bad table?
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt> if the table does need idAndHeader attributes.
	 * <tt>false</tt> if the table does not need idAndHeader attributes.
	 * 
	 */
	public static boolean idAndHeaderAttributesNeeded(Node node, Context context)
	{
		return idAndHeaderAttributesNeeded;
	}
	
	/**
	 * This method is used in an action to count a cell
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean incrementCellCount(Node node, Context context)
	{	
		currentCellCount++;
		
		return true;
	}
	
	/**
	 * This sets the cell count to 0. If this is not done record
	 * of the old cell is kept
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean startCellCount(Node node, Context context)
	{
		currentCellCount = 0;
		
		return true;
	}
	
	/**
	 * This compares the cell count on a row to the row above. We first
	 * make sure that there are at least 2 rows (a comparison is possible).
	 * If the cell count of the ending row does not match the cell count of the
	 * row above we return a value indicating that IDs and headers are needed
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	//checks the cell count on the ending row
	public static boolean checkCellCount(Node node, Context context)
	{	
		// previousCellCount is copied in incrementRowCount, so the comparison is only meaningful
		// when that ran for the row above and startCellCount has not yet cleared this row.
		if( rowCount >= 2 )//rows available for comparison
		{
			//if number of current cells does not match ending previous cell count
			if( currentCellCount != previousCellCount )
			{
				idAndHeaderAttributesNeeded = true;//table needs ids and headers, set to true
			}
		}
		
		return true;
	}
	
	/**
	 * The row count is initialized to 0
	 * 
	 * @param node the starting node.
	 * @param context the current contex.
	 * @return <tt>true</tt>.
	 */
	public static boolean startRowCount(Node node, Context context)
	{
		rowCount = 0;
		
		return true;
	}
	
	/**
	 * Increment the row count and store the cell count of the row we just read
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean incrementRowCount(Node node, Context context)
	{	
		rowCount++;
		
		//Prepare variables to check for row cell count at end row
		previousCellCount = currentCellCount;
		
		return true;
	}
	
	/**
	 * Check the usage of TH attribute. If table headers or TH are used and 
	 * there is more than 1 row of cells AND more than 1 column of cells
	 * this method will set true the signal that a table needs IDs and headers
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean checkForBadTH(Node node, Context context)
	{
		Element element = (Element) node;//cast the Node to an Element
		
		//compare to TH with no case sensitive
		if( element.getName().equalsIgnoreCase(NL_TH) )
		{	
			//multiple rows and multiple columns with TH tags?
			if(rowCount > 1 && currentCellCount > 1)
			{
				idAndHeaderAttributesNeeded = true;//headers and IDs needed, set to true
			}
		}
		
		return true;
	}
	
	/**
	 * This rule checks if a TH or TD tag
	 * contains a HEADERS attribute or an ID attribute. 
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean checkForHeadersAttribute(Node node, Context context)
	{
		Element element = (Element) node;//cast the Node as an Element type
		
		String elementName = element.getName().toUpperCase();//the type name of the Element
		String headers = element.getAttribute(NL_HEADERS);//the value of the header attribute for the Element
		
		//If the element is a TD, or is in a table
		//with multiple rows and columns of cells, and it is missing the HEADERS attribute
		if( (elementName.trim().equalsIgnoreCase(NL_TD) ||
		     (currentCellCount > 1 && rowCount > 1)) &&
		    (headers == null || headers.trim().equals(""))
		   )
		{
			String id = element.getAttribute(NL_ID);
		
			//if there is no ID attribute as well
			if(id == null || id.trim().equals(""))
			{
				//report as a banner
				((RuleContext) context).report(
				   WebtoolConstants.get("section.508.1194.22.warning.non.empty.header", 
				                        elementName.trim()));
			}
		}// if
		 
		return true;
	}
	
	/**
	 * This rule collects and stores all IDs and headers attribute 
	 * values seen moving down from top to bottom of the table 
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	//collect IDs and headers
	public static boolean collectNamesFromHeadersAndID(Node node, Context context)
	{
		Element element = (Element) node;//cast the Node to an Element
		String name = element.getName();//elementName is type name of Element
		
		if(name.equalsIgnoreCase(NL_TH) || name.equalsIgnoreCase(NL_TD))
		{
			String id = element.getAttribute(NL_ID);
			
			// IDs are gathered only from TH and TD, while HEADERS values are gathered from any
			// element passed in. IDs are stored without trimming.
			if(id != null)
			{
				idAttributesFromCells.add(id);
			}
		}//if
		
		String headers = element.getAttribute(NL_HEADERS);
		
		if(headers != null)//headers attribute contains 1 or more values
		{
			// The value is split on whitespace, so "h1 h2" adds two entries.
			Vector strings = splitStrings (headers);
			Iterator iter = strings.iterator();
			
			while( iter.hasNext() )
			{
				String nextString = (String)iter.next();
				headersAttributesFromTHorTD.add(nextString);
			}
		}
		
		return true;
	}//collect headers and ID
	
	/**
	 * This compares an ID atribute to all headers attribute
	 * until the point of processing. If no HEADERS attribute matches
	 * the ID attribute given an error is reported
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	public static boolean checkThatIDMatchesHeaders(Node node, Context context)
	{
		Element element = (Element)node;//cast the Node to an Element type
		String elementName = element.getName().toUpperCase();//elementName is the type name of the Element
		String id = element.getAttribute(NL_ID);//the value of the ID attribute for the Element
		
		if(id != null && !id.trim().equals(""))//if ID is not null
		{
			//if ID attribute value does not match any of the HEADER
			//attribute values until the point of processing
			if( ! headersAttributesFromTHorTD.contains(id) ) 
			{
				((RuleContext) context).report(
				    WebtoolConstants.get("section.508.1194.22.warning.id", 
				                         elementName));
				                         
			}//if id not in headers
			
		}//if id not null 
		
		return true;
	}
	
	/**
	 * This checks if a HEADER attribute exists as
	 * an ID attribute when processing moves from top to bottom 
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return <tt>true</tt>.
	 */
	//for HEADERS values, check that there were enough ID attributes
	public static boolean checkThatHeadersMatchesID(Node node, Context context)
	{
		Element element = (Element)node;//cast the Node to an Element
		String elementName = element.getName().toUpperCase();//elementName is type name of Element
		
		String headers = element.getAttribute(NL_HEADERS);//the value of the header attribute for the Element
		
		if(headers != null && !headers.trim().equals(""))//HEADERS contains values
		{
			Vector strings = splitStrings (headers);//split the strings into vector
			Iterator iter = strings.iterator();//iterator for processing
			
			Vector headersNotFound = new Vector();
			
			while( iter.hasNext() )//for all HEADER values
			{
				String nextString = (String)iter.next();//type cast to string
				
				//if no ID value seen so far matches this HEADER value, record it
				if( ! idAttributesFromCells.contains(nextString) )
				{
					headersNotFound.add( nextString.trim() );
				}//if
			}//while
			
			if(headersNotFound.size() != 0)
			{
				StringBuffer list = new StringBuffer();
				iter = headersNotFound.iterator();
				int count = 0;
				
				while( iter.hasNext() )
				{
					// Unmatched values are joined with ", ", for example "h3, h4" with STR_VALUES.
					if(count != 0)
					{
						list.append(", ");	
					}//if
					
					list.append(iter.next().toString());
					
					++count;
				}//while
				
				String values = null;
				if(headersNotFound.size() == 1)
				{
					values = STR_VALUE;
				}
				else
				{
					values = STR_VALUES;
				}
				
				((RuleContext) context).report(
					WebtoolConstants.get("section.508.1194.22.warning.the.headers", 
					values, list.toString(), elementName));
			}//if no size
			
		}//if headers contains values
		
		return true;
	}
	
	/**
	 * Returns an iterator over the body of the given table element
	 * 
	 * @param node the starting node.
	 * @param context the current context.
	 * @return an iterator over the element body.
	 */
	public static Iterator getTableElementBody(Node node, Context context)
	{
		// The node must be a BeginAnchor or the cast fails.
		return new TableElementBodyIterator((BeginAnchor)node);
	}//getTableElementBody

	/**
	 * Returns true if the table contains at least two rows, each with 
	 * at least two data cells, otherwise returns false.
	 * 
	 * <p>Format for the section 508 rule are:</p>
	 * <blockquote><tt>&lt;TABLE&gt;...&lt;/TABLE&gt;</tt></blockquote>
	 * <p>For a table to be considered a data table, it must contain
	 * at least two rows, each with at least two cells that are
	 * not empty or whitespace.</p>
	 * @param node the node to start with.  This argument must refer
	 * to an <tt>HTMLNode</tt>.
	 * @return <tt>true</tt> if the table contains at least two rows, 
	 * each with at least two data cells, otherwise <tt>false</tt>.
	 */
	public static boolean isDataTable(Node node, Context context)
	{
		Iterator tableBodyNodes = new TableElementBodyIterator((BeginAnchor)node);
		int totalDataRows = 0;
		
		// Scanning stops as soon as two data rows are found.
		while (tableBodyNodes.hasNext() && totalDataRows < 2)
		{
			Object current = tableBodyNodes.next();
			if (current instanceof BeginAnchor)
			{
				BeginAnchor currentAnchor = (BeginAnchor)current;
				if (currentAnchor.getID() == 162)// TR
				{
					if (isDataRow(currentAnchor))
					{
						totalDataRows++;
					}
				}
			}
		}
		
		if (totalDataRows >= 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}//isDataTable(

	/**
	 * Returns true if the row contains at least two data cells, otherwise
	 * returns false.
	 * 
	 * <p>For a row to be considered a data row, it must contain
	 * at least two data cells.</p>
	 * @param rowNode the row to start with.
	 * @return <tt>true</tt> if the row contains at least two data cells,
	 *  otherwise <tt>false</tt>.
	 */
	 private static boolean isDataRow(BeginAnchor rowNode)
	{
		Iterator rowBodyNodes = new TableElementBodyIterator(rowNode);
		int totalDataCells = 0;
		
		// Scanning stops at two qualifying cells. A cell with only whitespace text does not count.
		while (rowBodyNodes.hasNext() && totalDataCells < 2)
		{
			Object current = rowBodyNodes.next();
			if (current instanceof BeginAnchor)
			{
				BeginAnchor currentAnchor = (BeginAnchor)current;
				
				int id = currentAnchor.getID();
				if (id == 155 || id == 159)// TD or TH
				{
					if (containsNonWhitespaceText(currentAnchor))
					{
						totalDataCells++;
					}
				}
			}
		}
		
		if (totalDataCells >= 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}//isDataRow(

	/**
	 * Returns true if the table cell contains at least one non-white-space
	 * HTMLText node, otherwise returns false.
	 * 
	 * @param cellNode the cell to start with.
	 * @return <tt>true</tt> if the table cell contains at least one 
	 * non-whitespace <tt>HTMLText</tt> node,
	 *  otherwise <tt>false</tt>.
	 */
	 private static boolean containsNonWhitespaceText(BeginAnchor cellNode)
	{
		Iterator cellBodyNodes = new TableElementBodyIterator(cellNode);
		boolean foundInformativeText = false;
		
		// One text node that is not whitespace is enough for the cell to count.
		while (cellBodyNodes.hasNext() && !foundInformativeText)
		{
			Object current = cellBodyNodes.next();
			if (current instanceof HTMLText)
			{
				HTMLText cellText = (HTMLText)current;
				foundInformativeText = !HTMLUtil.isHTMLWhitespace(cellText.getBody());
			}
		}
		
		return foundInformativeText;
	}//containsNonWhitespaceText(

	/**
	 * A table is missing TH elements when:
	 * - none of its rows consists entirely of TH elements AND
	 * - at least one row has no TH and a TD without a headers attribute
	 * 
	 * @param node the node to start with.
	 * @return <tt>true</tt> if the TABLE is missing TH tags.
	 * <tt>false</tt> if the TABLE is not missing TH tags.
	 */
	public static boolean isMissingTHCells(Node node, Context context)
	{
		Iterator tableRows = new TableElementBodyIterator((BeginAnchor)node);
		boolean foundCompleteRowOfTH = false;
		boolean allRowsHaveTHorHeadersSet = true;
		
		// The loop stops at the first row without any TD. Later rows are not examined, and the
		// result is false either way.
		while (tableRows.hasNext() && !foundCompleteRowOfTH)
		{
			Object current = tableRows.next();
			if (current instanceof BeginAnchor)
			{
				BeginAnchor currentAnchor = (BeginAnchor)current;
				if ((currentAnchor.getID() == 162))// TR
				{
					foundCompleteRowOfTH |= isCompleteRowOfTH(currentAnchor);
					allRowsHaveTHorHeadersSet &= isRowWithTHorHeadersSet(currentAnchor);
				}
			}
		}

		// A header row made only of TH, or every row having a TH or headers on all its TD cells,
		// gives false.
		return !foundCompleteRowOfTH && !allRowsHaveTHorHeadersSet;
	}

	/**
	 * Returns <tt>true</tt> if, and only if,
	 * the row node contains no TD elements in its cells.
	 * @param rowNode the row to examine
	 * @return <tt>true</tt> if the row contains no TD elements in its cells.
	 * <tt>false</tt> if the row contains a TD element.
	 */
	private static boolean isCompleteRowOfTH(BeginAnchor rowNode)
	{
		// The flag starts true, so a row with no TD at all, including a row with no cells, counts
		// as a complete row of TH.
		boolean thisIsCompleteRowOfTH = true;
		Iterator rowCells = new TableElementBodyIterator(rowNode);

		while (thisIsCompleteRowOfTH && rowCells.hasNext())
		{
			Object current = rowCells.next();
			if (current instanceof BeginAnchor)
			{
				BeginAnchor currentAnchor = (BeginAnchor)current;
				if (currentAnchor.getID() == 155)// TD
				{
					thisIsCompleteRowOfTH = false;
				}
			}
		}
		return thisIsCompleteRowOfTH;
	}//isCompleteRowOfTH(


	/**
	 * Returns <tt>true</tt> if the table row contains either:
	 * - at least one TH cell
	 * - no TD cell missing a headers attribute 
	 * @param rowNode the row to examine
	 * @return <tt>true</tt> if the row either:
	 * - contains at least one TH cell
	 * - contains no TD cell missing a headers attribute 
	 * <tt>false</tt> if the table row does not contain a TH cell and
	 * has a TD cell missing a headers attribute.
	 */
	private static boolean isRowWithTHorHeadersSet(BeginAnchor rowNode)
	{
		boolean sawTH = false;
		boolean sawTDWithoutHeaders = false;
		Iterator rowCells = new TableElementBodyIterator(rowNode);

		// Scanning stops at the first TH, so a TD without headers that comes after it in the same
		// row is not considered.
		while (rowCells.hasNext() && !sawTH)
		{
			Object current = rowCells.next();
			if (current instanceof BeginAnchor)
			{
				BeginAnchor currentAnchor = (BeginAnchor)current;
				int id = currentAnchor.getID(); 
				if (id == 155)// TD
				{
					final String NL_HEADERS = "headers";
					String headersAttr = currentAnchor.getAttribute(NL_HEADERS);
					// Only a null or zero-length value counts as missing; a value made only of
					// spaces counts as set.
					if ((headersAttr == null || (headersAttr.length() == 0)))
					{
						sawTDWithoutHeaders = true;
					}
				}
				else if (id == 159)// TH
				{
					sawTH = true;
				}
			}
		}
		
		if(!sawTH && sawTDWithoutHeaders) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}//isRowWithTHorHeadersSet(


	/**
	 * Split the value of the string into multiple strings
	 * @param string a string of words, for example "one two"
	 * @return the Vector of strings contain one string for each word
	 */
	public static Vector splitStrings (String string)
	{
		Vector strings = new Vector();
	
		StringTokenizer tokenizer = null;
		
		// A null input yields an empty vector.
		if(string == null)
		{
			
			return new Vector();
		}//if
		else
		{
			// The default StringTokenizer delimiters split on space, tab, newline, carriage return
			// and form feed.
			tokenizer = new StringTokenizer(string);
		}//else
		
		while(tokenizer.hasMoreTokens())
		{
			strings.add( tokenizer.nextToken() );
		}//while
		
		return strings;
	}//splitStrings(
}//TableAccessibility
