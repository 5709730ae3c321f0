/*
 * Contract for logging name/value analytics events, with a separate entry point for ad events.
 */
package shell.thirdpart;

public interface AnalyticsSDK {
    public void logEvent(String eventName, String eventValue);

    public void logEventAD(String eventName, String eventValue);
}
