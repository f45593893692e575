package webtool.linktool;

import com.ellelia.net.URLUtil;

import java.io.File;
import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;

/**
 * This class checks file links (that is, links with protocol "file").
 */
public class FileLinkChecker {

    private static final String STR_NON_STANDARD_FILE = WebtoolConstants.get("non.standard.file.url");

    private static final String NL_LOCALHOST = "localhost";

    private LinkChecker linkChecker;
    private LinkTool linkTool;

    /**
     * Creates a {@link FileLinkChecker}.
     * 
     * @param linkChecker           LinkChecker
     * @param linkTool              LinkTool
     */
    FileLinkChecker(LinkChecker linkChecker, LinkTool linkTool) {
        this.linkChecker = linkChecker;
        this.linkTool = linkTool;
    }

    private boolean isNonStandardFileURL(String full) {
        // The length test guards charAt(1). "C:/docs" counts as a drive-letter path, while "/docs"
        // or "C" do not.
        boolean isNonStandard = full.length() >= 2;
        isNonStandard = isNonStandard && Character.isLetter(full.charAt(0));
        isNonStandard = isNonStandard && full.charAt(1) == ':';
        return isNonStandard;
    }

    /**
     * Checks a file-URL. Checks whether it fits the old syntax for FAT drive letter designations. For local files,
     * checks whether the file exists.
     * 
     * @param url                java.net.URL to check
     */
    void checkFileURL(URL url) throws InterruptedException {
        String full = url.toString().substring(7);
        String host = url.getHost();
        String path = url.getFile();
        if (isNonStandardFileURL(full)) {
            // A drive-letter path has no host, so clearing the host sends it to the local
            // existence check below, using the whole remainder as the path.
            host = null;
            path = full;
            if (linkTool.checkBadURL && linkTool.reportBadFileURL) {
                linkChecker.reportBadURL(url.toString(), STR_NON_STANDARD_FILE);
            }
        }
        // The anchor is removed before the path is decoded so that a "#" is never treated as part
        // of the file name.
        path = LinkCheckerUtil.trimAnchor(path);
        if (host == null || host.length() == 0 || host.equals(NL_LOCALHOST)) {
            // no remote host specified - in this case: local file
            // Url decode
            path = URLUtil.decode(path, null, false);
            // check file existence
            File file = new File(path);
            if (!file.exists()) {
                linkChecker.reportMissingPage(url.toString());
                if (!linkTool.checkDuplicates) {
                    linkChecker.putReportedError(url.toString(), new ReportedCheckLinksError(ErrorContext.MISSINGPAGE_ID));
                }
            }
        }
    }

}
