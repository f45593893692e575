/*
 * Replays a recorded browser path as raw requests, one path element per click, without matching
 * links on the rendered page. Each doClick turns the next element's path items into request data,
 * adding a form request first for form tests, and then hands them to the superclass through
 * getRequests. URL parameterization settings read from the element's auxiliary data are attached
 * to every request of that step.
 */
package webtool.monkey;

import com.ellelia.data.DataSourceException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import webtool.form.Form;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.site.AuxString;
import webtool.site.WebItem;

//raw monkey session that replays the requests of a fixed path
public class FixedRawMonkeySession extends RawMonkeySession{
    /**
     * Requests of the current step, replaced on every doClick.
     */
    RequestData[] requests;
    Enumeration enumr;
    public static final String 
        NL_URL_PARAM_SOURCE_KEY = "_wk_urlParam_ds"
       ,NL_URL_PARAM_ARGS_KEY = "_wk_urlParam_args";

    public FixedRawMonkeySession(MonkeyManager mm, MonkeyProfile profile, int id,
        BrowserItem fixedPath) throws DataSourceException
    {
        super(mm, profile, id);
        enumr = fixedPath.getPathElements ();
    }

		@Override
    public void doClick(Monkey monkey) throws InterruptedException {
        // Once the path is exhausted the session finishes instead of clicking.
        if (enumr.hasMoreElements()) {
            BrowserItem item = (BrowserItem)enumr.nextElement();
            PathItem[] items = item.getPathItems();
            if (items != null) {
                int j = 0;
                requests = new RequestData[items.length];
                UrlParameterizationData paramData = getUrlParamData(item);
                // For a form test, slot 0 holds the form request built from the parent's origin
                // page, and the loop below starts at 1, so items[0] is not sent as a plain URL.
                if (item.isFormTest()) {
                    Form form = item.getForm();
                    MonkeyTest test = item.getTest();
                    WebItem origin = //hopefully there is only one
                        item.getParent().getOrigin(form);
                    requests[j] = new FormRequestData
                        (form, test, origin, profile.getConfiguration());
                    requests[j].setUrlParamData(paramData);
                    j++;
                }
                for (; j < items.length; j++) {
                    URL url = null;
                    // A malformed URL leaves url as null in the request.
                    try { url = new URL(items[j].getURL());
                     } catch (MalformedURLException e) { } //ignore
                    requests[j] = new SimpleRequestData(url, 
                        items[j].getPostData2());
                    requests[j].setUrlParamData(paramData);
                }
            }
            else requests = new RequestData[0];
            super.doClick(monkey);
        } else {
            finish();
        }
    }

    protected boolean hasNext () {
		return enumr.hasMoreElements ();
	}
	
	protected RequestData[] getRequests() {
		return requests;
	}
    
    protected long getDelay() {
        // Delay is uniform between 0 and twice the profile delay, so its mean equals the profile
        // delay; a delay of 1000 gives a value from 0 to under 2000.
        return (long)(2.0*Math.random()*profile.getDelay());
    }
    
    private UrlParameterizationData getUrlParamData(BrowserItem item) {
        String dsName = null;
        String argColumns = null;
        AuxString auxSource = 
            (AuxString)item.getData(NL_URL_PARAM_SOURCE_KEY);
        if (auxSource != null) dsName = auxSource.getValue();
        AuxString auxParams =
            (AuxString)item.getData(NL_URL_PARAM_ARGS_KEY);
        if (auxParams != null) argColumns = auxParams.getValue();
        // Parameterization needs the argument columns; the data source name may be null.
        if (argColumns != null) 
            return new UrlParameterizationData(dsName, argColumns);
        else return null;
    }
    
    
}
