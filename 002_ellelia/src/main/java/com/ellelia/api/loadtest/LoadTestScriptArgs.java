package com.ellelia.api.loadtest;

/** SKELETON applayer */
public class LoadTestScriptArgs
{
}
