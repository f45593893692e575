/*
 * Column viewer for database data sources: it adds an SQL query box above the inherited column
 * view, reads data by running that query against a database account, and keeps the account panel
 * in step with the viewer. The query text is the input to readData and is set from the source's
 * query in updateSource. The box is created in getNorthComponent, so both methods need that method
 * to have run first. apply and setEnabled are forwarded to the account panel.
 */
package com.ellelia.data;

import com.ellelia.db.DbAccount;
import com.ellelia.db.DbPropertyAwarePanel;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.property.Property;
import com.ellelia.util.Branch;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

class DbColumnViewerPanel extends ColumnViewerPanel implements Applyable, Branch {
   private static final String STR_SQL_QUERY = GuiConstants.get("sql.query");
   
   private DbPropertyAwarePanel panel;
   private String initialQuery;
   private Branch parentBranch;
   private JTextArea sqlQueryBox;
   
   DbColumnViewerPanel(DbPropertyAwarePanel panel, 
                       DataSourceControl control,
                       String initialQuery,
                       Branch parentBranch) {
      super(panel, control);
      // insertNames runs before this class's fields are assigned, so it works only from the
      // control's current data.
      insertNames(control.getDataSource().getCurrentData());
      this.panel = panel;
      this.initialQuery = initialQuery;
      this.parentBranch = parentBranch;
   }

   @Override
   protected JComponent getNorthComponent(JComponent component) {
      // Two rows of equal height: the inherited component on top and the titled, scrollable query
      // box below, which starts with initialQuery or is empty when that is null.
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(2, 1));
      sqlQueryBox = new JTextArea(7, 25);
      sqlQueryBox.setBorder(new BevelBorder(BevelBorder.LOWERED));
      sqlQueryBox.setText(initialQuery != null ? initialQuery : "");
      
      JPanel sqlPanel = new JPanel(new GridLayout(1, 1));
      JScrollPane sqlScrollPane = new JScrollPane(sqlQueryBox);
      sqlScrollPane.setBorder(new TitledBorder(STR_SQL_QUERY));
      sqlPanel.add(sqlScrollPane);
      
      panel.add(component);
      panel.add(sqlPanel);
      return panel;
   }

   @Override
   public DataSourceImpl createImpl() {
      return new DbDataSourceImpl(panel.getAccount(), 
                                  getDataSourceControl().
                                  getDataSource());
   }
   
   @Override
   protected Data readData() throws DataSourceException {
      DbAccount dbAccount;
      // share mode 0: the panel's own account is used
      if (panel.getShareMode() == 0) {
         dbAccount = panel.getAccount();
      }
      else {
         // A shared account is taken from the property named by the panel for its property user;
         // if none is found, the panel's own account is used instead.
         dbAccount = 
            getSharedDbAccount(panel.getPropertyName(), 
                               (Branch)panel.getPropertyUser());
         if (dbAccount == null) {
            dbAccount = panel.getAccount();
         }
      }
      
      return DbDataSourceImpl.readData(sqlQueryBox.getText(), 
                                dbAccount,
                                control.rows, parentBranch, true);
   }
   
   @Override
   public void setEnabled(boolean enable) {
      super.setEnabled(enable);
      panel.setEnabled(enable);
   }
   
   /**
    * Returns null when no property of that name is found; otherwise returns the property's data
    * object, which must be a DbAccount.
    */
   protected static DbAccount getSharedDbAccount(String propertyName, 
                                                 Branch user) {
      Property p = DbDataSourceImpl.getProperty(propertyName, user);
      if (p == null) {
         return null;
      }
      
      return (DbAccount)p.getDataObject();
   }

   @Override
   protected void updateSource(DataSource source) {      
      DataSourceImpl impl = source.getImpl();
      // For a database source, the current data is rebuilt from the viewer's column names; other
      // sources use the inherited update.
      if (impl != null && impl.isDbDataSourceImpl()) {
         impl.setCurrentData(createDataFromColumnNames());
      }
      else {
         super.updateSource(source);
      }

      DbDataSourceImpl dbImpl = (DbDataSourceImpl) source.getImpl();
      sqlQueryBox.setText(dbImpl.getQuery());
      panel.updatePropertyUser(dbImpl);
   }
   
   @Override
   public void apply() {
      panel.apply();
   }

   @Override
   public Branch getParentBranch() {
      return parentBranch;
   }
}
