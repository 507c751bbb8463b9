/*
 * Stand-in for the native (C++) side of the app, not part of this project: the answers that the
 * shadows here give to the Java code's native queries, read from System properties named
 * "native.<Class>.<method>" (for example -Dnative.EzPushManager.isEnable=true); off or empty by
 * default.
 */
package stubs.shadows;

final class NativeSettings {
    static boolean flag(String name) {
        return Boolean.getBoolean("native." + name);
    }

    static String text(String name) {
        return System.getProperty("native." + name, "");
    }
}
