package com.ellelia.xtest.common;

/** SKELETON applayer */
public class VersionInfo
{
}
