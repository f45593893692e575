/*
 * Enumerates the direct children of a begin tag by walking the flat next-linked node list from the
 * node after the tag up to the tag's end. A nested element is returned as its begin tag only, and
 * the walk then jumps past that element's end tag. A self-closing tag yields no children.
 */
package com.ellelia.html;

import com.ellelia.util.AppLogger;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class DirectChildrenEnumerator implements Enumeration<HTMLNode> {
    BeginAnchor top;
    HTMLNode node;

    DirectChildrenEnumerator(BeginAnchor tag) {
        top = tag;
        if (tag.isSelfClosing()) {
            node = null;
        } else {
            node = top.getNext();
        }
    }

    public boolean hasMoreElements() {
        if (node != null) {
            return true;
        }
        return false;
    }

    public HTMLNode nextElement() {
        if (node == null) {
            throw new NoSuchElementException("DirectChildrenEnumerator");
        }
        HTMLNode ret = node;
        if (node instanceof BeginAnchor) {
            BeginAnchor ba = (BeginAnchor) node;
            if (ba.isSelfClosing()) {
                node = node.getNext();
            } else {
                if (ba.getEnd() == null) {
                    AppLogger.firewall("");
                    node = node.getNext();
                } else {
                    // Skips the child's whole subtree, stopping early if the parent's own end is
                    // reached first; for a UL containing an LI element, the LI begin tag is
                    // returned and the walk resumes after its matching end tag.
                    HTMLNode end = ba.getEnd();
                    while (node != null && node != end && node != top.getEnd()) {
                        node = node.getNext();
                    }
                    if (node == end) {
                        node = node.getNext();
                    }
                    if (node == top.getEnd()) {
                        node = null;
                    }
                }
            }
        } else {
            node = node.getNext();
            if (node == top.getEnd()) {
                node = null;
            }
        }
        return ret;
    }
}
