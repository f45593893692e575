package melririx.api.browser2;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class WebBrowserTableUtil {
	
	private static final String	NL_A	= "a";
	private static final String	NL_TABLE	= "table";
	private static final String	NL_TD	= "td";
	private static final String	NL_TEXT	= "text";
	private static final String	NL_TR	= "tr";
	private static final String	NL_TH	= "th";

	/**
	 * Retrieves a table that match that given property name and value.
	 * 
	 * @param attributeName
	 *            -- can be "text" to retrieve the descendant text value
	 * @param attributeValue
	 * @param document
	 * @return
	 */
	public static Element getTable( String attributeName, String attributeValue, Document document ) {
		return WebBrowserUtil.getElement( NL_TABLE, new SimpleElementMatchStrategy( attributeName, attributeValue ), document );
	}
	
	public static Element getTableStartingWithText( final String text, Document document ) {
		NodeMatchStrategy property = new NodeMatchStrategy() {

			public boolean matches( Node node ) {
				// Text nodes are joined with a space so adjacent cells don't run together once
				// whitespace is collapsed.
				StringBuffer buf = new StringBuffer();
				List nodes = XMLUtil.getAllChildren( node );
				for( Iterator it = nodes.iterator(); it.hasNext(); ) {
					Node n = (Node) it.next();
					if( n instanceof Text ) {
						buf.append( ((Text) n).getTextContent() );
						buf.append( " " );
					}
					else if( n instanceof Element && n != node && ((Element)n).getNodeName().equalsIgnoreCase( NL_TABLE )) {
						String tableText = StringUtil.collapseWhitespace( buf.toString() );
						if( tableText.length() == 0 ) {
							return false;
						}
					}
				}
				String tableText = StringUtil.collapseWhitespace( buf.toString() );
				// Prefix match on the collapsed text. For example, "Name Age" matches a table
				// whose first cells read "Name", "Age", "City".
				return tableText.startsWith( text );
			}
		};
		
		return WebBrowserUtil.getElement( NL_TABLE, property, document );
	}

	/**
	 * Retrieves a table row that has all specified cells within table that contain the value <code>cellText</code>.
	 * 
	 * @param cellText
	 *            -- the cell text to match for one of the cells
	 * @param table
	 * @return
	 */
	public static Element getRowWithMatchingCellText( String cellText, Element table ) {
		// A null cellText becomes a one-element array holding null, so the search still runs.
		return getRowWithMatchingCellText( new String[] { cellText }, table );
	}
	
	/**
	 * Retrieves the first table row that has all specified cells within table that have matching text.
	 * 
	 * @param cellTexts
	 *            -- an array of all cells to match on
	 * @param table
	 * @return
	 */
	public static Element getRowWithMatchingCellText( String[] cellTexts, Element table ) {
		if( cellTexts != null && cellTexts.length > 0 ) {
			NodeMatchStrategy[] cellProperties = new NodeMatchStrategy[cellTexts.length];
			for( int i = 0; i < cellTexts.length; i++ ) {
				// Each text is compared with the collapsed text of some td in the row, through the
				// "text" name.
				cellProperties[i] = new SimpleElementMatchStrategy( NL_TEXT, cellTexts[i] );
			}
			return getRowWithMatchingCells( cellProperties, table );
		}
		// Null or empty cellTexts give null instead of matching the first row.
		return null;

	}

	/**
	 * Retrieves the first table row that has all specified cells within in.
	 * 
	 * @param cellProperties
	 *            -- an array of all cells to match on
	 * @param table
	 * @return
	 */
	public static Element getRowWithMatchingCells( NodeMatchStrategy[] cellProperties, Element table ) {
		if( table != null && cellProperties != null && cellProperties.length > 0 ) {
			// Rows of nested tables are included in document order, so a row from an inner table
			// can be returned.
			NodeList rows = table.getElementsByTagName( NL_TR );
			for( int i = 0; i < rows.getLength(); i++ ) {
				boolean matches = true;
				Element row = (Element) rows.item( i );
				for( int j = 0; j < cellProperties.length; j++ ) {
					// Non-short-circuit &, so every strategy is evaluated even after a miss. Each
					// strategy searches the row's td descendants separately, so two strategies may
					// match the same cell.
					matches = matches & WebBrowserUtil.hasMatchingChild( NL_TD, cellProperties[j], row );
				}
				if( matches ) {
					return row;
				}
			}
		}
		return null;
	}	

	/**
	 * @param column
	 *            0-based column index
	 * @param tableRow
	 * @return
	 */
	public static Element getLinkFromCell( int column, Element tableRow ) {
		// Takes the first anchor anywhere inside the cell. Returns null when the row, the cell or
		// a link is missing.
		Element cell = getCell( column, tableRow );
		if( cell != null ) {
			NodeList links = cell.getElementsByTagName( NL_A );
			if( links.getLength() > 0 ) {
				return (Element) links.item( 0 );
			}
		}
		return null;
	}
	
	/**
	 * @param column
	 * @param tableRow
	 * @return
	 */
	public static Element getCell( int column, Element tableRow ) {
		// Counts td descendants of the row, including those of nested tables. th cells are not
		// counted, so header rows give null.
		return WebBrowserUtil.getChildElement( column, NL_TD, tableRow );
	}
	
	/**
	 * @param column -- 0-based column index
	 * @param tableRow -- table row element
	 * @return
	 */
	public static String getCellText( int column, Element tableRow ) {
		Element cell = getCell( column, tableRow );
		if( cell != null ) {
			// Null means the row or cell is missing, which is distinct from a cell whose text is
			// empty.
			return WebBrowserUtil.getTrimmedText( cell );
		}
		return null;
	}
	
	/**
	 * @param rowIndex -- 0 based row index
	 * @param table
	 * @return
	 */
	public static Element getRow( int rowIndex, Element table ) {
		// Counts every tr descendant, including header rows and rows of nested tables.
		return WebBrowserUtil.getChildElement( rowIndex, NL_TR, table );
	}
	
	/**
	 * @param row
	 * @return
	 */
	public static String[] getCellValuesForRow( Element row ) {
		ArrayList list = new ArrayList();
		if( row != null ) {
			NodeList cells = row.getElementsByTagName( NL_TD );
			// Falls back to th only when the row has no td at all. Mixed rows return only their td
			// text.
			if( cells.getLength() == 0 ) {
				cells = row.getElementsByTagName( NL_TH );
			}
			for( int i = 0; i < cells.getLength(); i++ ) {
				Element cell = (Element) cells.item( i );
				list.add( WebBrowserUtil.getTrimmedText( cell ));
			}
		}
		// Never null. A null row gives an empty array.
		return (String[]) list.toArray( new String[0] );
	}
	
	/**
	 * @param headerText
	 * @param table
	 * @return
	 */
	public static String[] getCellValuesForColumn( String headerText, Element table ) {
		// Headers come only from the first tr. The first cell whose text equals headerText picks
		// the column.
		if( table != null ) {
			NodeList rows = table.getElementsByTagName( NL_TR );
			if( rows.getLength() > 0 ) {
				Element firstRow = (Element) rows.item( 0 );
				String[] cellValues = getCellValuesForRow( firstRow );
				for( int i = 0; i < cellValues.length; i++ ) {
					String cellText = cellValues[i];
					if( StringUtil.equals( cellText, headerText )) {
						// For example, with headers "Id" and "Name", headerText "Name" gives
						// column 1 and values from the second row onward.
						return getCellValuesForColumn( i, table, true );
					}
				}
			}
		}
		// Empty array when the table, its rows or the header is missing.
		return new String[0];
	}

	/**
	 * @param columnIndex -- 0 based column index
	 * @param table
	 * @return
	 */
	public static String[] getCellValuesForColumn( int columnIndex, Element table ) {
		return getCellValuesForColumn( columnIndex, table, false );
	}		
	
	/**
	 * @param columnIndex
	 * @param table
	 * @param skipFirstRow
	 * @return
	 */
	public static String[] getCellValuesForColumn( int columnIndex, Element table, boolean skipFirstRow ) {
		ArrayList list = new ArrayList();
		if( table != null ) {
			NodeList rows = table.getElementsByTagName( NL_TR );
			// Starting at 1 leaves out the header row.
			for( int rowIndex = skipFirstRow ? 1 : 0; rowIndex < rows.getLength(); rowIndex++ ) {
				Element row = (Element) rows.item( rowIndex );
				String text = getCellText( columnIndex, row );
				// Rows too short for columnIndex are skipped, so result positions need not line up
				// with row positions.
				if( text != null ) {
					list.add( text );
				}
			}
		}
		return (String[]) list.toArray( new String[0] );
	}
}
