/*
 * Output recorder that captures a DataProvider's output during a run and stores it as a regression
 * control in the given DiffTool. applyTool lets the superclass run first, then picks the diff mode
 * from the data's MIME type, reads the content as a string or as bytes, stores it under a control
 * key, and names the tool with a timestamp. The recorded flag, set by that naming step, decides at
 * detach whether the creator is asked to remove the diff tool.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.data.DataRetrievedKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputRecorder;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import webtool.app.WebtoolConstants;
import webtool.diff.DiffTool;
import webtool.diff.DiffUtil;
import webtool.diff.RegressionOptions;
import webtool.mime.MIMEType;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;

public class RegressionControlOutputRecorder extends OutputRecorder
{
    private static final String DIFF_CONTROL_GEN = WebtoolConstants.get("diff.control.gen");
    
	/**
	 * Becomes true only once doPostSetup runs, and detach returns it.
	 */
	private boolean recorded = false;
    
	private AbstractRegressionControlCreator _creator;
    private RegressionOptions regOptions;
    private ToolTest toolTest;
    private DiffTool diffTool;

	/**
	 * Constructor for RegressionControlOutputRecorder.
	 */
	public RegressionControlOutputRecorder(AbstractRegressionControlCreator creator, RegressionOptions regOptions,
            ToolTest toolTest, DiffTool diffTool)
    {
        _creator = creator;
        this.regOptions = regOptions;
        this.toolTest = toolTest;
        this.diffTool = diffTool;
	}

	public boolean accepts(ToolUsable usable)
	{
		// Only DataProvider usables are recorded.
		return usable instanceof DataProvider;
	}
    
    protected Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context) throws InterruptedException {
        // The superclass runs first and its result is returned unchanged; an IOException while
        // reading skips naming, so recorded stays false and the error is only logged as a warning.
        Object ret = super.applyTool(toolUsable, batchContext, context);
        if(toolUsable instanceof DataProvider) {
            try {
                Object bsw = readAndSetMode((DataProvider)toolUsable, batchContext);
                updateControl(bsw, batchContext);
                doPostSetup();
            } catch (IOException e) {
              Logger.getLogger().warn( e );
            }
        }
        return ret;
    }
    
    public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException
    {
        return super.endBatch(b, context, success);
    }
    
    public boolean detach() {
        // With nothing recorded the creator may drop the diff tool before the superclass detaches.
        if (!recorded) {
            _creator.removeDiffToolIfNecessary();
        }
        super.detach();
        return recorded;
    }
    
    // modes: 2 = XML, 3 = JSON, 1 = plain text
    private void configureTextDiff(MIMEType type) throws InterruptedException {
        // XML is checked before JSON, and a null MIME type falls through to plain text.
        if(type != null && type.isXMLFormat()) {
            diffTool.setMode(2);
        } else if (type != null && type.isJSON()) {
            diffTool.setMode(3);
        } else {
            diffTool.setMode(1);
        }
        
        diffTool.setRegressionOptions(regOptions);
        
    }

    private Object readAndSetMode(DataProvider dataProvider, BatchContext batchContext)throws InterruptedException, IOException {
        MIMEType mimeType = DiffUtil.getMimeTypeForCreatingDiff(dataProvider, batchContext);
        // Text types are read as a String with a text diff mode; all others are read as raw bytes,
        // with the input source taken from the regression options.
        if (mimeType.isText()) {
            configureTextDiff(mimeType);
            return WebTool.readString(dataProvider, batchContext);
        } else {
            // binary mode
            diffTool.setMode(0);
            diffTool.setInputSource(this.regOptions.getSource());
            return WebTool.readBytes(dataProvider, batchContext);
        }
    }

    private void updateControl(Object bsw, BatchContext batchContext) {
        final ControlKey key;
        Map<DataRetrievedKey, String> dataRetrieved = batchContext.getDataRetrieved();
        // With retrieved data-source rows and a non-zero regression type, each row gets its own
        // key built from the data, row number and parent suite; otherwise one shared key is used.
        // A missing parent suite is reported, but the key is still built with null.
        if (dataRetrieved != null && regOptions.getType() != 0) {
            TestSuite suite = this.toolTest.getParentTestSuite();
            if (suite == null) {
                AppLogger.firewall("Test " + this.toolTest + " without a parent test suite");
            }
            key = new ControlKey(dataRetrieved, batchContext.getDataRetrievedRow(), suite);
        } else {
            key = ControlKey.SINGLE_CONTROL_KEY;
        }
        // A failed store marks the batch as having fatal errors instead of throwing.
        if (!diffTool.updateControl(key, bsw)) {
            batchContext.setHasFatalErrors();
        }
    }

    private void doPostSetup() {
        // The name is the localized prefix, a space, the current date-time in the default locale
        // format, then a period.
        String controlName = new StringBuilder(String.valueOf(DIFF_CONTROL_GEN)).append(' ').append( DateFormat.getDateTimeInstance().format(new Date())).append( '.' ).toString();
        this.diffTool.setName(controlName);
        // also set the name via the creator's back door
        this._creator.setDiffToolNameViaHack( controlName, diffTool );
        // Set before it is passed on, so the diff tool is told a regression was created.
        this.recorded = true;
        this.diffTool.setCreatedRegression(this.recorded);
    }
    
}
