package com.ellelia.xtest.insure.module;

/** SKELETON applayer */
public interface IInsureModule
{
}
