/*
 * Declares one callback, reDraw, with no arguments or result.
 */
package com.melvotra.videostatus.Loader;

public interface Redrawable {
    void reDraw();
}
