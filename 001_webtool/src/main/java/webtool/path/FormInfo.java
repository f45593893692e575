package webtool.path;

import webtool.form.FormData;

/**
 * The forms read from the page of a window during a walk, with the path
 * item that loaded the page.
 */
class FormInfo
{
    /** The path item that loaded the page, or null. */
    final PathItem pi;

    /** The forms of the page. */
    final FormData data;

    FormInfo(PathItem pi, FormData data)
    {
        this.pi = pi;
        this.data = data;
    }
}
