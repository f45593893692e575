/*
 * Rebuilds page context for rendering rather than for analysis, and keeps messages quiet. For each
 * browser window holding a PathItem, it stores the parsed HTML on the item and records the
 * window's temp file as a file URL. Frames written as iframe tags are pointed at a local temp file
 * by inserting a src attribute; other frames use the inherited handling.
 */
package webtool.path;

import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.util.StringUtil;

import java.io.File;

import webtool.browser.BrowserContainer;
import webtool.site.WebItem;

/**
 * Reconstructs contexts
 */
public class RendererContextReconstructor extends PathContextReconstructor {

  protected static final String RENDERER_TMP_FILE = "RendererTmpFile";

  private static final String SRC_FILE_PREFIX = " src='file://";

  /**
   * @see webtool.path.PathContextReconstructor#updateWindowItem(webtool.browser.BrowserContainer,
   *      com.ellelia.html.HTMLData)
   */
  protected void updateWindowItem(BrowserContainer win, HTMLData data) {
    // Windows whose stored item is not a PathItem are left unchanged.
    WebItem item = (WebItem) win.getData("BWITEM");
    if (item instanceof PathItem) {
      PathItem pi = (PathItem) item;
      pi.indexAndStoreHTMLData(data);
      File tmp = win.getTempFile();
      if (tmp != null) {
        String tmpFilePath = FileUtil.toURLString(tmp);
        // Stored as disposable data under this key, so the temp file location is not meant to be
        // kept with the item.
        pi.putDisposableData(RENDERER_TMP_FILE, tmpFilePath);
      }
    }
  }

  /**
   * @see webtool.path.PathContextReconstructor#showMessages()
   */
  protected boolean showMessages() {
    return false;
  }

  /**
   * @see webtool.path.PathContextReconstructor#updateFrame(com.ellelia.html.BeginAnchor,
   *      java.io.File)
   */
  protected void updateFrame(BeginAnchor frame, File tmpFile) {
    String body = frame.getBody();
    int idx = StringUtil.indexOfIgnoreCase(body, "iframe");
    if (idx > -1) {
      idx += "iframe".length();
      String url = createLocalFileUrl(tmpFile);
      body = body.substring(0, idx) + SRC_FILE_PREFIX + url + "'" + body.substring(idx);
      frame.setBody(body);
    }
    else {
      super.updateFrame(frame, tmpFile);
    }
  }

  /*--------------------------------------------------------[ business methods end here ]----*/

  /** @see webtool.path.PathContextReconstructor#isForRendering() */
  protected boolean isForRendering() {
    return true;
  }
}
