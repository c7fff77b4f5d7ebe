// Stand-in for the media engine's DefaultAllocator (obfuscated name aee): allocates nothing.
package mivevan;

/** Keeps its sizes; nothing loads media in the stand-in, so nothing is allocated. */
public final class aee implements adv {
    private final boolean trimOnReset;
    private final int individualAllocationSize;
    private int targetBufferSize;
    private int allocatedCount;

    public aee(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    /** getTotalBytesAllocated */
    @Override
    public synchronized int a() {
        return allocatedCount * individualAllocationSize;
    }

    /** setTargetBufferSize */
    public synchronized void a(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    /** reset */
    public synchronized void b_3() {
        if (trimOnReset) {
            targetBufferSize = 0;
        }
    }
}
