// Stand-in for the media engine's AudioSink (obfuscated name rb): only its exception types are used.
package mivevan;

public interface rb {
    /** ConfigurationException */
    class a extends Exception {
    }

    /** InitializationException */
    class b extends Exception {
    }

    /** WriteException */
    class d extends Exception {
    }
}
