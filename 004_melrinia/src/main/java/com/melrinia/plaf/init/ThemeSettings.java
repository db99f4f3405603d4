package com.melrinia.plaf.init;

public final class ThemeSettings {

    /**
     * Read once at class load. An unset property gives null and a blocked one gives an empty
     * string, so both flags below come out false.
     */
    private static String osName = getSystemProperty("os.name");

    public static final boolean isLinux =
            matchesPrefix(osName, "Linux") || matchesPrefix(osName, "LINUX");

    public static final boolean isMac = matchesPrefix(osName, "Mac OS");

    /** Whether the controls size themselves for the theme's font. */
    public static boolean enabled = true;

    private static boolean matchesPrefix(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    private static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);

        } catch (SecurityException ignored) {
            // Fail silently and return an empty string.
        }

        return "";
    }
}
