/*
 * Exposes a file on disk as a DataProvider so tools can read it as characters or bytes and
 * identify it. Callers can get its MIME type, a FileReference, or the File or URL itself through
 * getSpecific. Each read method opens a new reader or stream that the caller must close.
 */
package webtool.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppFeatureProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.site.FileReference;
import webtool.site.WebItemReference;
import webtool.util.WebtoolCommonUtil;

/**
 * <code>FileDataProvider</code> is a <code>DataProvider</code> that allows
 * <code>Tool</code>s to work on files as well as other <code>DataProvider</code>s.
 */
public class FileDataProvider extends FileUsable implements DataProvider {

    public FileDataProvider(File file) {
        super(file);
    }

    /**
     * The batch context is not used; the reader comes from WebtoolCommonUtil.createSmartReader on
     * the wrapped file.
     */
    public Reader getReader(IBatchContext batchContext) throws IOException {
        return WebtoolCommonUtil.createSmartReader(file);
    }

    public InputStream getInputStream(IBatchContext batchContext) throws IOException {
        return new FileInputStream(file);
    }

    /**
     * Falls back to CONTENT_UNKNOWN when no MIMEManager is registered as an application feature.
     */
    public MIMEType getType() {
        MIMEManager imm = (MIMEManager) AppFeatureProvider
                .getAppFeature(MIMEManager.class);
        if (imm != null) {
            return imm.getType(file);
        }
        return MIMEType.CONTENT_UNKNOWN;
    }

    public String getIdentifier() {
        return file.toString();
    }

    /**
     * isAssignableFrom matches the requested class or any supertype, so getSpecific(Object.class)
     * returns the File because that test runs first. A URL request returns null if the conversion
     * throws, as does any other class.
     */
    public Object getSpecific(Class<?> theClass) {
        if (theClass.isAssignableFrom(File.class)) {
            return file;
        } else if (theClass.isAssignableFrom(URL.class)) {
            try {
                return FileUtil.toURL(file);
            } catch (MalformedURLException e) {
                // shouldn't really happen
            }
        }
        return null;
    }

    public WebItemReference getReference() {
        return new FileReference(file);
    }



    /**
     * Each call wraps this provider in a new DataInputWrapper.
     */
    public IToolInput getToolInput() {
        return new DataInputWrapper(this);
    }
}
