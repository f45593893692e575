/*
 * Samples JVM heap use in two modes. cmdStart() prints one line to standard output every minute
 * from a background thread. start() and main() open a window whose ProgressGraph plots used memory
 * and total heap in kilobytes. go() loops forever on its calling thread, sleeping delay ms between
 * samples, and posts each sample to the Swing side through invokeSoonest.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.ThreadUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

public class MemoryGraph extends JFrame {
  // Constants
  private static final String STR_MEMORY_USAGE_HEAP = WebtoolConstants.get("memory.usage.heap.size"), STR_RUN_GC = WebtoolConstants.get("run.gc"), STR_K_BYTES = WebtoolConstants.get("kbytes");
  private static final String NL_MM_DD_YYYY = "MM/dd/yyyy  HH:mm:ss";
  private static final String NL_KB = " kb";
  private static final String NL_SOUTH = "South";
  private static final String NL_CENTER = "Center";
  
  // Data
  ProgressGraph pg;
  /**
   * startTime is the zero of the x axis, and maxMemory is the peak used KB. Both are reset by
   * go().
   */
  long startTime;
  long maxMemory;
  static final SimpleDateFormat format = new SimpleDateFormat(NL_MM_DD_YYYY);
  
  /** Cmd start */
  public static void cmdStart() {
    final Runtime runtime = Runtime.getRuntime();
    Thread th = new Thread() {

      public void run() {
        for (;;) {
          // Get memory
          System.gc();
          ThreadUtil.sleep(500);
          System.gc();
          long heap = runtime.totalMemory();
          // Used memory is total minus free. Both are divided by 1024 for output, so a total of
          // 262144000 bytes prints as 256000.
          long memory = heap - runtime.freeMemory();
          System.out.println(WebtoolConstants.get("heap.memory.compound", format.format(new Date()), StringUtil.l2ac(heap / 1024), NL_KB, StringUtil.l2ac(memory / 1024)));
          // Sleep one minute
          ThreadUtil.sleep(60L * 1000L);
        }
      }
    };
    th.start();
  }
  
  public static void start() {
    App.setupGUIDefaults();
    final MemoryGraph mg = new MemoryGraph(300);
    Thread th = new Thread() {

      public void run() {
        // go() never returns, so it runs on its own thread and start() returns at once.
        mg.go(1000);
      }
    };
    th.start();
  }
  
  public MemoryGraph(int length) {
    super(STR_MEMORY_USAGE_HEAP);
    try {
      SwingUtil.setIconImages(this, App.getApp().getAppIcons());
    } catch (Throwable t) {
    	;
    }
    // go() feeds series index 0 (used KB) and series index 1 (total heap KB).
    pg = new ProgressGraph(2, length);
    pg.setBrightness(0.5f);
    pg.setShowGrid(true);
    pg.setRightTicks(true);
    pg.setLockMinY(true, 0);
    JPanel p = pg.createGraph(600, 500);
    JButton gc = new JButton(STR_RUN_GC);
    gc.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The three collections, 500 ms apart, run off the event thread so the window stays
        // responsive.
        Thread th = new Thread() {
          public void run() {
            for (int i = 0; i < 3; i++) {
              System.gc();
              ThreadUtil.sleep(500);
            }
          }
        };
        th.start();
      }
    });
    JPanel p1 = new JPanel();
    p1.add(gc);
    p.add(NL_SOUTH, p1);
    getContentPane().add(NL_CENTER, p);
    pack();
    setVisible(true);
  }

  public void go(int delay) {
    startTime = System.currentTimeMillis();
    maxMemory = 0;

    // Configure output
    pg.setDelay(delay);
    pg.setYLabel(STR_K_BYTES);
    pg.setDrawDots(false);
    final Runtime runtime = Runtime.getRuntime();

    // Go
    for (;;) {
      // Sleep
      ThreadUtil.sleep(delay);

      // Fetch info soonest
      SwingUtil.invokeSoonest(new Runnable() {
        public void run() {
          long now = System.currentTimeMillis();
          // The x value is whole seconds since go() started; for example, 3500 ms gives 3.
          long t = (now - startTime) / 1000;
          long heap = runtime.totalMemory();
          long memory = (heap - runtime.freeMemory()) / 1024;
          heap = heap / 1024;
          // The peak covers only the samples taken in this window, not the memory use between
          // them.
          maxMemory = Math.max(maxMemory, memory);
          pg.setXLabel(format.format(new Date()));
          pg.setYLabel(WebtoolConstants.get("heap.colon.kb.compound", Long.toString(heap), Long.toString(memory), Long.toString(maxMemory)));
          pg.updateGraph(0, t, memory);
          pg.updateGraph(1, t, heap);
        }
      });
    }
  }
  
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      start();
    } else {
      App.setupGUIDefaults();
      // A non-numeric argument throws NumberFormatException out of main.
      int delay = Integer.parseInt(args[0]);
      final MemoryGraph mg = new MemoryGraph(300);
      mg.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Only this mode exits on close; the start() path adds no such listener.
          System.exit(0);
        }
      });
      mg.go(delay);
    }

  }
}
