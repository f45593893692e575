/*
 * Wraps an AgentGroup for clipboard transfer under one custom DataFlavor. It writes the group with
 * AgentGroup.writeOn and rebuilds it with AgentGroup.readFrom.
 */
package com.ellelia.simulator;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

public class AgentGroupClipboardItem
  extends ClipboardItem
{
  //---------------------------------------------------------------------------
  // Ctors
  //---------------------------------------------------------------------------
  public AgentGroupClipboardItem()
  {
    // An item with no contents is used only to test flavor compatibility, as AgentGroup.canPaste
    // does.
    this(null);
  }

  public AgentGroupClipboardItem(AgentGroup ag)
  {
    contents = ag;
    fillFlavors();
  }

  //---------------------------------------------------------------------------
  // Overrides
  //---------------------------------------------------------------------------
  protected void fillFlavors()
  {
    String NL_DATA_FLAVOR = "ParaSoft LoadTest Test Suite Profile";
    flavors = new DataFlavor[] { new DataFlavor(AgentGroupClipboardItem.class, NL_DATA_FLAVOR) };
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    contents = AgentGroup.readFrom(in);
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // The global write-to-file flag is forced on only while the group is written, then set back to
    // its previous value. If writeOn throws, the flag is not restored.
    boolean bak = SimulatorConfiguration.isWriteToFile();
    SimulatorConfiguration.writeToFile(true);
    ((AgentGroup)contents).writeOn(out);
    SimulatorConfiguration.writeToFile(bak);
  }
}
