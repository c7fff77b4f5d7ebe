// Stand-in for the media engine's UrlTemplate (obfuscated name aag): keeps the template text.
package mivevan;

public final class aag {
    public final String template;

    public aag(String template) {
        this.template = template;
    }
}
