/*
 * Builds a DataSource for a type constant. Each source starts titled with the localized "untitled"
 * string and is linked to its owner when that owner is a Branch. The matching implementation, with
 * its own fresh model, is then attached. Each recognised type returns right after setImpl, so at
 * most one implementation is attached per call.
 */
package com.ellelia.data;

import com.ellelia.db.DbAccount;
import com.ellelia.gui.GuiConstants;
import com.ellelia.util.Branch;

import java.util.TreeMap;

public class DataSourceFactory implements DataSourceTypeConstants {
    private static final String STR_UNTITLED = GuiConstants.get("untitled");

    public static DataSource create(String type, DataSourceOwner suite) {
        DataSource source = new DataSource(STR_UNTITLED);

        // The owner becomes the parent only when it is a Branch; for any other owner, or null,
        // setParentBranch is never called here.
        if (suite instanceof Branch) {
            source.setParentBranch((Branch)suite);
        }

        if (TABLE.equals(type)) {
            DataSourceImpl impl = new TableDataSourceImpl(new SpreadsheetModel());
            source.setImpl(impl);
            return source;
        }

        if (DB.equals(type)) {
            DataSourceImpl impl = new DbDataSourceImpl(new DbAccount(source), source);
            source.setImpl(impl);
            return source;
        }

        if (EXCEL.equals(type)) {
            DataSourceImpl impl = new ExcelDataSourceImpl(
                    null, STR_UNTITLED, new ExcelWorkbookData());
            source.setImpl(impl);
            return source;
        }

        if (FILE.equals(type)) {
            // A file source starts with 100 rows and 4 columns, named in order 0 to 3 as contents,
            // name, size and path.
            SpreadsheetModel model = new SpreadsheetModel(100, 4);

            model.setColumnName(0, FileSpreadsheet.STR_FILE_CONTENTS);
            model.setColumnName(1, FileSpreadsheet.STR_FILE_NAME);
            model.setColumnName(2, FileSpreadsheet.STR_FILE_SIZE);
            model.setColumnName(3, FileSpreadsheet.STR_FILE_PATH);

            DataSourceImpl impl = new FileDataSourceImpl(model, "", source);
            source.setImpl(impl);
            return source;
        }

        if (SECURITY.equals(type)) {
            DataSourceImpl impl = new AttackingDataSourceImpl(new AttackingDataModel(source));
            source.setImpl(impl);
            return source;
        }

        if (WRITABLE.equals(type)) {
            DataSourceImpl impl = new WritableDataSourceImpl(new WritableSpreadsheet());
            source.setImpl(impl);
            return source;
        }

        if (AGGREGATE.equals(type)) {
            // The aggregate source gets an empty TreeMap, so child sources are kept in key order,
            // and receives the owner rather than the new source.
            DataSourceImpl impl = new AggregateDataSourceImpl(
                                                        new TreeMap<String,
                                                                    DataSource>(),
                                                        suite);
            source.setImpl(impl);
            return source;
        }

        if (GROUP.equals(type)) {
            // The group source is built the same way as the aggregate one: an empty TreeMap of
            // children and the owner passed in.
            DataSourceImpl impl = new DataGroupImpl(new TreeMap<String, DataSource>(), suite);
            source.setImpl(impl);
            return source;
        }

        if (REPOSITORY.equals(type)) {
            DataSourceImpl impl = new RepositoryImpl();
            source.setImpl(impl);
            return source;
        }

        // An unknown type, or a null type since every check is constant.equals(type), falls
        // through and returns the source with no implementation attached by this factory.
        return source;
    }
}
