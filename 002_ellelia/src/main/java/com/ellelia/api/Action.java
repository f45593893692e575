package com.ellelia.api;

/**
 * An action of the application (such as running a tool), as scripts get it by name. Scripts
 * only pass it on; the deprecated script call that returned one now returns none.
 */
public interface Action
{
}
