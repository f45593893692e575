package webtool.xml;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;

/**
 * The control of the XMLtoDataSource tool: the XML message, and the XPaths selected in it with the data source column each value is written to.
 */
public class XMLtoDataSourceControl extends XMLOutputToolControl
{
  private static final String STR_DATA_SOURCE_COLUMN = WebtoolConstants.get("data.source.column");

  private static final String NL_HELP = "xmldatabank.htm"; //$NON-NLS-1$

  public XMLtoDataSourceControl(XMLtoDataSource tool)
  {
    super(tool, NL_HELP);
  }

  /**
   * A read-only model read live from the tool.
   */
  protected TableModel getExtractTableModel()
  {
    return new AbstractTableModel() {
        public int getRowCount() {
          return ((XMLOutputTool)tool).getExtractPathsSize();
        }
        public int getColumnCount() { return 2; }
        public Object getValueAt(int row, int col) {
          XMLtoDataSource t = (XMLtoDataSource)tool;
          if (col == 0) {
            return t.getSelectedXPath(row).getShortXPath();
          }
          return row < t.getWritableColumnSize() ? t.getWritableColumn(row).getDisplayName() : null;
        }
        public String getColumnName(int columnIndex) {
          return columnIndex == 0 ? STR_SELECTED_XPATHS : STR_DATA_SOURCE_COLUMN;
        }
        public boolean isCellEditable(int row, int col) { return false; }
      };
  }
}
