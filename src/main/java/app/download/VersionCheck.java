/*
 * Prefix tests on a version string, so "1.0.501" also matches "1.0.50".
 */
package app.download;

public abstract class VersionCheck {

    public static boolean isVersion1_0_50(String version) {
        return version.startsWith("1.0.50");
    }

    public static boolean isSupportedVersion(String version) {
        return version.startsWith("1.0.31") || version.startsWith("1.0.33") || version.startsWith("1.0.38") || version.startsWith("1.0.40") || version.startsWith("1.0.50") || version.startsWith("1.0.51");
    }

    /**
     * Same prefixes as isSupportedVersion except 1.0.50, so a 1.0.50 version is supported but not
     * compatible.
     */
    public static boolean isCompatibleVersion(String version) {
        return version.startsWith("1.0.31") || version.startsWith("1.0.33") || version.startsWith("1.0.38") || version.startsWith("1.0.40") || version.startsWith("1.0.51");
    }

}
