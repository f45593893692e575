package com.ellelia.api.loadtest.output;

/** SKELETON applayer */
public interface LoadTestOutput
{
}
