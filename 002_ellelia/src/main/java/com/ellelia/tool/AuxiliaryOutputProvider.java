package com.ellelia.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The extra outputs of a messaging tool for message attachments: one output
 * provider for the response attachments and one per request attachment.
 */
public class AuxiliaryOutputProvider {

  private static final int VERSION = 1;

  private transient Branch parent;
  private NamedToolOutputProvider responseOutputProvider;
  private final Vector<NamedToolOutputProvider> requestOutputs = new Vector<NamedToolOutputProvider>();

  public AuxiliaryOutputProvider(Branch parent) {
    this.parent = parent;
    responseOutputProvider = new NamedToolOutputProvider(ToolConstants.get("response.attachments"), parent);
  }

  public Branch getParentBranch() {
    return parent;
  }

  /**
   * Returns the output provider of the response attachments.
   */
  public NamedToolOutputProvider getResponseOutputProvider() {
    return responseOutputProvider;
  }

  /**
   * Returns the output providers of the request attachments, in attachment order.
   */
  public synchronized Iterator<NamedToolOutputProvider> getRequestOutputs() {
    return new Vector<NamedToolOutputProvider>(requestOutputs).iterator();
  }

  /**
   * Makes sure there is one request output provider for each of the given
   * number of attachments. Existing providers (and their outputs) are kept.
   */
  public synchronized void prepareRequestProviders(int attachmentsSize) {
    for (int i = requestOutputs.size(); i < attachmentsSize; i++) {
      requestOutputs.add(new NamedToolOutputProvider(
        ToolConstants.get("request.attachment.compound", Integer.valueOf(i + 1)), parent));
    }
  }

  /**
   * Writes this provider; {@link #readFrom(SerializationInput, Branch)} reads it back.
   */
  public synchronized void writeOn(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    responseOutputProvider.writeOn(out);
    out.writeInt(requestOutputs.size(), "requestOutputsSize");
    for (NamedToolOutputProvider op : requestOutputs) {
      op.writeOn(out);
    }
  }

  /**
   * Reads a provider written by {@link #writeOn(SerializationOutput)}.
   */
  public static AuxiliaryOutputProvider readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    AuxiliaryOutputProvider aop = new AuxiliaryOutputProvider(parent);
    aop.responseOutputProvider = (NamedToolOutputProvider) ToolOutputProvider.readFrom(in, parent);
    int size = in.readInt("requestOutputsSize");
    for (int i = 0; i < size; i++) {
      aop.requestOutputs.add((NamedToolOutputProvider) ToolOutputProvider.readFrom(in, parent));
    }
    return aop;
  }
}
