package com.elsatia.jaxb;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Shared JAXB contexts: they are costly to build and thread safe, so each is built once per context
 * path or class.
 */
public class JAXBContexts {

    private static final ConcurrentMap<Object, JAXBContext> CONTEXTS = new ConcurrentHashMap<Object, JAXBContext>();

    private JAXBContexts() {
    }

    /**
     * @param contextName
     *            a JAXB context path (colon separated packages)
     */
    public static JAXBContext getContext(String contextName) throws JAXBException {
        JAXBContext context = CONTEXTS.get(contextName);
        if (context == null) {
            context = JAXBContext.newInstance(contextName);
            CONTEXTS.putIfAbsent(contextName, context);
        }
        return context;
    }

    public static JAXBContext getContext(Class<?> type) throws JAXBException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.putIfAbsent(type, context);
        }
        return context;
    }
}
