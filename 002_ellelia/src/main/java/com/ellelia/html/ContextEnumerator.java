/*
 * Enumerates the ancestors of a node. It starts at the node's parent and climbs parent links until
 * a node has no parent, so the starting node itself is never returned.
 */
package com.ellelia.html;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ContextEnumerator implements Enumeration<HTMLNode> {
    HTMLNode node;

    public ContextEnumerator(HTMLNode node) {
        this.node = node.getParent();
    }

    @Override
    public boolean hasMoreElements() {
        if (node != null) {
            return true;
        }
        return false;
    }

    @Override
    public HTMLNode nextElement() {
        if (node == null) {
            throw new NoSuchElementException("ContextEnumerator");
        }
        HTMLNode ret = node;
        node = node.getParent();
        return ret;
    }
}
