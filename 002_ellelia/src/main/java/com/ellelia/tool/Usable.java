package com.ellelia.tool;

/**
 * Anything a tool can be applied to: a single input ({@link ToolUsable}) or a
 * batch of inputs ({@link BatchUsable}).
 */
public interface Usable {
}
