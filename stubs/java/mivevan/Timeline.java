// Stand-in for the media engine's Timeline under its readable name: an alias of qt, which carries the values.
package mivevan;

public abstract class Timeline extends qt {
    /** The timeline without windows or periods. */
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int c() {
            return 0;
        }

        @Override
        public int b() {
            return 0;
        }

        @Override
        public qt.b a(int windowIndex, qt.b window) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public qt.a a(int periodIndex, qt.a period, boolean setIds) {
            throw new IndexOutOfBoundsException();
        }
    };

    public final int getWindowCount() {
        return c();
    }

    public final Window getWindow(int windowIndex, Window window) {
        a(windowIndex, window);
        return window;
    }

    /** Window under its readable name: an alias of qt.b. */
    public static class Window extends qt.b {
    }
}
