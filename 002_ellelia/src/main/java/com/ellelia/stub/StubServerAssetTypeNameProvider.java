/*
 * Supplies localized display names for the stub server asset type; every getter looks its key up
 * through StubConstants on each call, so a bundle reloaded by localeChanged takes effect.
 */
package com.ellelia.stub;

public class StubServerAssetTypeNameProvider implements ServerAssetTypeNameProvider
{
    public String getPluralTypeName()
    {
        return StubConstants.get( "stub.server.asset.type.name.provider.plural.type.name" );
    }

    public String getSentenceCaseTypeName()
    {
        return StubConstants.get( "stub.server.asset.type.name.provider.sentence.case.type.name" );
    }

    public String getTitleCaseTypeName()
    {
        return StubConstants.get( "stub.server.asset.type.name.provider.title.case.type.name" );
    }

    public String getTypeName()
    {
        return StubConstants.get( "stub.server.asset.type.name.provider.type.name" );
    }

    /**
     * This key names the responder tool, not the asset type.
     */
    public String getResponderToolName()
    {
        return StubConstants.get( "stub.server.responder.tool.name" );
    }
}
