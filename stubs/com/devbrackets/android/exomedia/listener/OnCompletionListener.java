// Stand-in for ExoMedia's OnCompletionListener, for this app's build.
// Called when playback reaches the end of the video.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
