/*
 * Builds an Excel workbook with Apache POI in which each row name gets an X under each column name
 * it depends on. generate creates the sheet, writes the column names across row 0 and the row
 * names down column 0, then calls fillTable to place the X's. The row and column lists are built
 * on first use and cached per instance. The webtool and com.ellelia package lists are static, so
 * all instances share them. save picks a target file through a Swing dialog and hands it to
 * saveAs, which writes whatever the workbook holds at that moment.
 */
package webtool.app;

import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringSorter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Creates a poi spreadsheet table with webtool packages and jars as 
 * column headers, and applications and packages as row headers, and 
 * X's marking dependency between them.
 * 
 * @see #main(String[])
 *
 */
public class DependencyTable {
   private static final String SHEET_NAME = "Webtool Dependency Table";
   private static final String X_MARK = "X";
   private static final String WEBTOOL_PREFIX = "webtool.";
   private static final String PARASOFT_PACKAGE = "com.ellelia";
   
   /**
    * Used whenever the save dialog ends without approval, such as on cancel, so a file is still
    * written.
    */
   private static final String DEFAULT_SAVE_PATH = "c:/dependencyTable.xls";

   private static final String SAVE_FAILED_MESSAGE 
      = "Could not save table for some reason.";
   private static final String STACK_HEADER = "Here's the stack:";
   private static final String APP_PACKAGE = "app";
   private static final StringSorter sorter = new StringSorter();

   /**
    * Extra characters of width per header column; at 0 each column is one character wider than its
    * header name.
    */
   private final int columnPadding = 0;
   private HSSFSheet mainTable;
   private HSSFWorkbook wb = new HSSFWorkbook();
   /**
    * Static and loaded lazily by whichever header getter runs first, then reused by both getters
    * and by later instances.
    */
   private static Vector webtoolPackages;
   private static Vector parasoftPackages;
   /**
    * Null until the first call to getColumnHeaders; after that the same cached vector is returned.
    */
   private Vector columnHeaders;
   private Vector rowHeaders;

   /**
    * Sets mainTable, which fillTable needs, so generate must run before fillTable or saving.
    */
   public void generate() {
      mainTable = wb.createSheet(SHEET_NAME);
      short rowIndex = 0;
      // Column 0 is kept for the row names, so the column headers start at column 1.
      short columnIndex = 1;
      HSSFRow row = mainTable.createRow(rowIndex);

      // add the column headers for the table first       
      Iterator iter = getColumnHeaders().iterator();
      while (iter.hasNext()) {
         HSSFCell cell = row.createCell(columnIndex);
         String packageName = (String)iter.next();
         // POI widths are in 1/256 of a character: "webtool.app" has 11 characters, so its width
         // is 256 * (11 + 0 + 1) = 3072.
         mainTable.setColumnWidth(
               columnIndex, 
               (short)(256 * (packageName.length() + columnPadding + 1))
         );
         cell.setCellValue(packageName);
         columnIndex++;
      }

      // add the applications and packages for the row headers as the first column
      iter = getRowHeaders().iterator();
      columnIndex = 0;
      rowIndex = 1;
      // The name column gets a fixed width of 25 characters (6400 units), whatever the lengths of
      // the names.
      mainTable.setColumnWidth(
            columnIndex, 
            (short)(256 * 25)
      );
      while (iter.hasNext()) {
         RowHeader header = (RowHeader)iter.next();
         String headerName = header.getName();
         // Data rows start at index 1 in the cached row-header order; fillTable walks the same
         // order from the same index, so its X's land on these rows.
         HSSFRow newRow = mainTable.createRow(rowIndex);
         HSSFCell cell = newRow.createCell(columnIndex);
         cell.setCellValue(headerName);
         rowIndex++;
      }

      // scan every cell in the table and fill in the X's where appropriate
      fillTable();
   }

   /**
    * Built once per instance in the order webtool packages, com.ellelia packages, then jar file
    * names.
    */
   public Vector getColumnHeaders() {
      if (columnHeaders == null) {
         columnHeaders = new Vector();
         if (webtoolPackages == null) {
            webtoolPackages = WebtoolDependencyUtil.getWebtoolPackages();
         }
         // getRowHeaders reads this same static list, so the package rows and package columns come
         // out in the same order.
         Iterator packageIter = webtoolPackages.iterator();
         while (packageIter.hasNext()) {
            columnHeaders.add(packageIter.next());
         }
         if (parasoftPackages == null) {
            parasoftPackages = DependencyUtil.getParasoftPackages();
         }
         packageIter = parasoftPackages.iterator();
         while (packageIter.hasNext()) {
            columnHeaders.add(packageIter.next());
         }

         // add the Parasoft jar files
         Iterator jarIter 
            = DependencyUtil.getParasoftJarFiles().iterator();
         while (jarIter.hasNext()) {
            columnHeaders.add(
                  ((File)jarIter.next()).getName()
            );
         }
      }
      return columnHeaders;
   }

   /**
    * Rows are the four application headers, then webtool packages, com.ellelia packages and jar
    * names, so every row after the first four matches a column name.
    */
   public Vector getRowHeaders() {
      if (rowHeaders == null) {
         rowHeaders = new Vector();
         String melriRix = "MelriRix.xml";
         String soapTest = "SOAPtest.xml";
         String ruleWizard = "RuleWizard.xml";
         String jtestRuleWizard = "JTestRuleWizard.xml";
         
         // create application rowheaders
         rowHeaders.add(new ApplicationRowHeader(melriRix));
         rowHeaders.add(new ApplicationRowHeader(soapTest));
         rowHeaders.add(new ApplicationRowHeader(ruleWizard));
         rowHeaders.add(new ApplicationRowHeader(jtestRuleWizard));         
         
         // create webtool package rowheaders
         if (webtoolPackages == null) {
            webtoolPackages = WebtoolDependencyUtil.getWebtoolPackages();
         }
         Iterator iter = webtoolPackages.iterator();
         while (iter.hasNext()) {
            String h = (String)iter.next();
            rowHeaders.add(new PackageRowHeader(h));
         }
         
         // create parasoft package rowheaders
         if (parasoftPackages == null) {
            parasoftPackages = DependencyUtil.getParasoftPackages();
         }
         iter = parasoftPackages.iterator();
         while (iter.hasNext()) {
            rowHeaders.add(new PackageRowHeader((String)iter.next()));
         }
         
         iter = DependencyUtil.getParasoftJarFiles().iterator();
         while (iter.hasNext()) {
            rowHeaders.add(
                  new PackageRowHeader(
                        ((File)iter.next()).getName()
                  )
            );
         }
         
      }
      return rowHeaders;
   }
  
   public void fillTable() {
      // Starts at 1 to line up with the first data row written by generate.
      short rowIndex = 1;
      // One style object is created per call and shared by every X cell.
      HSSFCellStyle centeredStyle = wb.createCellStyle();
      centeredStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
      
      for (
            Iterator rows = getRowHeaders().iterator();
            rows.hasNext();            
      ){
         RowHeader header = (RowHeader)rows.next();
         short columnIndex = 1;
         String rowName = header.getName();
         Vector dependencies = header.getDependencies(); 
         for (
               Iterator columns = getColumnHeaders().iterator();
               columns.hasNext();
         ){
            String columnName = (String)columns.next();
            // The name check keeps a package from marking its own column, e.g. a row "webtool.app"
            // gets no X under "webtool.app". The match uses equals, so only exact names count.
            if (
                  !columnName.equals(rowName)
                     && dependencies.contains(columnName)
            ){
               // reuse the existing row so its header and earlier X's are kept
               HSSFRow newRow = mainTable.getRow(rowIndex);
               if (newRow == null) {
                  newRow = mainTable.createRow(rowIndex);
               }
               HSSFCell cell = newRow.createCell(columnIndex);
               // A dedicated centred style is used so only the X cells are centred.
               cell.setCellStyle(centeredStyle);
               cell.setCellValue(X_MARK);
            }
            // Advances for every column, matched or not, so the index keeps the header's position.
            columnIndex++;
         }
         rowIndex++;
      }
   }
   
   /**
    * Sorted and unique. Keeps webtool names, names starting with "com.ellelia" and any name
    * containing ".jar"; everything else is dropped.
    */
   public static Vector getDependenciesForPackage(final String packageName) {
      String dotJar = ".jar";
      SortableVector dependencies = new SortableVector();
      Vector allDependencies = null;
      allDependencies 
         = DependencyUtil.getDirectRuntimeDependencies(packageName);

      for (
            Iterator iter = allDependencies.iterator(); 
            iter.hasNext();
      ){
         String name = (String)iter.next();
         
         // For example "webtool.util" and "com.ellelia.util" are kept, "java.io" is dropped, and
         // "poi.jar" passes the second test.
         if (
               name.startsWith(WEBTOOL_PREFIX) || name.startsWith(PARASOFT_PACKAGE)
         ){
            dependencies.insertUnique(sorter, name);            
         } else if (name.indexOf(".jar") != -1) {
            dependencies.insertUnique(sorter, name);            
         }
      }      
      return dependencies;
   }
   
   public void save() throws IOException {
      // The dialog offers only files with the "xls" extension.
      JFileChooser chooser = new JFileChooser();
      String excelType = "xls";
      String excelSpreadsheet = "Excel Spreadsheet";
      chooser.setFileFilter(new ExtensionFileFilter(excelType, excelSpreadsheet));
      // A temporary frame is the dialog's parent and is disposed before writing.
      JFrame frame = new JFrame();
      int returnVal = chooser.showSaveDialog(frame);
      File saveFile = null;
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         saveFile = chooser.getSelectedFile();
         // The check has no dot: "deps" becomes "deps.xls", while "table.xls" and also "myxls" are
         // kept unchanged.
         if (!saveFile.getName().endsWith(excelType)) {
            saveFile = new File(saveFile.toString() + "." + excelType);
         }
      } else {
         saveFile = new File(DEFAULT_SAVE_PATH);    
      }
      frame.dispose();
      saveAs(saveFile);
   }
   
   public void saveAs(final File file) throws IOException {
      FileOutputStream stream = null;
      try {      
         // The finally block closes the stream even if writing fails; any exception from opening,
         // writing or closing still reaches the caller.
         stream = new FileOutputStream(file);
         wb.write(stream);
      } finally {
         if (stream != null) {
            stream.close();           
         }
      }
   }
   
   /**
    * Wraps the name in a File and delegates, so both overloads write the same way.
    */
   public void saveAs(final String fileName) throws IOException {
      saveAs(new File(fileName));
   }
   
   
   /**
    * @param args ignored
    */
   public static void main(String[] args) {
      DependencyTable table = new DependencyTable();
      table.generate();
      try {
         // If writing fails, a message and the stack trace are printed instead of ending with an
         // exception.
         table.save();
      } catch (IOException e) {
         System.out.println(SAVE_FAILED_MESSAGE);
         System.out.println(STACK_HEADER);
         e.printStackTrace();
      }
      getDependenciesForPackage(APP_PACKAGE);
   }
}
