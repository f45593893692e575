package com.ellelia.api.loadtest;

/** SKELETON applayer */
public interface LoadTestScriptAction
{
}
