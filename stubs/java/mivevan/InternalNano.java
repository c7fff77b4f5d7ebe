// Stand-in for protobuf-nano's InternalNano: the lock the served protobuf-javanano uses for lazy initialization.
package mivevan;

public final class InternalNano {
    public static final Object LAZY_INIT_LOCK = com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK;

    private InternalNano() {
    }
}
