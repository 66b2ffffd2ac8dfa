package com.zaltadex.iwc.utils;

import java.io.File;

/** Paths of the files that live in the Tomcat folder (catalina.base). */
public final class FileUtils {

    private FileUtils() {}

    /** @return the file at {@code path}; a relative path is taken from the Tomcat folder */
    public static File getFileFromPathRelativeToTomcatDirectory(final Class<?> caller, final String path) {
        final File file = new File(path);
        return file.isAbsolute() ? file : new File(getTomcatDirectory(), path);
    }

    /** @return the logs folder of Tomcat, ending with a separator */
    public static String getLogsDirectoryPath() {
        // Example: catalina.base /opt/tomcat gives /opt/tomcat/logs/.
        return new File(getTomcatDirectory(), "logs").getPath() + File.separator;
    }

    private static String getTomcatDirectory() {
        // catalina.base wins over catalina.home; with neither set, paths are relative to the
        // working directory.
        return System.getProperty("catalina.base", System.getProperty("catalina.home", "."));
    }
}
