/*
 * Supplies fixed answers for the miscellaneous settings and stores nothing. Every setter ignores
 * its argument, so a value written through this provider is never read back. Callers therefore
 * always see the constants returned here, including null from several getters, which they must be
 * ready to handle.
 */
package com.ellelia.preferences;

import com.ellelia.util.RelativeLocation;

import java.util.List;

/**
 * Default implementation of the miscellaneous preferences.
 * 
 */
public class DefaultMiscPreferenceProvider implements MiscPreferenceProvider {

  @Override
  public boolean useSendURLAsUTF8() {
    return false;
  }

  @Override
  public void setSendURLAsUTF8(final boolean utf8) {
  }

  /**
   * Returns null rather than a charset name, and useDefaultEncoding returns false, so neither one
   * names an encoding to use.
   */
  @Override
  public String getCharacterEncoding() {
    return null;
  }

  @Override
  public void setCharacterEncoding(final String characterEncoding) {
  }

  @Override
  public boolean useDefaultEncoding() {
    return false;
  }

  @Override
  public void setDefaultEncoding(final boolean defaultEncoding) {
  }

  /**
   * Returns -1, a value that no valid nesting depth can take. setLoadingDepth and
   * setDefaultMaxDepth both leave it unchanged.
   */
  @Override
  public int getLoadingDepth() {
    return -1;
  }

  @Override
  public void setLoadingDepth(int loadingDepth) {
  }

  @Override
  public void setDefaultMaxDepth(int loadingDepth) {
  }

  @Override
  public void setProcessIncludes(final int value) {
  }

  @Override
  public void setJsTestLocation(RelativeLocation loc) {
  }

  /**
   * Returns null, so callers resolving a JavaScript test location find none here.
   */
  @Override
  public RelativeLocation getJsTestLocation() {
    return null;
  }

  @Override
  public boolean getShowBrowserExtensionWarning() {
    return true;
  }

  @Override
  public void setShowBrowserExtensionWarning(boolean v) {
  }

  @Override
  public void setDefaultPagesAreAnchors(boolean defaultPagesAreAnchors) {
  }
  
  public void setRunStaticAnalysis(boolean run) {
  }

  @Override
  public boolean getRunStaticAnalysis() {
    return false;
  }

  @Override
  public boolean getShowToolDescriptions() {
    return true;
  }

  @Override
  public void setShowToolDescriptions(final boolean showtooldesc) {
  }

  @Override
  public boolean getRecordAllTraffic() {
    return true;
  }

  @Override
  public void setRecordAllTraffic(final boolean record) {
  }

  @Override
  public boolean getReportDuplicateErrors() {
    return false;
  }

  @Override
  public void setReportDuplicateErrors(boolean report) {
  }

  @Override
  public int getNewTestWizardComboIndex() {
    return 0;
  }

  /**
   * Returns null rather than an empty List, so callers must test for null before iterating.
   */
  @Override
  public List getNewTestWizardExpandedFolderNames() {
    return null;
  }

  @Override
  public void setNewTestWizardComboIndex(final int index) {
  }

  @Override
  public void setNewTestWizardExpandedFolderNames(final List m) {
  }
	/**
	 * A timeout of 0 is returned no matter what setTimeout was given.
	 */
	@Override
  public long getTimeout() {
	return 0;
  }
  
	@Override
  public void setTimeout(final long timeout) {
  }
  

  @Override
  public int getTestFileFormat() {
    return 0;
  }

  @Override
  public void setTestFileFormat(int format) {
  }
  
  /**
   * Returns 20 on every call; setMaxFileSize does not change it.
   */
  public int getMaxFileSize() {
    return 20;
  }

  public void setMaxFileSize(int size) {
  }

  /**
   * Backup is reported as on by default, and setDefaultFileBackup cannot turn it off.
   */
  public boolean getDefaultFileBackup() {
    return true;
  }

  public void setDefaultFileBackup(boolean backup) {
  }

}
