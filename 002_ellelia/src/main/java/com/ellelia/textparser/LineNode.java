package com.ellelia.textparser;

/**
 * LineNode
 */
public interface LineNode {
}
