/*
 * Combines BaseLocationProvider and Branch into one type, adding no members of its own.
 */
package com.ellelia.util;

public interface ITrunk extends BaseLocationProvider, Branch
{
}
