package com.elsatia.webservices;

import com.elsatia.model.connector.common.webservices.WebServiceDescription;
import com.elsatia.model.connector.common.webservices.WebServiceProtocol;

/**
 * Gives out the executors of web-service operations.
 */
public class WebServiceExecutorFactory {

    private static final WebServiceExecutorFactory INSTANCE = new WebServiceExecutorFactory();

    protected WebServiceExecutorFactory() {
    }

    public static WebServiceExecutorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param description the service's binding facts, or null when there are none (SOAP 1.1 is then
     *                    used)
     * @return a new executor for the description's SOAP version
     */
    public WebServiceExecutor getExecutor(WebServiceDescription description) {
        WebServiceProtocol protocol = description == null ? null : description.getBindingProtocol();
        return new WebServiceExecutor(protocol == null ? WebServiceProtocol.SOAP11 : protocol);
    }
}
