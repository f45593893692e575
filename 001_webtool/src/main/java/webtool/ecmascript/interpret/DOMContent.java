package webtool.ecmascript.interpret;

import webtool.site.CookieJar;

/**
 * What the JavaScript emulation of a page works in: the cookies it reads and writes, and the
 * browser configuration it imitates.
 */
public interface DOMContent
{
    /**
     * @return the cookies that document.cookie reads and writes, may be null
     */
    public CookieJar getCookieJar();

    /**
     * @return the configuration of the browser that is imitated
     */
    public ECMAConfiguration getConfiguration();
}
