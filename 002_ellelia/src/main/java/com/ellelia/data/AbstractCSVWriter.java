package com.ellelia.data;

import com.ellelia.file.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * This class will write to the CSV file that is passed in in the constructor, one value at a time. A value here corresponds to a single column element.
 * What makes this useful is the newRow method, which allows you to start writing out a whole new row, one value at a time.  All delimiters are handled properly.
 * Use this operate much like you would use a stream.
 * <p>
 * Although this class implements Closeable, it is safe to call finish and then close on this object.  If will allow you to call finish again.
 * </p>
 */
public abstract class AbstractCSVWriter implements DataSourceWriter
{
    private boolean overwrite;
    private String delimiter;
    private File dir;
    private String suffix;
    private File file;
    private boolean firstValue;
    private Writer writer;

    public AbstractCSVWriter(File parentDir, String fileSuffix, String theDelimiter, boolean overwrite) throws IOException
    {
        this.dir = parentDir;
        this.suffix = fileSuffix;
        this.delimiter = theDelimiter;
        this.overwrite = overwrite;
    }

    /**
     *
     * @param filePrefix the file name, without the suffix, for the csv data source.
     */
    protected void setWriter(String filePrefix) throws IOException
    {
        // The suffix is appended as given, so prefix "data" and suffix ".csv" give "data.csv"
        // inside the parent directory.
        file = new File(dir, filePrefix + suffix);
        // An existing file is refused before any writer is created, so it is never truncated
        // unless overwrite was requested.
        if(file.exists() && !overwrite)
        {
            throw new IOException("File already exists: " + FileUtil.attemptCanonicalPath(file));
        }
        writer = createWriter(file);
        // Reset so the first value of the new file is written without a leading delimiter.
        firstValue = true;
    }

    /**
     * NOTE: this may be overridden when deciding what kind of Writer is to be returned,
     *
     * @param theFile the file to be written to.
     * @return the writer for this file.
     */
    protected Writer createWriter(File theFile) throws IOException {
        return new BufferedWriter(new FileWriter(theFile));
    }

    /**
     * This method will get the current writer.
     *
     * @return the writer currently being used.
     */
    protected Writer getWriter() {
        return writer;
    }

    /**
     * This method will write a value to the current CSV file.  If the writer is null, nothing will be written.
     * A null value is written as an empty value.
     * @param value the value to be written.
     * @throws IOException
     */
    @Override
    public void write(String value) throws IOException
    {
        // Before setWriter has been called, values are dropped silently instead of failing.
        if(writer == null)
        {
            return;
        }
        if(value != null)
        {
            // Quotes are doubled first, so a value with a quote always ends up wrapped; e.g. ab"c
            // is written as "ab""c".
            value = value.replaceAll("\"","\"\"");
            if(value.contains(delimiter) || value.contains("\n") || value.contains("\""))
            {
                value = "\"" + value + "\"";
            }
        }
        else
        {
            // Null still takes a field slot, so the following values stay in their columns.
            value = "";
        }
        if(firstValue)
        {
            writer.write(value);
            firstValue=false;
        }
        else
        {
            // The delimiter goes before every value except the first in a row, so rows carry no
            // trailing delimiter.
            writer.write(delimiter + value);
        }
    }


    /**
     * This method will start a new row to be written to.  In layman's terms, it will push in a new line.
     *
     * @throws IOException
     */
    @Override
    public void newRow() throws IOException
    {
        if(writer != null) {
            // Rows always end with a bare "\n", whatever the platform line separator is.
            writer.write("\n");
            firstValue = true;
        }
    }



    /**
     * This method will flush the writer and close it.  However calls can still be made to this object
     * after finish has been called.
     *
     * @throws IOException
     */
    @Override
    public void finish() throws IOException
    {
        if(writer != null) {
            // The writer field is kept after closing; closing it again from close() has no effect
            // under the Closeable contract.
            writer.close();
        }
    }

    /**
     * This method will close the stream safely.
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        if(writer != null)
        {
            writer.close();
        }
    }

    /**
     * This method will work on the assumption that a CSV file was just created and will return it.  If no file has been created (in other words a setWriter has not been called), null will be returned.
     * @return the file being written to.
     */
    @Override
    public File getFile() {
        return file;
    }
}
