package webtool.applet;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The UI for the AppletViewer.  Shows an applet in a dialog whose size
 * is locked to the size of the applet.
 */
public class AppletViewer
	extends JDialog
{
	/** The prefix for the applet title */
	private static final String APPLET_TITLE_PREFIX = "Applet: ";
	
	/** The layout position of the applet in its wrapper */
	private static final String CENTER = "Center";
	
	/**
	 * Creates an instance of the AppletViewer
	 * @param ba The BrowserApplet the we're viewing
	 */
	public AppletViewer(BrowserApplet ba)
	{
		super(App.getApp().getConsole(), APPLET_TITLE_PREFIX + ba.getAppletName());

		Applet applet = ba.getApplet();
		applet.setSize(new Dimension(ba.width, ba.height));
		
		getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setPreferredSize(new Dimension(ba.width, ba.height));
		wrapper.add(applet, CENTER);
		getContentPane().add(wrapper);
		
		pack();
		setResizable(false);
		
		DialogUtil.centerDialog(App.getApp().getConsole(), this);
		ba.appletInit();
		
		setVisible(true);
	}
}
