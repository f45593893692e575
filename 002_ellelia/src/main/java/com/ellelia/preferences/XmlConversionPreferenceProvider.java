package com.ellelia.preferences;

import java.io.File;
import java.util.List;

/**
 * The settings for converting between XML and other formats.
 */
public interface XmlConversionPreferenceProvider
{
  List<File> getDataModelDirectories();
  void setDataModelDirectories(List<File> dirs);
}
