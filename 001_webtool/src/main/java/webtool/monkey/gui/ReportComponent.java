package webtool.monkey.gui;

import java.awt.Component;

/**
	A result view component that can be redrawn and may be shown
	as a popup.
*/
public interface ReportComponent
{
	boolean doModemPopup();
	void redraw();
	/**
	 * Returns the AWT component that displays this report.
	 */
	Component getComponent();
}
