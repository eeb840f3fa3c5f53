/*
 * One per-URL sampling entry: a pattern matched by NetworkMonitor.matchesUrl, as a regex when
 * wrapped in slashes, and the rate used on a match.
 */
package app.network;

public final class UrlSampleRule {
    public final String urlPattern;
    public final double sampleRate;

    public UrlSampleRule(String urlPattern, double sampleRate){
        this.urlPattern = urlPattern;
        this.sampleRate = sampleRate;
    }
}
