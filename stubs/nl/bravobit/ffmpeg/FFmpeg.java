// Stand-in for the FFmpeg wrapper library, for this app's build.
// Runs the system's `ffmpeg` binary (from PATH) on a background thread and reports its output
// to the handler; every callback is posted to the main looper.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private static Boolean supported;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    // True when `ffmpeg -version` runs and exits with 0; checked once.
    public boolean isSupported() {
        synchronized (FFmpeg.class) {
            if (supported == null) {
                supported = checkSupported();
            }
            return supported;
        }
    }

    /**
     * Gives the caller no task handle and applies no timeout, unlike the library, so a running
     * command cannot be stopped and ends only when ffmpeg exits.
     */
    public void execute(String[] cmd, final FFcommandExecuteResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));

        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, handler);
            }
        }, "ffmpeg");
        worker.setDaemon(true);
        worker.start();
    }

    private static void runCommand(List<String> command, final FFcommandExecuteResponseHandler handler) {
        final StringBuilder output = new StringBuilder();
        boolean succeeded;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
            reader.close();
            succeeded = process.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.getMessage());
            succeeded = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output.append("interrupted");
            succeeded = false;
        }

        final boolean success = succeeded;
        final String result = output.toString();
        post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            }
        });
    }

    private static boolean checkSupported() {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
                // Drain the output so the process can exit.
            }
            reader.close();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
