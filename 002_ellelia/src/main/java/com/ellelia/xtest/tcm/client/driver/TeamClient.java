package com.ellelia.xtest.tcm.client.driver;

/** SKELETON applayer */
public class TeamClient
{
}
