package webtool.xml;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;

/**
 * The control of the XMLTransformer tool: the XML message, and the XPaths selected in it whose values the transformation works on.
 */
public class XMLTransformerControl extends XMLOutputToolControl
{
  private static final String NL_HELP = "xmltransformer.htm"; //$NON-NLS-1$

  public XMLTransformerControl(XMLTransformer tool)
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
        public int getColumnCount() { return 1; }
        public Object getValueAt(int row, int col) {
          return ((XMLOutputTool)tool).getSelectedXPath(row).getShortXPath();
        }
        public String getColumnName(int columnIndex) {
          return STR_SELECTED_XPATHS;
        }
        public boolean isCellEditable(int row, int col) { return false; }
      };
  }
}
