/*
 * Names each analytics event sent through FlurryLogger, so callers pass only the values. Event
 * names and parameter keys are fixed here as string literals.
 */
package com.fenrario.pic.image.edit.lib.b;

public class AnalyticsEvents {

    public static void logAdobeEditor() {
        FlurryLogger.logEvent("Adobe editor");
    }

    public static void logFilterImageCount() {
        FlurryLogger.logEvent("filterImageCount");
    }

    /**
     * The three filter events share the keys group, className and assetName, each followed by the
     * argument of the same name, in the alternating key-value order that FlurryLogger.toParamMap()
     * expects.
     */
    public static void logFilterUsage(String group, String className, String assetName) {
        FlurryLogger.logEvent("Filter usage", "group", group, "className", className, "assetName", assetName);
    }

    public static void logFilterSave(String group, String className, String assetName) {
        FlurryLogger.logEvent("Filter save", "group", group, "className", className, "assetName", assetName);
    }

    public static void logFilterShare(String group, String className, String assetName) {
        FlurryLogger.logEvent("Filter share", "group", group, "className", className, "assetName", assetName);
    }

    public static void logAdobeEditorShare() {
        FlurryLogger.logEvent("Adobe editor share");
    }

    public static void logEnterFaceBeauty() {
        FlurryLogger.logEvent("enterFaceBeauty");
    }

    /**
     * Sent with a single name parameter.
     */
    public static void logUseFaceBeautyFunction(String name) {
        FlurryLogger.logEvent("useFaceBeautyFunction", "name", name);
    }

    public static void logOpenAdmobInsertAd() {
        FlurryLogger.logEvent("openAdmobInsertAd");
    }

    public static void logShowAdmobInsertAd() {
        FlurryLogger.logEvent("showAdmobInsertAd");
    }
}
