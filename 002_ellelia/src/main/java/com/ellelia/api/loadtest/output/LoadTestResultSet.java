package com.ellelia.api.loadtest.output;

/** SKELETON applayer */
public class LoadTestResultSet
{
}
