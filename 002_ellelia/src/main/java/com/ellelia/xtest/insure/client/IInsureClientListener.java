package com.ellelia.xtest.insure.client;

/** SKELETON applayer */
public interface IInsureClientListener
{
}
