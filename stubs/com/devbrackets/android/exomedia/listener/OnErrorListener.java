// Stand-in for ExoMedia's OnErrorListener, for this app's build.
// Called when playback fails; returns true if the error was handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
