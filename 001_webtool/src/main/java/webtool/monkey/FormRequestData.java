/*
 * Builds one form submission for a raw replay, giving its URL and its POST body from a data row.
 * getURL works out the target from the test's or the form's action and the origin page; GET
 * requests carry the form arguments in the query string, while POST URLs may be rewritten by URL
 * parameterization. getPost builds the body only for POST forms.
 */
package webtool.monkey;

import com.ellelia.data.DataRow;
import com.ellelia.data.DataSourceException;

import java.net.MalformedURLException;
import java.net.URL;

import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.form.Form;
import webtool.form.FormRunner;
import webtool.form.FormTestDataProvider;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;

public class FormRequestData implements RequestData{
    Form form;
    MonkeyTest test;
    WebItem origin;
    ECMAConfiguration config;
    UrlParameterizationData urlParamData;


    public FormRequestData(Form form, MonkeyTest test, WebItem origin, 
        ECMAConfiguration config) 
    {
        this.form = form; this.test = test; this.origin = origin;
        this.config = config;
    }

    public URL getURL(DataRow row) 
        throws DataSourceException
    {
        // Without a form or an origin page no URL can be built.
        if (form == null) return null;
        if (origin == null) return null;

        try {
            String url = null;
            String action = test.getAction();
            // An action set on the test overrides the form's own action.
            if (action == null) action = form.getAction();
            StaticItem actionItem = null;
            // An empty action submits to the origin page's own item.
            if (action == null || action.trim().length() == 0)  { 
                actionItem = origin.getItem();
            } else {
                actionItem = form.getActionItem(origin);
            }

            if (actionItem != null && action != null) {
                // The action without its URL arguments must equal the action item's URL; otherwise
                // the item is dropped and the action is resolved against the origin instead.
                int idx = SiteUtil.findURLArguments(origin, action);
                String baseActionString = 
                    idx == -1 ? 
                        action :
                        action.substring(0, idx);
                if (action != null 
                        && !baseActionString.equals(actionItem.getURL())) { 
                    actionItem = null;
                }
            }
            if (actionItem != null) {
                url = actionItem.getURL();
                if (form.getIsPost() && action != null) {
                    int idx = action.indexOf('?');
                    // For POST forms the query part of the action is kept on the URL.
                    if (idx > -1) url = url + action.substring(idx);
                }
            } else if (origin.getURL() != null) { //resolve the action against the origin
                url = new URL(new URL(origin.getURL()), action).toString();
            } else {
                url = action;
            }            
            if (url == null) return null;
            if (!form.getIsPost()) {
                int idx = url.indexOf('?');
                if (idx > -1) url = url.substring(0, idx);
                FormTestDataProvider provider = 
                    new FormTestDataProvider(row, null);
                url = url + "?" + 
                    FormRunner.createArgs(
                        form, test.getTestProvider(form, provider), config
                    );
            } else if (urlParamData != null) {
                url = urlParamData.getURL(url, row);
            }
            return new URL(url);
        } catch (MalformedURLException e) {
            // A malformed URL gives null instead of throwing.
            return null;
        }
    }

    public byte[] getPost(DataRow row) 
        throws DataSourceException
    {
        // Only POST forms have a body; GET forms return null, since their arguments are in the
        // URL.
        if (form != null && form.getIsPost()) {
            FormTestDataProvider provider = new FormTestDataProvider(row, null);
            return FormRunner.createPostArgs(
                form, test.getTestProvider(form, provider), config
            );
        }
        return null;
    }

    public String getDataSourceName() {
        // The test's data source is preferred to the one used for URL parameterization.
        String testDSName = test.getDataSourceName();
        if (testDSName != null) return testDSName;
        else if (urlParamData != null) return urlParamData.getDataSourceName();
        return null;
    }
    
    public void setUrlParamData(UrlParameterizationData data) {
        urlParamData = data;
    }

}
