package com.ellelia.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class wraps and delegates to a DualNameOutputProvider, but adds a concept of visibility.
 */
public class HideableDualNameOutputProvider implements HideableOutputProvider, DualNameOutputProvider {

  /**
   * Every OutputProvider and DualNameOutputProvider call is delegated unchanged. Only visibility
   * is added here.
   */
  private DualNameOutputProvider _wrappedProvider;
  private int _viewableInTreeType;

  /**
   * Creates a new instance of <code>HideableDualNameOutputProvider</code>
   * @param provider the provider to delegate to
   * @param treeType the tree type in which the outputs are viewable
   */
  public HideableDualNameOutputProvider(DualNameOutputProvider provider, int treeType) {
    super();
    _wrappedProvider = provider;
    _viewableInTreeType = treeType;
  }

  /*
   * @see com.ellelia.tool.HideableOutputProvider#isViewableInTree(int, java.lang.Object) Ignores the output and returns
   *      true only for the <code>treeType</code> given at construction.
   */
  public boolean isViewableInTree(int treeType, Object output) { // ignore output
    // Visibility depends only on the tree type, for example a HideableOutputProvider explorer
    // constant. The output argument is never examined.
    if (_viewableInTreeType == treeType) {
      return true;
    }

    return false;
  }

  /**
   * @see com.ellelia.tool.OutputProvider#addOutput(com.ellelia.util.RelocatableBranch)
   */
  public void addOutput(RelocatableBranch output) {
    _wrappedProvider.addOutput(output);
  }

  /**
   * @see com.ellelia.tool.OutputProvider#addOutput(com.ellelia.util.RelocatableBranch, int)
   */
  public void addOutput(RelocatableBranch output, int idx) {
    _wrappedProvider.addOutput(output, idx);
  }

  /**
   * @see com.ellelia.tool.OutputProvider#createOutput(Object)
   */
  public RelocatableBranch createOutput(Object outputType) {
    return _wrappedProvider.createOutput(outputType);
  }

  /**
   * @see com.ellelia.tool.OutputProvider#getOutputs()
   */
  public Iterator<?> getOutputs() {
    return _wrappedProvider.getOutputs();
  }

  /**
   * @see com.ellelia.tool.OutputProvider#getPossibleOutputs(java.util.Vector)
   */
  public Iterator<?> getPossibleOutputs(Vector<?> current) {
    return _wrappedProvider.getPossibleOutputs(current);
  }

  /**
   * @see com.ellelia.tool.OutputProvider#isValidOutput(Object)
   */
  public boolean isValidOutput(Object outputType) {
    return _wrappedProvider.isValidOutput(outputType);
  }

  /**
   * @see com.ellelia.tool.OutputProvider#removeOutput(com.ellelia.util.RelocatableBranch)
   */
  public void removeOutput(RelocatableBranch output) {
    _wrappedProvider.removeOutput(output);
  }

  /**
   * @see com.ellelia.tool.OutputProvider#removeOutputs()
   */
  public void removeOutputs() {
    _wrappedProvider.removeOutputs();
  }

  /**
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _wrappedProvider.getParentBranch();
  }

  /**
   * @see com.ellelia.tool.DualNameOutputProvider#getOutputProviderMenuName()
   */
  public String getOutputProviderMenuName() {
    return _wrappedProvider.getOutputProviderMenuName();
  }

  /**
   * @see com.ellelia.tool.DualNameOutputProvider#getOutputProviderName()
   */
  public String getOutputProviderName() {
    return _wrappedProvider.getOutputProviderName();
  }

  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    // Two instances are equal when their wrapped providers are equal and they share one tree type.
    if (! (obj instanceof HideableDualNameOutputProvider)) {
      return false;
    }

    HideableDualNameOutputProvider that = (HideableDualNameOutputProvider) obj;

    if ( (!_wrappedProvider.equals(that._wrappedProvider)) || (_viewableInTreeType != that._viewableInTreeType)) {
      return false;
    }

    return true;
  }

  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return 31 * _wrappedProvider.hashCode() + _viewableInTreeType;
  }

  /**
   * @see com.ellelia.tool.HideableOutputProvider#getWrappedProvider()
   */
  public OutputProvider getWrappedProvider() {
    // Returns the delegate itself, typed only as OutputProvider.
    return _wrappedProvider;
  }

}
