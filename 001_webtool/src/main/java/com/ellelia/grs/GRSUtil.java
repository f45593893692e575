package com.ellelia.grs;

/** SKELETON applayer */
public class GRSUtil
{
}
