/*
 * Holds the details of one OpenAPI request (header, query and path parameters, whether a request
 * body is required, and its content type) and turns them into a JSON string and back. toString
 * writes the bean properties with a shared Jackson mapper. The String constructor reads such text
 * into a temporary instance and copies its values into the new one.
 */
package com.elsatia.connector.openapi;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.openapi.util.OpenAPIParameter;
import com.elsatia.util.StringUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class OpenAPICookie {

    /**
     * Shared by all instances. With this feature disabled, Jackson does not force access to
     * non-public members, so properties bind through the public getters and setters rather than
     * the underscored fields.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS);
    private List<OpenAPIParameter> _headerParameters;
    private List<OpenAPIParameter> _queryParameters;
    private List<OpenAPIParameter> _pathParameters;

    private boolean _isRequestBodyRequired;

    private String _requestContentType;

    /**
     * Starts with empty lists, so a fresh instance returns no null lists and its body flag is
     * false.
     */
    public OpenAPICookie() {
        _headerParameters = new ArrayList<>();
        _queryParameters = new ArrayList<>();
        _pathParameters = new ArrayList<>();
    }

    /**
     * Blank input keeps the empty defaults. Malformed JSON surfaces as JsonProcessingException.
     */
    public OpenAPICookie(String cookie) throws JsonProcessingException {
        _headerParameters = new ArrayList<>();
        _queryParameters = new ArrayList<>();
        _pathParameters = new ArrayList<>();
        if (StringUtil.isNotBlank(cookie)) {
            // Jackson builds a second instance through the no-arg constructor and setters. Its
            // values are then copied field by field, because readValue cannot fill this object
            // directly.
            final OpenAPICookie openAPICookie = MAPPER.readValue(cookie, this.getClass());
            _headerParameters = openAPICookie.getHeaderParameters();
            _queryParameters = openAPICookie.getQueryParameters();
            _pathParameters = openAPICookie.getPathParameters();
            _isRequestBodyRequired = openAPICookie.isRequestBodyRequired();
            _requestContentType = openAPICookie.getRequestContentType();
        }
    }

    public List<OpenAPIParameter> getHeaderParameters() {
        return _headerParameters;
    }

    public void setHeaderParameters(List<OpenAPIParameter> headerParameters) {
        _headerParameters = headerParameters;
    }

    public List<OpenAPIParameter> getQueryParameters() {
        return _queryParameters;
    }

    public void setQueryParameters(List<OpenAPIParameter> queryParameters) {
        _queryParameters = queryParameters;
    }

    public List<OpenAPIParameter> getPathParameters() {
        return _pathParameters;
    }

    public void setPathParameters(List<OpenAPIParameter> pathParameters) {
        _pathParameters = pathParameters;
    }

    public boolean isRequestBodyRequired() {
        return _isRequestBodyRequired;
    }

    public void setRequestBodyRequired(boolean requestBodyRequired) {
        _isRequestBodyRequired = requestBodyRequired;
    }

    public String getRequestContentType() {
        return _requestContentType;
    }

    public void setRequestContentType(String requestContentType) {
        _requestContentType = requestContentType;
    }

    /**
     * Property names in the output come from the accessors, for example requestBodyRequired. The
     * checked exception is wrapped because toString cannot declare it.
     */
    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new ConnectorException("Unable to create OpenAPICookie String", e);
        }
    }

}
