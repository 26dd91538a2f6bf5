/*
 * Single-method listener that receives the MediaItem a list entry was clicked for.
 */
package com.melvotra.videostatus.utility;

public interface ItemCallback {
    void onItemClick(MediaItem product);
}
