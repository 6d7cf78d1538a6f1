/*
 * Declares one no-argument callback, openAppSettings, for implementers to supply.
 */
package ke.co.litemore.zanalytics;

public interface AppSettingsOpener {
    void openAppSettings();
}
