package webtool.ecmascript.interpret;

import FESI.Interpreter.EvaluationSource;

import java.net.URL;

/**
 * A script that comes from a URL: a page's inline script, or an external script file. Error
 * messages name the URL.
 */
public class URLEvaluationSource extends EvaluationSource
{
    private final String url;

    public URLEvaluationSource(String url, EvaluationSource previousSource)
    {
        super(previousSource);
        this.url = url;
    }

    public URLEvaluationSource(URL url, EvaluationSource previousSource)
    {
        this((url != null) ? url.toString() : null, previousSource);
    }

    public String getURL()
    {
        return url;
    }

    public String toString()
    {
        if (url == null)
            return super.toString();
        return url;
    }
}
