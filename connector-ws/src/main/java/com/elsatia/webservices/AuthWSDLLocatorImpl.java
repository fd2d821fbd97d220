package com.elsatia.webservices;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

/**
 * Reads a WSDL and every WSDL or schema it imports with HTTP BASIC credentials sent on each request.
 */
public class AuthWSDLLocatorImpl implements WSDLLocator {

    private final String _wsdlUrl;
    private final String _authorization;
    private final List<InputStream> _streams = new ArrayList<InputStream>();
    private String _latestImportUri;

    /**
     * @param wsdlUrl  URL of the WSDL
     * @param username user name (its string value is used; null sends no credentials)
     * @param password password (its string value is used; null counts as empty)
     */
    public AuthWSDLLocatorImpl(String wsdlUrl, Object username, Object password) {
        _wsdlUrl = wsdlUrl;
        _authorization = username == null ? null
                : WebServiceExecutor.basicAuthorization(String.valueOf(username), password == null ? null : String.valueOf(password));
    }

    @Override
    public InputSource getBaseInputSource() {
        return open(_wsdlUrl);
    }

    @Override
    public InputSource getImportInputSource(String parentLocation, String importLocation) {
        try {
            URL url = parentLocation == null ? new URL(importLocation) : new URL(new URL(parentLocation), importLocation);
            _latestImportUri = url.toString();
        }
        catch (IOException e) {
            throw new UncheckedIOException("Invalid import location " + importLocation, e);
        }
        return open(_latestImportUri);
    }

    @Override
    public String getBaseURI() {
        return _wsdlUrl;
    }

    @Override
    public String getLatestImportURI() {
        return _latestImportUri;
    }

    @Override
    public void close() {
        for (InputStream in : _streams) {
            try {
                in.close();
            }
            catch (IOException e) {
                // nothing left to do with a stream that does not close
            }
        }
        _streams.clear();
    }

    private InputSource open(String location) {
        try {
            URLConnection conn = new URL(location).openConnection();
            if (_authorization != null && conn instanceof HttpURLConnection) {
                conn.setRequestProperty("Authorization", _authorization);
            }
            if (conn instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) conn).getResponseCode();
                if (status >= 400) {
                    ((HttpURLConnection) conn).disconnect();
                    throw new IOException("HTTP " + status + " reading " + location);
                }
            }
            InputStream in = conn.getInputStream();
            _streams.add(in);
            InputSource source = new InputSource(in);
            source.setSystemId(location);
            return source;
        }
        catch (IOException e) {
            throw new UncheckedIOException("Could not read " + location, e);
        }
    }
}
