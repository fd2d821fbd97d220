package com.elsatia.util;

import java.net.URL;

/**
 * Class loading helpers.
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * Looks up a class path resource (a path without a leading slash) through the context class
     * loader, then through the loader of this class.
     *
     * @return the resource URL, or null when it is missing
     */
    public static URL getResource(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null) ? loader.getResource(path) : null;
        if (url == null) {
            url = ClassUtil.class.getClassLoader().getResource(path);
        }
        return url;
    }
}
