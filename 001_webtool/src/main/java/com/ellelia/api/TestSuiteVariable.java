package com.ellelia.api;

/** SKELETON applayer */
public interface TestSuiteVariable
{
}
