// Stand-in for ExoMedia's OnPreparedListener, for this app's build.
// Called on the main thread once the video view's source is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
