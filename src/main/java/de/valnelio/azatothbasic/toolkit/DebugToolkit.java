package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.toolkit.support.DebugMessageFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * A toolkit for debugging.
 */
public class DebugToolkit {

    /**
     * Keyed by thread id. Every read and write, including the close callback, locks on this map.
     */
    private static Map<Long, DebugMessageFrame> messageFrames = new HashMap<>();

    /**
     * Creates a text window for the current thread. Each thread gets one window, subsequent text
     * will be added to the thread's existing windows.
     * @param text the text to add to the thread-specific window
     */
    public static void showDebugInfo(String text){
        Thread current = Thread.currentThread();
        long threadId = current.getId();
        String title = "Debug window for " + current.getName() + " (" + threadId + ")";
        DebugMessageFrame frame;
        synchronized (messageFrames){
            if (messageFrames.containsKey(threadId))
                frame = messageFrames.get(threadId);
            else {
                // Closing the window drops the entry, so the thread's next call opens a new
                // window.
                frame = new DebugMessageFrame(() -> {
                    synchronized (messageFrames){
                        messageFrames.remove(threadId);
                    }
                }, "Debug for " + title);
                frame.setSize(500, 500);
                frame.setLocation(100, 100);
                frame.setVisible(true);
                messageFrames.put(threadId, frame);
            }
        }
        // The text is appended outside the lock.
        frame.addText(text);
    }
}
