// Stand-in for the FFmpeg wrapper's response handler, for this app's build.
// Receives the progress and result of FFmpeg.execute on the main thread.
package nl.bravobit.ffmpeg;

public interface FFcommandExecuteResponseHandler {

    void onStart();

    // One line of ffmpeg's output.
    void onProgress(String message);

    // All of ffmpeg's output, or the reason it could not be started.
    void onFailure(String message);

    // All of ffmpeg's output.
    void onSuccess(String message);

    void onFinish();
}
