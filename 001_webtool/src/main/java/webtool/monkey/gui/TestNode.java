/*
 * Holds a number and displays it through the test.compound2 template, passing the number as its
 * argument.
 */
package webtool.monkey.gui;

import webtool.app.WebtoolConstants;

/**
 * For internal use.
 */
class TestNode {

    int n;

    TestNode(int i) {
        n = i;
    }

    public String toString() {
        return WebtoolConstants.get("test.compound2", String.valueOf(n));
    }
}
