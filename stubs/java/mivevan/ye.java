// Stand-in for the media engine's MediaSource (obfuscated name ye).
package mivevan;

import android.os.Handler;

/** MediaSource, with its MediaPeriodId (a) and the fork's source error handler (b). */
public interface ye {
    /** addEventListener */
    void a(Handler handler, yf eventListener);

    /** The fork's getLiveEdgeUs(current). */
    long a(boolean current);

    /** MediaPeriodId */
    class a {
        /**
         * No equals or hashCode here, so ids with equal values are distinct map keys; the engine's
         * MediaPeriodId compares by value.
         */
        public final Object periodUid;
        public final int adGroupIndex;
        public final int adIndexInAdGroup;
        public final long windowSequenceNumber;

        public a(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
            this.periodUid = periodUid;
            this.adGroupIndex = adGroupIndex;
            this.adIndexInAdGroup = adIndexInAdGroup;
            this.windowSequenceNumber = windowSequenceNumber;
        }

        /** Whether the period is an ad. */
        public boolean isAd() {
            return adGroupIndex != C.INDEX_UNSET;
        }
    }

    /** The fork's source error handler: says what to do about a load error. */
    interface b {
        ye.b.a onError(String url, Exception error, aem retryCounter);

        /** Result: the action and its message. */
        class a {
            public final ye.b.b_2 action;
            public final String message;

            public a(String message) {
                this(null, message);
            }

            public a(ye.b.b_2 action, String message) {
                this.action = action;
                this.message = message;
            }
        }

        /** Action */
        enum b_2 {
            Restart, Retry
        }
    }
}
