/*
 * Answers each asset type name request with the localized string stored under its own
 * WebtoolConstants key: plural, sentence case, title case, plain type name and responder tool
 * name.
 */
package webtool.app;

import com.ellelia.stub.ServerAssetTypeNameProvider;

/**
 * Keeps no state, so each fresh instance that VirtualizeFeatureNameStrategy creates per call
 * behaves like any other.
 */
class VirtualAssetServerAssetTypeNameProvider implements
  ServerAssetTypeNameProvider
{
  public String getPluralTypeName ()
  {
    return WebtoolConstants
      .get ("virtual.asset.server.asset.type.name.provider.plural.type.name");
  }

  public String getSentenceCaseTypeName ()
  {
    return WebtoolConstants
      .get ("virtual.asset.server.asset.type.name.provider.sentence.case.type.name");
  }

  public String getTitleCaseTypeName ()
  {
    return WebtoolConstants
      .get ("virtual.asset.server.asset.type.name.provider.title.case.type.name");
  }

  public String getTypeName ()
  {
    return WebtoolConstants
      .get ("virtual.asset.server.asset.type.name.provider.type.name");
  }
  
  /** @see com.ellelia.stub.ServerAssetTypeNameProvider#getResponderToolName() */
  public String getResponderToolName()
  {
    return WebtoolConstants
    .get ("virtual.asset.server.asset.type.name.provider.tool.name");
  }
}
