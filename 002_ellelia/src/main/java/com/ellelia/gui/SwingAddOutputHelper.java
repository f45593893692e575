/*
 * Adapts an OutputMutableTreeNode to AddOutputHelper. The node's user object goes to the
 * superclass, while wizard command creation, named-object and output listing, reference checks and
 * icon lookup are forwarded to the node. Licensing and feature-set checks answer true for every
 * descriptor.
 */
package com.ellelia.gui;

import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;
import com.ellelia.util.NamedObject;

import java.util.Iterator;
import java.util.Vector;

/** Swing specific implementation of AddOutputHelper. */
public class SwingAddOutputHelper extends AddOutputHelper {

  /** My node. */
  private OutputMutableTreeNode node;

  /** Create a new helper, given a node. */
  public SwingAddOutputHelper(final OutputMutableTreeNode _node) {
    // The node is dereferenced before the field is set, so a null node throws NullPointerException
    // here.
    super(_node.getUserObject());
    this.node = _node;
  }

  @Override
  public WizardCommand createNewOutputWizardCommand(final OutputProvider outputProvider, final Object outputType,
      final ExecutableToolConfiguration toolConfig) {
    return node.createNewOutputWizardCommand(outputProvider, outputType, toolConfig);
  }

  @Override
  public WizardCommand createExistingOutputWizardCommand(final OutputProvider outputProvider,
      final NamedObject namedObject) {
    return node.createExistingOutputWizardCommand(outputProvider, namedObject);
  }

  @Override
  public Iterator<NamedObject> getNamedObjects() {
    return node.getNamedObjects();
  }

  @Override
  public Vector<?> getOutputs() {
    return node.getOutputs();
  }

  @Override
  public boolean isLegalReference(final OutputProvider provider, final NamedObject namedObject) {
    return node.isLegalReference(provider, namedObject);
  }

  @Override
  public void setupIcon(final ExecutableToolConfiguration tool, final Object outputType) {
    // The icon is looked up on the node by output type and stored on the tool configuration, so
    // setupIcon changes the tool rather than returning a value.
    tool.setIcon(node.findIcon(outputType));
  }

  @Override
  protected boolean isLicensed(final Object descriptor) {
    return true;
  }

  @Override
  protected boolean matchesFeatureSet(final Object descriptor) {
    return true;
  }
}
