package com.ellelia.tool;

import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Default output provider object for running tool.
 */
public class ToolOutputProvider implements OutputProvider, RelocatableBranch {
  /**
   * Class names from older streams are rewritten to these current names in readFrom before the
   * class is loaded.
   */
  private static final String NL_WEBTOOL_MESSAGING_OBJECTOUTPUTPROVIDER = "webtool.messaging.ObjectOutputProvider"; //$NON-NLS-1$
  private static final String NL_WEBTOOL_SOAP_OBJECTOUTPUTPROVIDER = "webtool.soap.ObjectOutputProvider";           //$NON-NLS-1$

  private static final String NL_WEBTOOL_MESSAGING_FTPCLIENT_OP = "webtool.messaging.FTPClientOutputProvider";     //$NON-NLS-1$
  private static final String NL_WEBTOOL_FTP_FTPCLIENT_OP = "webtool.ftp.FTPClientOutputProvider";                 //$NON-NLS-1$

  /**
   * Written by both writeOn and writeExternal. Raising it needs a matching case in readExternal,
   * which accepts only this exact value.
   */
  private static final int VERSION = 1;
  /**
   * Not serialized. The tool manager is looked up again lazily, and readFrom sets the parent
   * again.
   */
  private transient ToolManager toolManager;
  protected List<Tool> outputTools;

  private transient Branch parentBranch;

  /**
   * Constructor
   */
  public ToolOutputProvider() {
    this(null);
  }

  public ToolOutputProvider(Branch parent) {
    setParentBranch(parent);
    outputTools = new ArrayList<Tool>();
  }

  public boolean contains(RelocatableBranch output) {
      return outputTools.contains(output);
  }

  /**
   * Adds the provided tool as an output tool.
   */
  public void addOutput(RelocatableBranch output) {
    // Only Tool instances are kept. Outputs already present, as judged by equals, are ignored
    // without notice.
    if (output instanceof Tool && !outputTools.contains(output)) {
      outputTools.add((Tool) output);
    }
  }

  public void addOutput(RelocatableBranch output, int index) {
    if (output instanceof Tool && !outputTools.contains(output)) {
      // The duplicate test runs first, so a duplicate with an out-of-range index is ignored. A new
      // tool with an index outside 0..size throws IndexOutOfBoundsException.
      outputTools.add(index, (Tool) output);
    }
  }

  public RelocatableBranch createOutput(Object outputType) {
    return getToolManager().createTool(outputType);
  }

  public Iterator<Tool> getOutputs() {
    return outputTools.iterator();
  }

  /**
   * Returns the parent branch of this output provider.
   *
   * @return The parent branch of this output provider.
   * @see com.ellelia.util.Branch
   */
  public Branch getParentBranch() {
    return parentBranch;
  }

  /**
   * Sets the parent branch of this output provider.
   * @see #getParentBranch()
   */
  public void setParentBranch(Branch parent) {
    parentBranch = parent;
  }

  public Iterator< ? > getPossibleOutputs(Vector< ? > currentOutputs) {
    return getToolManager().getToolDescriptors();
  }

  /**
   * Standard Java <code>equals()</code> method which compares two <code>ToolOutputProvider</code>s
   * based on the outputs which are currently linked to each provider.
   *
   * @param obj Right hand side object to compare this to.
   * @return True if the two objects are equivalent.
   */
  public boolean equals (Object obj) {
    // Order matters here: the same tools in a different order compare unequal.
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ToolOutputProvider)) {
      return false;
    }

    ToolOutputProvider other = (ToolOutputProvider)obj;

    if (outputTools.size() != other.outputTools.size()) {
      return false;
    }

    for (int i = 0; i < outputTools.size(); i++) {
      if (!outputTools.get(i).equals(other.outputTools.get(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Standard Java hashCode method, based on the number of outputs.
   *
   * @return The hash code of this object.
   */
  public int hashCode() {
    // Consistent with equals, because equal providers always have the same size. The value changes
    // as outputs are added or removed.
    return outputTools.size();
  }

  /**
   * Returns the tool manager, looking it up or creating one on first use.
   *
   * @return The tool manager.
   */
  protected ToolManager getToolManager() {
    if (toolManager == null) {
      // Falls back to a private ToolManager when the application registers none. The result is
      // cached for this provider.
      toolManager = (ToolManager)AppFeatureProvider.getAppFeature(ToolManager.class);
      if (toolManager == null) {
        toolManager = new ToolManager();
      }
    }
    return toolManager;
  }

  public boolean isValidOutput(Object output) {
    return getToolManager().canCreateToolFrom(output);
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Cleared first, so reading into a reused provider replaces its outputs rather than appending
    // to them.
    outputTools.clear();
    byte version = in.readByteVersion();
    switch (version) {
      case VERSION:
        Tool t;
        int size = in.readInt("outputToolsSize"); //$NON-NLS-1$
        for (int i = 0; i < size; i++) {
          t = Tool.readFrom(in, this);
          // Tools that read back as null are dropped, so the list can end up shorter than the
          // stored size.
          if (t != null) {
              outputTools.add(t);
          }
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Writes this output provider's state, dropping any output recorders first.
   *
   * @param out Stream where the state of this class shall be written.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    Tool tool;
    // Output recorders are removed from the live list, not just skipped, so writing changes this
    // provider. This must happen before the size is written so the count matches the tools that
    // follow.
    for (Iterator<Tool> itr = outputTools.iterator(); itr.hasNext();) {
      tool = (Tool)itr.next();
      if (tool instanceof OutputRecorder) {
        AppLogger.firewall("Attempting to serialize an output recorder, which might be a bug! " + this + ", parent: " + getParentBranch() + " did not detach an output recorder properly. Output recroders are typically used when creating regression controls"); //$NON-NLS-1$ //$NON-NLS-2$
        itr.remove();
      }
    }
    int size = outputTools.size();
    out.writeInt(size, "outputToolsSize"); //$NON-NLS-1$
    for (int i = 0; i < size; i++) {
      tool = (Tool) outputTools.get(i);
      tool.writeOn(out);
    }
  }

  public void removeOutput(RelocatableBranch output) {
    outputTools.remove(output);
  }

  public void removeOutputs() {
    outputTools.clear();
  }

  public static ToolOutputProvider readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    in.startClass();
    int metaVersion = in.readByteVersion();
    // Any version up to VERSION passes here, but readExternal then requires exactly VERSION.
    if (metaVersion > VERSION) {
        throw new UnsupportedVersion(metaVersion);
    }
    String className = in.readClassName();
    // upgrade extracted classes
    if (StringUtil.equals(className, NL_WEBTOOL_SOAP_OBJECTOUTPUTPROVIDER)) {
        className = NL_WEBTOOL_MESSAGING_OBJECTOUTPUTPROVIDER;
    } else if (StringUtil.equals(className, NL_WEBTOOL_MESSAGING_FTPCLIENT_OP)) {
        className = NL_WEBTOOL_FTP_FTPCLIENT_OP;
    }
    Class<?> theClass;
    try {
      theClass = Class.forName(className);
      // The class needs an accessible no-argument constructor and must extend ToolOutputProvider,
      // or a ClassCastException follows. An unknown name throws ClassNotFoundException to the
      // caller.
      ToolOutputProvider top = (ToolOutputProvider) theClass.newInstance();

      // The parent is set and the listener notified before readExternal, so the listener sees the
      // object before its tools are read.
      top.setParentBranch(parent);

      if (in instanceof DeserializationListenerProvider) {
        DeserializationListenerProvider provider = (DeserializationListenerProvider)in;
        DeserializationListener listener = provider.getDeserializationListener();
        if (listener != null) {
          listener.createdObject(top);
        }
      }

      top.readExternal(in);
      in.endClass();
      return top;
    } catch (InstantiationException e) {
        throw new IOException(e);
    } catch (IllegalAccessException e) {
        throw new IOException(e);
    }
  }

  public void writeOn(SerializationOutput out) throws IOException {
    // The order must mirror readFrom: class start, version, class name, body, class end.
    out.startClass(this);
    out.writeByteVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public boolean isEmpty() {
    return outputTools.isEmpty();
  }

  public int size() {
    return outputTools.size();
  }

  public boolean hasEnabledOutputs() {
      for (Iterator<Tool> itr = getOutputs(); itr.hasNext();) {
          Tool tool = (Tool) itr.next();
          if (tool.isEnabled()) {
              return true;
          }
      }
      return false;
  }
}
