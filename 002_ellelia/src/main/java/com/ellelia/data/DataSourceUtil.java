/*
 * Static helpers that build data sources from Excel sheets, CSV files, directories and in-memory
 * value lists, and that look data sources and their columns up through a branch hierarchy. The
 * create methods first make the DataSource and then hand it to a RelativeLocation or model before
 * attaching an implementation, so the implementation can refer back to its owner. Lookups walk
 * from a branch toward the root through getParentBranch, asking each DataSourceOwner or Tool they
 * pass. Queries over a DataSourceUser use a visitor that collects results into a map or set shared
 * with the enclosing method.
 */
package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.VariableResolverUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class DataSourceUtil {
   
   /**
    * Shared zero-length array passed to toArray so the result is typed as String[].
    */
   private static final String[] EMPTY_STRING = new String[0];
   
   public static DataSource createExcelDataSource(BaseLocation file, 
                                                  String sheetName) {
      // The DataSource exists before its location and implementation because both are given it as
      // their owner.
      DataSource ds = new DataSource(sheetName);
      RelativeLocation rl = new RelativeLocation(file, ds);

      ExcelWorkbookData workbook = getExcelWorkBook(file);

      DataSourceImpl dsi = new ExcelDataSourceImpl(rl, sheetName, workbook);
      ds.setImpl(dsi);
      
      return ds;
   }

   public static ExcelWorkbookData getExcelWorkBook(BaseLocation file) {
      // The location has no owner; it is only used to turn the file into a path with the default
      // variable resolver.
      RelativeLocation rl = new RelativeLocation(file, null);
      ExcelWorkbookData workbook = null;
      try {
         workbook = 
            ExcelDataSourceImpl.readSheetInfo(rl.getFile(
               VariableResolverUtil.getDefaultResolver()));
      }
      catch(DataSourceException e) {
         AppLogger.logException(e);
         // A read failure is logged and replaced by an empty workbook, so callers always get a
         // non-null result.
         workbook = new ExcelWorkbookData();
      }
      
      return workbook;
   }
   
   public static DataSource createAttackingDataSource(String name, 
                  String internalDSName,
                  String internalDSColumnName,
                  Vector<String> goodValues,
                  Vector<String> columnNames,
                  boolean encoded) {
      // With no bad values the overload below inserts nothing and removes no rows, leaving the bad
      // model as the constructor built it.
      @SuppressWarnings("unchecked")
      Vector<String>[] badValues = new Vector[0];
      return createAttackingDataSource(name, internalDSName,
         internalDSColumnName, goodValues, badValues, columnNames, encoded);
   }
   
   public static DataSource createAttackingDataSource(String name, 
         String internalDSName, String internalDSColumnName,
         Vector<String> goodValues, Vector<String>[] badValues, 
         Vector<String> columnNames, boolean encoded) {
      DataSource ds = new DataSource(name);
      AttackingDataModel model = new AttackingDataModel(columnNames, ds);
      model.setUrlEncodeGoodValues(encoded);
      model.setDataSourceName(internalDSName);
      model.setDataColumnName(internalDSColumnName);
      // get rid of the good value placeholder
      SpreadsheetModel goodModel = model.getGoodModel();
      // The last good row is dropped before the supplied values become row 0, so the row count
      // stays the same.
      goodModel.removeRow(goodModel.getRowCount() - 1);
      goodModel.insertRow(0, goodValues);
      
      SpreadsheetModel badModel = model.getBadModel();
      // Only as many of the model's existing rows as there are new bad rows are removed, capped at
      // its current row count. For example, with 1 existing row and 2 bad values, 1 row is
      // removed; with 3 existing rows and 2 bad values, 2 are removed and the first existing row
      // stays.
      int rowsToRemove = 
         badValues.length > badModel.getRowCount() ? 
                            badModel.getRowCount() : badValues.length;
      // Inserting at index 0 from the last element back keeps badValues in their original order at
      // the top.
      for (int i = badValues.length - 1; i >= 0; --i) {
         badModel.insertRow(0, badValues[i]);
      }
     
      // Removing from the end deletes only rows that were there before the insertions, since the
      // new rows sit at the top.
      for (int i = 0; i < rowsToRemove; ++i) {
         badModel.removeRow(badModel.getRowCount() - 1);
      }
      
      ds.setImpl(new AttackingDataSourceImpl(model));
      
      return ds;
   }

   public static DataSource createCSVDataSource(BaseLocation file, String name) {
      // Uses false for persistRelative.
      return createCSVDataSource(file, name, false);
   }
   
   public static DataSource createCSVDataSource(BaseLocation file, 
                                                String name, 
                                                boolean persistRelative) {
      DataSource ds = new DataSource(name);
      RelativeLocation loc = new RelativeLocation(file, ds, persistRelative);
      CSVDataSourceImpl impl = new CSVDataSourceImpl(loc);
      Data data = null;
      try {
         // The CSV is read at creation; on failure an empty Data is set so the source still opens
         // with no rows.
         data = impl.readData(ds);
      }
      catch(DataSourceException e) {
         AppLogger.logException(e);
         data = new Data();
      }
      
      impl.setCurrentData(data);
                           
      ds.setImpl(impl);
      
      return ds;
   }
   
   public static DataSource createFileDataSource(DataSourceOwner suite, 
         BaseLocation file, String name, boolean persistRelative) {
      // The factory's FILE implementation is cast to FileDataSourceImpl, and suite is cast to
      // Branch, so suite must also be a Branch.
      DataSource ds = 
         DataSourceFactory.create(DataSourceFactory.FILE, suite);
      ((FileDataSourceImpl)ds.getImpl()).setDirectory(
         new RelativeLocation(file,(Branch)suite, persistRelative));
      ds.setName(name);
      // Refresh is switched on for the new directory-backed source.
      ds.setRefresh(true);
      return ds;
   }
   
   public static DataSource resolveDataSource(String name, Branch branch) {
      // Only the owner returned by BranchUtil.getBranch is asked; unlike getDataSource, no further
      // owners up the tree are tried, and null is returned when there is no owner or no match.
      DataSourceOwner owner = 
         (DataSourceOwner)BranchUtil.getBranch(branch, 
                                               DataSourceOwner.class);
      if (owner != null) {
         DataSource result = owner.resolveDataSource(name);
         if (result != null) {
            return result;
         }
      }
      return null;
   }
    
   /**
    * Returns true as soon as any visited user directly uses the named source or, if writable,
    * writes to it.
    */
   public static boolean usesDataSource(final String name, DataSourceUser user) {
      // thrown to stop the visit as soon as a use is found
      class UsesIt extends RuntimeException {
      }
      
      DataSourceUserVisitor visitor = new DataSourceUserVisitor() {
         @Override
         public void visit(DataSourceUser user) {
            if (user.directlyUsesDataSource(name)) {
               throw new UsesIt();
            }
            
            if (user instanceof WritableDataSourceUser) {
               WritableDataSourceUser wdsu = (WritableDataSourceUser)user;
               if (wdsu.usesWritableDataSource(name)) {
                  throw new UsesIt();
               }
            }
         }
      };
      
      try {
         user.acceptVisitor(visitor);
      }
      catch (UsesIt ui) {
         return true;
      }
      
      return false;
   }
   
   public static Map<String, DataGroupImpl> getAllDataGroups(DataSourceUser user) {
      // A TreeMap keeps groups sorted by data source id; if two visited groups share an id, the
      // one visited later replaces the earlier.
      final Map<String, DataGroupImpl> result = new TreeMap<String, DataGroupImpl>();
      if (user == null) {
         return result;         
      }
      
      DataSourceUserVisitor visitor = new DataSourceUserVisitor() {
         @Override
         public void visit(DataSourceUser user) {
            if (!(user instanceof DataGroupImpl)) {
               return;
            }
            
            DataGroupImpl group = (DataGroupImpl)user;
            Branch parent = group.getParentBranch();
            // A group whose parent is not a DataSource has no id to use as a key, so it is skipped
            // with a warning.
            if (!(parent instanceof DataSource)) {
               Logger.getLogger().warn(GuiConstants.get("data.group.parent.missing"));
               return;
            }
            
            String key = ((DataSource)parent).getId();
            result.put(key, group);
         }
      };
      user.acceptVisitor(visitor);
      
      return result;
   }
   
   public static String getDataSourceId(DataSourceImpl impl) {
      // Returns "" after a warning when the implementation is not attached to a DataSource.
      Branch parent = impl.getParentBranch();
      if (!(parent instanceof DataSource)) {
         Logger.getLogger().warn(GuiConstants.get("data.group.parent.missing"));
         return "";
      }
      
      return ((DataSource)parent).getId();
   }
   
   public static String getDataSourceName(DataSourceImpl impl) {
      // Same rule as getDataSourceId: an empty name and a warning when there is no DataSource
      // parent.
      Branch parent = impl.getParentBranch();
      if (!(parent instanceof DataSource)) {
         Logger.getLogger().warn(GuiConstants.get("data.group.parent.missing"));
         return "";
      }
      
      return ((DataSource)parent).getName();      
   }
   
   public static Set<String> getReferencedColumnNames(DataSourceUser user) {
      // The HashSet merges names that several visited users reference into a single entry.
      final Set<String> columnNames = new HashSet<String>();
      
      DataSourceUserVisitor visitor = new DataSourceUserVisitor() {
         @Override
         public void visit(DataSourceUser user) {
            user.addReferencedColumnNames(columnNames);      
         }
      };
      
      user.acceptVisitor(visitor);
      
      return columnNames;
   }

    /**
     * Get all the data sources available from parameter branch and above.
     * @param b The branch to inspect.
     * @return all datasource names available to use.
     */
   public static String[] getAllDataSourceNames(Branch b) {
      // The TreeSet sorts names and removes duplicates when owners at different levels share a
      // name; a null branch gives an empty array.
      SortedSet<String> dataSourceNames = new TreeSet<String>();

      Branch parent = b;
      while (parent != null) {
         if (parent instanceof DataSourceOwner) {
            dataSourceNames.addAll(((DataSourceOwner) parent).getDataSourceNames(parent));
         }
         parent = parent.getParentBranch();
      }

      return dataSourceNames == null ? new String[0] : (String[])dataSourceNames.toArray(EMPTY_STRING);
   }
   
   public static boolean hasDataSources(Branch b) {
      // True when at least one name is found at any level from b up to the root.
      String[] dataSources = getAllDataSourceNames(b);
      if (dataSources != null && dataSources.length > 0) {
         return true;
      }
      else {
         return false;
      }
   }

    /**
     * Get an accessible data source by name.
     * @param b The branch to inspect.
     * @param dataSourceName The name of the data source to find.
     * @return the data source with the specified name that is available from
     *         the branch b, or null if one cannot be found,
     */
   public static DataSource getDataSource(Branch b, String dataSourceName) {
      // Owners are asked from b upward, so a source in a nearer owner hides one with the same name
      // further up.
      Branch parent = b;
      while (parent != null) {
         if (parent instanceof DataSourceOwner) {
            DataSource temp = ((DataSourceOwner) parent).resolveDataSource(dataSourceName);
            if (temp != null) {
               return temp;
            }
         }
         parent = parent.getParentBranch();
      }

      return null;
   }


   public static List<String> getDataColumns(Branch b, String dataSourceName) {
      // Data source columns come first, then virtual columns; either list may be null and is then
      // skipped, and duplicates between them are kept.
      List<String> newColumns = new Vector<String>();
      List<String> columns = getDataSourceColumns(b, dataSourceName);
      if (columns != null) {
         newColumns.addAll(columns);
      }

      columns = getVirtualColumns(b);
      if (columns != null) {
         newColumns.addAll(columns);
      }

      return newColumns;
   }

   public static List<String> getDataSourceColumns(Branch b, String dataSourceName) {
      List<String> ret = null;
      // Returns null rather than an empty list when no source of that name is reachable.
      DataSource source = getDataSource(b, dataSourceName);
      if (source != null) {
         ret = source.getColumnNames();
      }
      return ret;
   }

   public static List<String> getVirtualColumns(Branch b) {
      List<String> ret = null;
      // Virtual columns come from the owner returned by BranchUtil.getBranch, using the index it
      // reports for b; null when no such owner exists.
      VirtualDataSourceOwner owner = (VirtualDataSourceOwner) BranchUtil.getBranch(b, VirtualDataSourceOwner.class);
      if (owner != null) {
         VirtualDataSourceIndex index = owner.getIndex(b);
         ret = owner.getAdditionalColumnNames(index);
      }
      return ret;
   }
   
   public static Map<String, DataSource> resolveSources(Map<String, DataSource> dataSourceMappings,
                                                        DataSourceOwner owner) {
      TreeMap<String, DataSource> mappings = new TreeMap<String, DataSource>();
      // Only the keys of the incoming map are used; its DataSource values are ignored, and each
      // name is resolved again against owner.
      Iterator<String> it = dataSourceMappings.keySet().iterator();
      while (it.hasNext()) {
         String dataName = it.next();
         DataSource ds = owner.resolveDataSource(dataName);
         // Names the owner cannot resolve are left out, so the result may be smaller than the
         // input; it is sorted by name.
         if (ds != null) {
            mappings.put(dataName, ds);
         }
      }
      
      return mappings;
   }
   
   public static Map<String, DataSource> resolveRefreshedSources(Map<String, DataSource> dataSourceMappings,
                                                                 DataSourceOwner owner) 
                                                                 throws DataSourceException {
      Map<String, DataSource> resolved = resolveSources(dataSourceMappings, owner);      
      for (DataSource ds : resolved.values()) {
         // A DataSourceException from any refresh stops the loop and propagates; sources earlier
         // in name order have already been refreshed.
         ds.refresh();
      }
      return resolved;
   }
   
   public static Set<String> getDataSourceColumnsFromTool(Branch branch) {
       // The branch itself is checked before its ancestors; the nearest Tool supplies the columns,
       // and null is returned when no Tool is found.
       while (branch != null) {
           if (branch instanceof Tool) {
				return ((Tool) branch).getDataSourceColumnsSet();
           }
           branch = branch.getParentBranch();
       }
       return null;
   }

   public static DataSource getDataSourceFromTool(Branch branch) {
       while (branch != null) {
           if (branch instanceof Tool) {
				// The nearest Tool is asked for the source under its own configured data source
				// name.
				return ((Tool) branch).getDataSource(((Tool) branch).getDataSourceName());
           }
           branch = branch.getParentBranch();
       }
       return null;      
   }
}
