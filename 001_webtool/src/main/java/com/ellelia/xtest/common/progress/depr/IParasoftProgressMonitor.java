package com.ellelia.xtest.common.progress.depr;

/** SKELETON applayer */
public interface IParasoftProgressMonitor
{
}
