package com.ellelia.xtest.services.api.license;

/** SKELETON applayer */
public class LicenseFeature
{
}
