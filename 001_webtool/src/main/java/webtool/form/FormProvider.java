package webtool.form;

import java.util.Iterator;

import webtool.path.BrowserItem;
import webtool.site.StaticItem;

/**
 * An object holding forms that a recorded form test can be matched against (the forms of a
 * window, or the choices of a load-test session).
 */
public interface FormProvider
{
    /**
     * @return the forms held
     */
    Iterator getFormIterator();

    /**
     * @return the page the forms come from, for the browser step, or null
     */
    StaticItem getProviderOrigin(BrowserItem bi);
}
