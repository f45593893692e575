package com.ellelia.preferences;

/**
 * The settings for SOA registries (the registries a test or stub is created from).
 */
public interface SOARegistryPreferenceProvider
{
  String getALERPassword();
  void setALERPassword(String password);
  String getALERUrl();
  void setALERUrl(String url);
  String getALERUsername();
  void setALERUsername(String username);
  String getCentraSitePassword();
  void setCentraSitePassword(String password);
  String getCentraSiteUrl();
  void setCentraSiteUrl(String url);
  String getCentraSiteUsername();
  void setCentraSiteUsername(String username);
  boolean getSendResultsToCentraSite();
  void setSendResultsToCentraSite(boolean sendResultsToCentraSite);
}
