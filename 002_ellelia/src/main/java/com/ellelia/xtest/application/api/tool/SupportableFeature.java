package com.ellelia.xtest.application.api.tool;

/** SKELETON applayer */
public class SupportableFeature
{
}
