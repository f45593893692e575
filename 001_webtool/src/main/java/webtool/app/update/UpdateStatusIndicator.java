/*
 * Shows an update icon in the console status bar and, when updates are announced, a borderless
 * popup near the console's bottom-right corner. indicateUpdates records the flag that isVisible
 * returns, then on the Swing thread refreshes the status bar and, when the flag is true, opens the
 * popup. Clicking either the icon or the popup clears the flag and starts the update wizard. The
 * popup also closes itself after four seconds.
 */
package webtool.app.update;

import com.ellelia.app.App;
import com.ellelia.gui.GradientPanel;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ThreadUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.StatusIndicator;
import webtool.gui.WebtoolConsole;

public class UpdateStatusIndicator implements StatusIndicator {

    private JLabel updateLabel;
    private boolean enabled;
    
    public UpdateStatusIndicator(App app) {
        String NL_ICON = "update";
        updateLabel = new JLabel(app.getIcon(NL_ICON));
        updateLabel.setToolTipText(WebtoolConstants.get("updates.available"));
        updateLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Clears the indicator before the wizard runs, so isVisible returns false from
                // here on.
                indicateUpdates(false);
                UpdateUtil.runUpdateWizard();
            }            
        });
    }
    
    public Component getLabel() {
        return updateLabel;
    }
    
    public boolean isVisible() {
        return enabled;
    }

    public void indicateUpdates(final boolean updates) {
        // Set outside the Swing runnable so isVisible reports the new value as soon as this
        // returns, even before the status bar refresh runs.
        enabled = updates;
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                WebtoolApp app = WebtoolApp.getWebtoolApp();                
                app.getWebtoolConsole().refreshStatusBar();
                if (updates) {
                    showUpdateFrame(app);
                }
            }
        });
        
    }
    
    private void showUpdateFrame(WebtoolApp app) {
        final JFrame frm = new JFrame();
        frm.setUndecorated(true);
        String NL_ICON_LARGE = "update-lg";
        JPanel panel = new GradientPanel();
        panel.add(new JLabel(app.getIcon(NL_ICON_LARGE)));
        panel.add(new JLabel(WebtoolConstants.get("updates.available")));
        panel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                indicateUpdates(false);
                UpdateUtil.runUpdateWizard();
                frm.dispose();
            }
        });
        
        Border border = new SoftBevelBorder(SoftBevelBorder.RAISED);
        panel.setBorder(border);
        
        frm.getContentPane().add(panel);
        frm.pack();
        WebtoolConsole console = app.getWebtoolConsole();
        Point loc = console.getLocationOnScreen();        
        // Aligns the popup's bottom-right corner with the console's. For example, a console at
        // (100, 50) sized 800x600 and a 200x60 popup give (700, 590). pack() must run first so the
        // frame's width and height are known here.
        frm.setLocation(
                (int)(loc.getX() + console.getWidth() - frm.getWidth()),
                (int)(loc.getY() + console.getHeight() - frm.getHeight())
        );
        frm.show();
        
        // A separate thread sleeps 4000 ms and then disposes the frame, so the Swing thread is not
        // blocked while the popup is shown. A click may already have disposed it.
        Thread updateThread = new Thread() {
            public void run() {
                ThreadUtil.sleep(4000);
                frm.dispose();                
            }
        };
        
        updateThread.start();
    }
    
}
