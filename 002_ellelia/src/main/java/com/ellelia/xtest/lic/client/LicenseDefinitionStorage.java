package com.ellelia.xtest.lic.client;

/** SKELETON applayer */
public class LicenseDefinitionStorage
{
}
