// Stand-in for httpclientandroidlib's NameValuePair (a name and a value of a request parameter).
package ch.boye.httpclientandroidlib;

public interface NameValuePair {

    String getName();

    String getValue();
}
