package com.ellelia.util;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter for extracting test files from a directory
 */
class TestFileFilter
    implements FileFilter
{
    public boolean accept(File pathName) {
        // ".tst" may appear anywhere in the name, so "a.tst.bak" is accepted too. Only regular
        // files pass, never directories.
        if (pathName.isFile() && pathName.getName().indexOf(".tst") != -1) {
            return true;
        }
        else {
            return false;
        }
    }
}
