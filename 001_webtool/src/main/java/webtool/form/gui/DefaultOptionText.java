package webtool.form.gui;

import webtool.app.WebtoolConstants;

/**
 * The texts of the choices that input controls offer besides the input's own values.
 */
final class DefaultOptionText
{
    static final String DEFAULT = WebtoolConstants.get("default");
    static final String NONE = WebtoolConstants.get("none");

    private DefaultOptionText()
    {
    }
}
