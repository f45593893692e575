/*
 * Declares the general settings as getters and setters, though several are write-only here
 * (setDefaultMaxDepth, setDefaultPagesAreAnchors, setProcessIncludes) or are read back through a
 * query rather than a getter (useDefaultEncoding, useSendURLAsUTF8).
 */
package com.ellelia.preferences;

import com.ellelia.util.RelativeLocation;
import java.util.List;

/**
 * The general settings: encoding, loading depth, time-out, backups and the like.
 */
public interface MiscPreferenceProvider
{
  /**
   * PreferencesDependentUtil.getPreferencesEncoding returns this name only when
   * useDefaultEncoding() is false and the name is non-empty and supported by Charset; otherwise it
   * falls back to the platform default or null.
   */
  String getCharacterEncoding();
  void setCharacterEncoding(String characterEncoding);
  void setDefaultEncoding(boolean defaultEncoding);
  boolean getDefaultFileBackup();
  void setDefaultFileBackup(boolean backup);
  void setDefaultMaxDepth(int loadingDepth);
  void setDefaultPagesAreAnchors(boolean defaultPagesAreAnchors);
  RelativeLocation getJsTestLocation();
  void setJsTestLocation(RelativeLocation loc);
  int getLoadingDepth();
  void setLoadingDepth(int loadingDepth);
  int getMaxFileSize();
  void setMaxFileSize(int size);
  int getNewTestWizardComboIndex();
  void setNewTestWizardComboIndex(int index);
  List getNewTestWizardExpandedFolderNames();
  void setNewTestWizardExpandedFolderNames(List m);
  void setProcessIncludes(int value);
  boolean getRecordAllTraffic();
  void setRecordAllTraffic(boolean record);
  boolean getReportDuplicateErrors();
  void setReportDuplicateErrors(boolean report);
  boolean getRunStaticAnalysis();
  void setRunStaticAnalysis(boolean run);
  void setSendURLAsUTF8(boolean utf8);
  boolean getShowBrowserExtensionWarning();
  void setShowBrowserExtensionWarning(boolean v);
  boolean getShowToolDescriptions();
  void setShowToolDescriptions(boolean showtooldesc);
  int getTestFileFormat();
  void setTestFileFormat(int format);
  long getTimeout();
  void setTimeout(long timeout);
  /**
   * Read together with setDefaultEncoding; a true result makes PreferencesDependentUtil skip
   * getCharacterEncoding entirely.
   */
  boolean useDefaultEncoding();
  boolean useSendURLAsUTF8();
}
