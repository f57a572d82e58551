/*
 * Empty abstract base type, with no members of its own.
 */
package com.synotra.LEGOgame.util;

public abstract class PackAssetsBase {
}
