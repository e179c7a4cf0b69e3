package com.ixvavel.sixninexiu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;

/**
 * Before a test stops its backend stand-in: lets each request that the pages sent get its answer
 * and runs the callback. AsyncHttpClient posts callbacks to the main looper from its own threads;
 * one that came after the test ended would run in the next test's set-up, before its application
 * exists.
 */
public final class PendingAnswers {
    private PendingAnswers() {
    }

    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 1500 && quiet < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = requestInFlight() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (quiet < 2) {
            throw new AssertionError("requests still unanswered");
        }
    }

    /** A request is on a thread inside AsyncHttpClient's task from before onStart until its callback is posted. */
    private static boolean requestInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AsyncHttpClient.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }
}
