/*
 * Shows simulator log messages in a console panel, with controls above it for the log level, the
 * console's row count and clearing. Strings received through update go to logMessage, which
 * appends them and then sends a LogViewMessage tagged SHOW_FIREWALL with the text to this view's
 * own observers. The clear button sends one tagged HIDE_FIREWALL with a null payload. Those
 * observers register on an inner Observable, and the console contents are saved and restored
 * through writeExternal and readExternal.
 */
package com.ellelia.simulator.logger.view;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.logger.LoggingConstants;
import com.ellelia.simulator.logger.ReadOnlyConsole;
import com.ellelia.simulator.logger.ReadOnlyConsoleWriter;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogView extends JPanel implements Observer {
  private static final int version = 1;

  private static final String STR_CLEAR = ResourceBundleManager.getString("clear");
  private static final String STR_LOG_LEVEL = ResourceBundleManager.getString("log.level");
  private static final String STR_BUFFER_HEIGHT = ResourceBundleManager.getString("buffer.height");

  protected static final int LOG_SIZE_1 = 100;
  protected static final int LOG_SIZE_2 = 200;
  protected static final int LOG_SIZE_3 = 500;

  protected Simulator sim;

  protected ReadOnlyConsole console;
  protected JComboBox logLevelSelection;
  protected JComboBox sizeSelection;
  protected JButton clearBtn;

  /**
   * java.util.Observable only notifies after setChanged, which is protected, so this subclass sets
   * the flag on every call; without it notifyObservers would deliver nothing.
   */
  protected Observable observable = new Observable() {
    public void notifyObservers(Object arg) {
      super.setChanged();
      super.notifyObservers(arg);
    }
  };

  public LogView(Simulator sim) {
    this.sim = sim;

    console = new ReadOnlyConsole(LOG_SIZE_2);
    initGui();
  }

  public void initGui() {
    this.setLayout(new BorderLayout());

    // route config mode logging into the console
    Log.instance().setConfigModeWriter(new ReadOnlyConsoleWriter(console));
    Log.instance().activateAppender(1);

    logLevelSelection = new JComboBox();
    // DEBUG and INFO are offered only when logex() is true; otherwise the list holds only WARN and
    // ERROR.
    if (Log.instance().logex()) {
      logLevelSelection.addItem("DEBUG");
      logLevelSelection.addItem("INFO");
    }
    logLevelSelection.addItem("WARN");
    logLevelSelection.addItem("ERROR");
    // Set before the listener is attached, so building the panel does not call sim.setLogLevel; a
    // priority name missing from the list leaves the first entry selected.
    logLevelSelection.setSelectedItem(LoggingConstants.toString(Log.instance().getPriority()));
    logLevelSelection.addItemListener(new ItemListener() {

      // Swing fires this for the deselected and the newly selected item alike; both calls read the
      // current selection, so the same level is applied twice.
      public void itemStateChanged(ItemEvent e) {
        String selection = logLevelSelection.getSelectedItem().toString();
        sim.setLogLevel(LoggingConstants.toInt(selection));
      }
    });
    sizeSelection = new JComboBox();
    sizeSelection.addItem(String.valueOf(LOG_SIZE_1));
    sizeSelection.addItem(String.valueOf(LOG_SIZE_2));
    sizeSelection.addItem(String.valueOf(LOG_SIZE_3));
    sizeSelection.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        String selection = sizeSelection.getSelectedItem().toString();
        if (selection.equals(String.valueOf(LOG_SIZE_1))) {
          console.setRowCount(LOG_SIZE_1);
        } else if (selection.equals(String.valueOf(LOG_SIZE_2))) {
          console.setRowCount(LOG_SIZE_2);
        } else if (selection.equals(String.valueOf(LOG_SIZE_3))) {
          console.setRowCount(LOG_SIZE_3);
        }
      }
    });
    // The listener is already attached, so this also calls console.setRowCount. For example, a
    // console reporting 200 rows moves the selection from the auto-selected 100 to 200 and sets
    // 200 rows again.
    sizeSelection.setSelectedItem(String.valueOf(console.getRowCount()));

    clearBtn = new JButton(STR_CLEAR);
    clearBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        console.clear();
        observable.notifyObservers(new LogViewMessage("HIDE_FIREWALL", null));
      }
    });
    this.add(console, BorderLayout.CENTER);
    JPanel controlPanel = new JPanel();
    controlPanel.add(new JLabel(STR_LOG_LEVEL));
    controlPanel.add(logLevelSelection);
    controlPanel.add(new JLabel(STR_BUFFER_HEIGHT));
    controlPanel.add(sizeSelection);
    controlPanel.add(clearBtn);
    this.add(controlPanel, BorderLayout.NORTH);
  }

  @Override
  public void update(Observable observable, Object o) {
    // Only String arguments are logged; other notification objects are ignored.
    if (o instanceof String) {
      logMessage((String)o);
    }   
  }

  /**
   * Returns a 0 by 0 size, so the panel asks for no space of its own and the enclosing layout
   * decides it.
   */
  public Dimension getPreferredSize() {
    return new Dimension();
  }

  public ReadOnlyConsole getConsole() {
    return this.console;
  }

  public void logMessage(String message){
    this.console.addMessage(message);
    observable.notifyObservers(new LogViewMessage("SHOW_FIREWALL", message));
  }
  
  public void addObserver(Observer observer){
    this.observable.addObserver(observer);
  }
  
  public void removeObserver(Observer observer){
    this.observable.deleteObserver(observer);
  }
  
  public void removeAllObservers(){
    this.observable.deleteObservers();
  }


  /* ----------------[ Externalization logic ]---------------- */
  public void writeExternal(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeIntVersion(version);
    console.writeExternal(out);

    out.endClass();
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    int version = in.readIntVersion();
    // Versions above 1 throw UnsupportedVersion; a version of 0 or below reaches the default
    // branch and restores no console state.
    if (version > 1) {
      throw new UnsupportedVersion(version);
    }
    switch (version) {
      case 1:
        console.readExternal(in);
        break;

      default:
        break;
    }
    in.endClass();
  }

  /* ---------------[End of Externalization logic ]-------------- */

}
