/*
 * Describes a CSV data source as a file location plus four parsing options (delimiter, quote,
 * trimming, header row), and turns that file into a Data table. The static readData opens the file
 * with the encoding set in preferences and runs a CSVParser whose callback handler adds each
 * header name as a column and stores each row by position. The instance readData resolves the
 * location, delegates to the static method and caches the result in the inherited data field.
 * writeExternal and readExternal persist the same fields in a fixed order under a version byte,
 * and readExternal can still read versions 1 to 4.
 */
package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.csv.CSVContentHandler;
import com.ellelia.util.csv.CSVParser;
import com.ellelia.util.csv.CSVQuote;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Implementation for <code>ExternalDataSourceImpl</code> that reads
 * data from a Comma Separated Values (CSV) file.
 */
public class CSVDataSourceImpl extends DataSourceImpl implements ExternalDataSourceImpl {
    /**
     * The version written by writeExternal; readExternal accepts 1 up to this value.
     */
    private static final int VERSION = 5;

    private RelativeLocation file;
    /**
     * The defaults are comma, the default quote, no trimming and a header row, as used by the
     * package-private constructors.
     */
    private CSVDelimiter delimiter = CSVDelimiter.DEFAULT_DELIMITER;
    private CSVQuote quote = CSVQuote.DEFAULT_QUOTE;
    private boolean trimFields = false;
    private boolean firstRowIsColumnName = true;

    CSVDataSourceImpl() {
        super();
    }

    CSVDataSourceImpl(RelativeLocation file) {
        this(file, CSVDelimiter.DEFAULT_DELIMITER);
    }

    CSVDataSourceImpl(RelativeLocation file, CSVDelimiter delimiter) {
        this.file = file;
        this.delimiter = delimiter;
    }

    /**
     * Passes the same RelativeLocation reference to the copy, together with the delimiter, quote,
     * trimming and header settings.
     */
    @Override
    public DataSourceImpl createCopy() {
        CSVDataSourceImpl newImpl = new CSVDataSourceImpl(file, delimiter);
        newImpl.quote = quote;
        newImpl.setTrimFields(trimFields);
        newImpl.setFirstRowIsColumnName(firstRowIsColumnName);
        return newImpl;
    }

    public String getType() {
        return DataSourceControl.CSV;
    }

    public RelativeLocation getFile() {
        return file;
    }

    public void setFile(RelativeLocation file) {
        this.file = file;
    }

    public CSVDelimiter getDelimiter() {
        return delimiter;
    }

    /**
     * The string is mapped through CSVDelimiter.getDelimiter, so text it does not recognise, such
     * as "|", becomes CSV.
     */
    public void setDelimiter(String newDelimiter) {
        delimiter = CSVDelimiter.getDelimiter(newDelimiter);
    }

    public CSVQuote getQuote() {
        return quote;
    }

    /**
     * A null quote is reported through AppLogger.firewall and ignored, and the previous quote
     * stays in force.
     */
    public void setQuote(String newQuote) {
        if (newQuote == null) {
            AppLogger.firewall("Did not expected quote to be null!");
            return;
        }
        quote = CSVQuote.getQuote(newQuote);
    }

    public boolean getTrimFields() {
        return trimFields;
    }

    public void setTrimFields(boolean trim) {
        trimFields = trim;
    }

    public boolean getFirstRowIsColumnName() {
        return firstRowIsColumnName;
    }

    public void setFirstRowIsColumnName(boolean first) {
        firstRowIsColumnName = first;
    }

    /**
     * Both the superclass's conditions and a file location are required.
     */
    public boolean isReady() {
        if (super.isReady() && file != null) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the location with this source's variable resolver, stores the parsed table in data
     * and returns it. Without a file it returns null and leaves data unchanged.
     */
    protected Data readData(RowSpecifier specifier) throws DataSourceException {
        if (file != null) {
            data = readData(file.getFile(VariableResolverUtil.getVariableResolver(this)), specifier, delimiter, quote, trimFields, firstRowIsColumnName);
            return data;
        }
        return null;
    }

    /**
     * The method is static so that the column viewer panel can preview a file without building an
     * implementation first. It returns null for a null location.
     */
    protected static Data readData(final BaseLocation file, final RowSpecifier specifier, final CSVDelimiter delimiter,
                                   final CSVQuote quote, final boolean trimFields, final boolean firstRowIsColumn)
        throws DataSourceException {
        if (file == null) {
            return null;
        }

        Reader reader = null;
        try {
            final Data data = new Data();
            CSVContentHandler handler = new CSVContentHandler() {
                // rowCount starts at 0 and advances once per callback, so the first row passed to
                // onRow is stored as row 0. Values are stored by field position: the third field
                // goes to column 2.
                int rowCount = 0;

                public void onColumn(String name) {
                    data.addColumn(name);
                }

                public void onRow(List<String> values) {
                    for (int col = 0; col < values.size(); col++) {
                        data.putValue(values.get(col), rowCount, col);
                    }
                    rowCount++;
                }

                // Each parser warning is shown with the file name as a prefix, for example
                // "data.csv: <warning>".
                public void onParserWarning(String warning) {
                    AppLogger.showMessage(file.getName() + ": " + warning);
                }
            };

            CSVParser parser = new CSVParser(handler, firstRowIsColumn, delimiter.getString(), quote, trimFields, true);
            reader = file.openReader(PreferencesDependentUtil.getPreferencesEncoding(false));
            parser.parse(reader);

            return data;

        } catch (IOException e) {
            String msg = e.getMessage();
            if (msg != null) {
                throw new DataSourceException(msg);
            } else {
                throw new DataSourceException();
            }
        } finally {
            // The reader is closed whether parsing succeeded or failed. A failure to close is only
            // logged, so it cannot replace the result or the exception already in flight.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * The field order here must match the case chain in readExternal: version, superclass state,
     * quote id, trim flag, header flag, delimiter id, then a presence flag followed by the file,
     * and finally the column names.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeInt(quote.getId(), "quote", CSVQuote.DOUBLE_QUOTE.getId());
        out.writeBoolean(trimFields, "trimFields");
        out.writeBoolean(firstRowIsColumnName, "firstRowIsColumnName", true);
        out.writeInt(delimiter.getId(), "delimiter", CSVDelimiter.CSV.getId());
        out.writeBoolean(file != null, "file");
        if (file != null) {
            file.writeOn(out);
        }
        writeColumnNames(data, out);
    }

    /**
     * Falling through the switch reads the newest fields first, then older ones. For example,
     * version 3 reads the delimiter id, the legacy custom-delimiter string and the file flag.
     * Version 1 reads nothing in the switch and then gets its file from FileUtil.readFileAdaptor.
     * Every version ends by reading the column names.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();

        if (version >= 1 && version <= VERSION) {
            super.readExternal(in);

            switch (version) {
                case 5:
                case 4: {
                    int q = in.readInt("quote", CSVQuote.DOUBLE_QUOTE.getId());
                    quote = CSVQuote.getQuote(q);
                    trimFields = in.readBoolean("trimFields");
                    firstRowIsColumnName = in.readBoolean("firstRowIsColumnName", true);
                }
                case 3: {
                    int d = in.readInt("delimiter", CSVDelimiter.CSV.getId());
                    delimiter = CSVDelimiter.getDelimiter(d);
                    // Streams older than VERSION carry a custom-delimiter string after the id, and
                    // it must be read to keep the stream aligned. A stored CUSTOM id is replaced
                    // by the delimiter that string maps to; for example ";" becomes SEMICOLON, and
                    // text it does not recognise becomes CSV.
                    if (version < VERSION) {
                        String customDelimiter = in.readUTF("customDelimiter");
                        if (delimiter == CSVDelimiter.CUSTOM) {
                            delimiter = CSVDelimiter.getDelimiter(customDelimiter);
                        }
                    }
                }
                case 2:
                    if (in.readBoolean("file")) {
                        file = RelativeLocation.readFrom(in, parentBranch);
                    }
                    //Fall thru
                case 1:
                    break;

                //Any new versions, they must have added a case above
                default:
                    throw new UnsupportedVersion(version);
            }

            if (version < 2) {
                file = FileUtil.readFileAdaptor(in, parentBranch);
            }
            data = readColumnNames(in);
            return;
        }
        throw new UnsupportedVersion(version);
    }

    /**
     * Writes a Configuration element holding a Resource element that contains the XML-converted
     * file path, or an empty string when no file is set.
     */
    public void writeConfiguration(Writer out, WriteContext wc,
                                   DataSource specifier)
        throws IOException {
        out.write("<Configuration>");
        out.write("<Resource>");
        out.write(XMLUtil.toXML((file != null) ? file.getPath() : "", false, true));
        out.write("</Resource>");
        out.write("</Configuration>");
    }

    /**
     * Visits the file location only if one is set.
     */
    public void accept(ResourceVisitor visitor) {
        if (file != null) {
            visitor.visit(file);
        }
    }
}
