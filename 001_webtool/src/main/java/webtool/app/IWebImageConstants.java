/*
 * Image file names for the open and closed variants of three node kinds, shared as interface
 * constants.
 */
package webtool.app;

public interface IWebImageConstants {
    final String NL_PVA = "pva-box-open.gif"; //$NON-NLS-1$
    final String NL_PVA_CLOSED = "pva-box.gif"; //$NON-NLS-1$
    final String NL_PVN = "pvn-box-open.gif"; //$NON-NLS-1$
    final String NL_PVN_CLOSED = "pvn-box.gif"; //$NON-NLS-1$
    final String NL_ETEST = "enterpr.gif"; //$NON-NLS-1$
    final String NL_ETEST_CLOSED = "enterpr_closed.gif"; //$NON-NLS-1$
}
