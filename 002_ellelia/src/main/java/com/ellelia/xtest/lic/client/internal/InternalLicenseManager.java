package com.ellelia.xtest.lic.client.internal;

/** SKELETON applayer */
public class InternalLicenseManager
{
}
