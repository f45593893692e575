package webtool.site;

/**
 * A site and the target it is about to be published to.
 */
class PublishItem
{
    final WebSite site;
    final TargetLocation target;

    PublishItem(WebSite site, TargetLocation target)
    {
        this.site = site;
        this.target = target;
    }
}
