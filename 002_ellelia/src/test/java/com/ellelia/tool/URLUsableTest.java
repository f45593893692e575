package com.ellelia.tool;

import static org.junit.Assert.assertEquals;

import com.ellelia.util.CopyUtil;

import java.net.URL;

import org.junit.Test;

public class URLUsableTest
{
    @Test
    public void copyKeepsURL() throws Exception
    {
        URLUsable copy = CopyUtil.copy(new URLUsable(new URL("http://localhost/index.html")));
        assertEquals("http://localhost/index.html", copy.getURL());
    }
}
