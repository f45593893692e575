package webtool.app;

import java.util.Vector;

/**
 * A row of the dependency table: an application or a package, and what it depends on.
 */
interface RowHeader
{
    String getName();

    /**
     * @return the names of the packages and jar files it depends on
     */
    Vector getDependencies();
}
