package webtool.site;

import webtool.app.WebtoolApp;

/**
 * Site data that must take part in the life of the site: it is told when the
 * site is opened, saved and closed.
 */
public interface SiteContext
{
    void startup(WebtoolApp app, WebSite site);

    void saving(WebtoolApp app, WebSite site);

    void shutdown(WebtoolApp app, WebSite site);
}
