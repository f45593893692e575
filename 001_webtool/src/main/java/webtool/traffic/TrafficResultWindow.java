/*
 * Shows a traffic component as a result window that allows deletion, hides the clear menu item and
 * opens the window's popup menu over the component; it offers no text or written output.
 */
package webtool.traffic;

import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindow;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class TrafficResultWindow extends ResultWindow
{

	private JComponent trafficControl;

	public TrafficResultWindow(String title, JComponent trafficComponent)
	{
		super(title);
		this.trafficControl = trafficComponent;
		allowDelete(true);
		showClearMenuItem(false);
		// Both press and release are checked because isPopupTrigger is true on press on some
		// platforms and on release on others.
		trafficComponent.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					doPopup(e,trafficControl);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					doPopup(e,trafficControl);
				}
			}
		});
	}

	public JComponent getComponent()
	{
		// Each call wraps the same component in a new scroll pane.
		return new JScrollPane(trafficControl);
	}

	protected boolean supports(int format)
	{
		return false;
	}

	public void write(Writer out) throws IOException {}

	public String getText()
	{
		return null;
	}

	/**
	 * brings up the popup menu on the given component
	 */
	protected void doPopup(final MouseEvent e, final JComponent comp)
	{
		JPopupMenu p = getPopupMenu(e);
		if (p != null) {
			PopupUtil.show(p, comp, e.getX(), e.getY());
		}
	}
}
