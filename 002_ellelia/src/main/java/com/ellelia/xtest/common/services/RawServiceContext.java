package com.ellelia.xtest.common.services;

/** SKELETON applayer */
public class RawServiceContext
{
}
