// Stand-in for the media engine's PriorityTaskManager (obfuscated name afi): counts the tasks added per priority.
package mivevan;

import java.util.PriorityQueue;

public final class afi {
    private final PriorityQueue<Integer> queue = new PriorityQueue<>(10, java.util.Collections.reverseOrder());

    /** add */
    public void a(int priority) {
        synchronized (queue) {
            queue.add(priority);
        }
    }

    /** remove */
    public void b(int priority) {
        synchronized (queue) {
            queue.remove(priority);
        }
    }
}
