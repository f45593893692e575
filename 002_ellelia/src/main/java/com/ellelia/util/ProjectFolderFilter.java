package com.ellelia.util;

/**
 * ProjectFolderFilter
 */
public class ProjectFolderFilter implements java.io.FileFilter {
}
