package com.elsatia.util;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class URLUtil {
    /** The string used to separate protocol and resource path. */
    private static final String URL_PROTOCOL_SEPARATOR = "://";
    /** The character used to separate elements in an URL. */
    private static final char URL_SEPARATOR_CHAR            = '/';

    /** The character used to separate terms in URL query string. */
    private static final char URL_QUERY_TERM_SEPARATOR_CHAR    = '&';
    private static final String URL_QUERY_PREFIX               = "?";
    /** The character used to delimit a fragment. */
    private static final char URL_FRAGMENT_SEPARATOR_CHAR      = '#';
    /** The string used to separate terms in URL query string. */
    private static final String URL_QUERY_TERM_SEPARATOR       = "&";

    /** The character used to separate parameter names from values in URL query string. */
    private static final char URL_QUERY_PARAM_SEPARATOR_CHAR   = '=';
    /** The string used to separate parameter names from values in URL query string. */
    private static final String URL_QUERY_PARAM_SEPARATOR      = "=";

    private static final String SCHEME_HTTP        = "http";
    private static final String SCHEME_HTTPS       = "https";

    /** The string used to separate elements in an URL. */
    public static final String URL_SEPARATOR_STRING = String.valueOf(URL_SEPARATOR_CHAR);

    /** An instance of the ACCEPT_ORIGINAL_SERVER_OR_PARENT CookiePolicy. */
    public static final CookiePolicy ACCEPT_ORIGINAL_SERVER_OR_PARENT = new CookiePolicy() {
        @Override
        public boolean shouldAccept(URI uri, HttpCookie cookie) {
            String domain = cookie.getDomain();
            String host = uri.getHost();
            // If host matches domain
            if (HttpCookie.domainMatches(domain, host)) {
                return true;
            }
            // If host matches domain with leading dot, treat it as domain cookie
            if (!StringUtil.isEmpty(domain)) {
                if (domain.charAt(0) != '.') {
                    domain = '.' + domain;
                }
                return HttpCookie.domainMatches(domain, host);
            }
            // This is reached only when the domain is null or empty, and such a cookie is refused.
            return false;
        }
    };

    private URLUtil() {}

    /**
     * Returns a cookie manager for the provided store and policy. The new cookie manager
     * ignores any attempts to change the cookie policy.
     * 
     * @param store the CookieStore of the new CookieManager
     * @param policy the CookiePolicy of the new CookieManager
     * @return an unmodifiable CookieManager
     */
    public static CookieManager unmodifiableCookieManager(CookieStore store, CookiePolicy policy) {
        return new CookieManager(store, policy) {
            // Keeps the policy given at construction; any later change is silently ignored.
            @Override
            public void setCookiePolicy(CookiePolicy cp) {
                // Do nothing
            }
        };
    }

    // ================================================================================
    //   Builder Methods
    // ================================================================================

    /**
     * Makes a URL string from the provided path components.
     * <p>Between each component, a slash separator
     * is used. Separators present at the end of one component, or the front of the next will
     * be removed. They will then be replaced by a single separator slash. If separator slashes
     * are intended, they must be escaped in the individual components.
     *
     * @param components an array of strings representing each of the url path components
     * @return the built url
     *
     * @see #urlPathEncode(String)
     * @see #appendPathComponents(StringBuilder, Object...)
     */
    public static String makeUrlString(Object... components) {
        return appendPathComponents(new StringBuilder(), components).toString();
    }

    /**
     * Builds and returns a URI string given the provided scheme, authority, path, query, and fragment strings.
     * 
     * @param scheme The URI scheme
     * @param rawAuthority The already encoded URI authority
     * @param rawPath The already encoded path string
     * @param rawQuery The already encoded query string
     * @param rawFragment The already encoded fragment string
     * @return the constructed URI string
     *
     * @throws IllegalArgumentException if scheme is not provided.
     */
    public static String makeUriString(String scheme, String rawAuthority, String rawPath, String rawQuery, String rawFragment) {
        // Only a blank scheme is rejected; blank authority, path, query or fragment parts are
        // simply left out.
        if (StringUtil.isBlank(scheme)) {
            throw new IllegalArgumentException("Scheme is required.");
        }

        StringBuilder sb = new StringBuilder(scheme);
        sb.append(URL_PROTOCOL_SEPARATOR);
        sb.append(StringUtil.defaultIfBlank(rawAuthority, ""));
        if (StringUtil.isNotBlank(rawPath)) {
            sb.append(rawPath);
        }
        if (StringUtil.isNotBlank(rawQuery)) {
            sb.append(URL_QUERY_PREFIX);
            sb.append(rawQuery);
        }
        if (StringUtil.isNotBlank(rawFragment)) {
            sb.append(URL_FRAGMENT_SEPARATOR_CHAR);
            sb.append(rawFragment);
        }
        return sb.toString();
    }

    /**
     * Makes a URL string from the provided query string and path components.
     * <p>Between each component, a slash separator
     * is used. Separators present at the end of one component, or the front of the next will
     * be removed. They will then be replaced by a single separator slash. If separator slashes
     * are intended, they must be escaped in the individual components.
     * 
     * @param query the query string
     * @param components an array of strings representing each of the url path components
     * @return the built url
     * 
     * @see #urlPathEncode(String)
     */
    public static String makeUrlStringWithQuery(Object query, Object... components) {
        StringBuilder url = appendPathComponents(new StringBuilder(), components);
        String queryStr = StringUtil.toString(query, null);
        if (!StringUtil.isBlank(queryStr)) {
            // The query is appended as given, without encoding; a blank query adds no "?".
            url.append(URL_QUERY_PREFIX).append(queryStr);
        }
        return url.toString();
    }

    /**
     * Makes a URL string from the provided query parameters and path components.
     * <p>Between each component, a slash separator
     * is used. Separators present at the end of one component, or the front of the next will
     * be removed. They will then be replaced by a single separator slash. If separator slashes
     * are intended, they must be escaped in the individual components.
     *
     * @param params the query param name value pairs
     * @param components an array of strings representing each of the url path components
     * @return the built user-url
     *
     * @see #makeQueryString(Collection)
     * @see #appendPathComponents(StringBuilder, Object...)
     */
    public static String makeUrlString(Collection<? extends Map.Entry<String, String>> params, Object... components) {
        StringBuilder url = appendPathComponents(new StringBuilder(), components);
        if (!CollectionUtil.isEmpty(params)) {
            // Names and values are encoded with the query codec; empty params add no "?".
            url = appendQueryString(params, url.append(URL_QUERY_PREFIX), URLCodec.URL_QUERY_CODEC);
        }
        return url.toString();
    }

    /**
     * Appends the provided query parameters to the given URL.
     * 
     * @param params the parameters collection to add to the URL
     * @param url the URL to add the parameters to
     * @return the URL with parameters appended to it
     */
    public static String addQueryParameters(Collection<? extends Map.Entry<String, String>> params, String url) {
        // Empty params return the url unchanged, with no "?" added.
        if (!CollectionUtil.isEmpty(params)) {
            String sep = URL_QUERY_PREFIX;
            // The separator depends on any existing query. With no "?" it is "?"; with a "?"
            // followed by text it is "&"; with a trailing "?" nothing is added. Examples: "a"
            // gives "a?k=v", "a?x=1" gives "a?x=1&k=v", and "a?" gives "a?k=v".
            int queryStartIdx = url.indexOf(URL_QUERY_PREFIX);
            if (queryStartIdx >= 0) {
                sep = (queryStartIdx < url.length() - 1 ? URL_QUERY_TERM_SEPARATOR : "");
            }
            url = appendQueryString(params, new StringBuilder(url).append(sep), URLCodec.URL_QUERY_CODEC).toString();
        }
        return url;
    }

    /**
     * Makes a query string from the provided query parameters.
     * 
     * @param params pairs of query parameters
     * @return the query string
     */
    public static String makeQueryString(Collection<? extends Map.Entry<String, String>> params) {
        return makeQueryString(params, URLCodec.URL_QUERY_CODEC);
    }

    /**
     * Makes a query string from the provided query parameters.
     * 
     * @param params the query parameters to append to the string
     * @param queryCodec the URLCodec to use to encode the query
     * @return the query string
     */
    public static String makeQueryString(Collection<? extends Map.Entry<String, String>> params, URLCodec queryCodec) {
        if (CollectionUtil.isEmpty(params)) {
            // Empty params give null, not an empty string; URLQuery.toString inherits this.
            return null;
        }
        return appendQueryString(params, new StringBuilder(), queryCodec).toString();
    }

    private static StringBuilder appendPathComponents(StringBuilder builder, Object... components) {
        if (CollectionUtil.length(components) < 1) {
            return builder;
        }
        // The first component keeps its leading slashes. Components go through
        // StringBuilder.append(Object), so a null component becomes the text "null".
        builder.append(components[0]);
        for (int i=1; i<components.length; i++) {
            while (builder.length() > 0 && builder.charAt(builder.length() - 1) == URL_SEPARATOR_CHAR) {
                builder.setLength(builder.length() - 1);
            }
            builder.append(URL_SEPARATOR_CHAR);
            int compStart = builder.length();
            builder.append(components[i]);

            // Remove leading slash characters
            while (compStart < builder.length() && builder.charAt(compStart) == URL_SEPARATOR_CHAR) {
                builder.deleteCharAt(compStart);
            }
        }
        return builder;
    }

    private static StringBuilder appendQueryString(Collection<? extends Map.Entry<String, String>> params, StringBuilder builder, URLCodec queryCodec) {
        // A null codec falls back to the query codec.
        if (queryCodec == null) {
            queryCodec = URLCodec.URL_QUERY_CODEC;
        }
        Iterator<? extends Map.Entry<String, String>> iter = params.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            String key = queryCodec.encode(e.getKey());
            String value = queryCodec.encode(e.getValue());
            // Every entry is written as key=value, even when the value is empty. "&" goes only
            // between entries, never at the end.
            builder.append(key).append(URL_QUERY_PARAM_SEPARATOR).append(value);

            if (iter.hasNext()) {
                builder.append(URL_QUERY_TERM_SEPARATOR);
            }
        }
        return builder;
    }

    // ================================================================================
    //   Building URL objects
    // ================================================================================

    /**
     * Makes a URL from the provided path components.
     * <p>Between each component, a slash separator
     * is used. Separators present at the end of one component, or the front of the next will
     * be removed. They will then be replaced by a single separator slash. If separator slashes
     * are intended, they must be escaped in the individual components.
     *
     * @param components an array of strings representing each of the url path components
     * @return the built url
     * 
     * @throws MalformedURLException
     */
    public static URL makeUrl(Object... components) throws MalformedURLException {
        // The cast selects the params overload, so the URL is built with no query string.
        return makeUrl((Collection<? extends Map.Entry<String, String>>)null, components);
    }

    /**
     * Makes a URL from the provided query parameters and path components.
     * <p>Between each component, a slash separator
     * is used. Separators present at the end of one component, or the front of the next will
     * be removed. They will then be replaced by a single separator slash. If separator slashes
     * are intended, they must be escaped in the individual components.
     *
     * @param params the query param name value pairs
     * @param components an array of strings representing each of the url path components
     * @return the built user-url
     * 
     * @throws MalformedURLException
     */
    public static URL makeUrl(Collection<? extends Map.Entry<String, String>> params, Object... components) throws MalformedURLException {
        return new URL(makeUrlString(params, components));
    }



    // ================================================================================
    //   General String Splitting
    // ================================================================================

    /**
     * Splits the passed in URL by the '/' character into an array of individual
     * path components.
     * 
     * @param url the complete URL to split.
     * @return The calculated array of path elements
     */
    public static String[] splitUrlString(String url) {
        // A null url gives an empty array rather than null.
        if (url == null) {
            return new String[0];
        }
        // Only leading separators are trimmed before splitting, so "/a/b" and "a/b" split alike.
        return StringUtil.fastSplit(URL_SEPARATOR_CHAR, trimLeadingSeparatorsImpl(url));
    }


    // ================================================================================
    //   URL String manipulation
    // ================================================================================

    /**
     * Removes any separator characters at the beginning and/or end of the provided
     * URL.
     * 
     * @param url a url (no query string allowed)
     * @return the url with leading and trailing separators removed
     */
    public static String trimSeparators(Object url) {
        if (url == null) {
            return null;
        }
        // Only '/' is removed: "//a/b//" gives "a/b" and "///" gives an empty string.
        return trimLeadingSeparatorsImpl(trimTrailingSeparatorsImpl(url.toString()));
    }

    /**
     * Removes any leading separator characters from url before returning it.
     * 
     * @param url a url (no query string allowed)
     * @return the url with any leading separators removed
     */
    public static String trimLeadingSeparators(Object url) {
        if (url == null) {
            return null;
        }
        return trimLeadingSeparatorsImpl(url.toString());
    }

    private static String trimLeadingSeparatorsImpl(String urlStr) {
        int startIdx = 0;
        while (startIdx < urlStr.length() && urlStr.charAt(startIdx) == URL_SEPARATOR_CHAR) {
            startIdx++;
        }
        return urlStr.substring(startIdx);
    }

    /**
     * Removes any trailing separator characters from url before returning it.
     * 
     * @param url a url (no query string allowed)
     * @return the url with any trailing separator characters removed
     */
    public static String trimTrailingSeparators(Object url) {
        if (url == null) {
            return null;
        }
        return trimTrailingSeparatorsImpl(url.toString());
    }

    private static String trimTrailingSeparatorsImpl(String urlStr) {
        int endIndex = urlStr.length();
        while (endIndex > 0 && urlStr.charAt(endIndex - 1) == URL_SEPARATOR_CHAR) {
            endIndex--;
        }

        return urlStr.substring(0, endIndex);
    }

    // ================================================================================
    //   URL Query Manipulation
    // ================================================================================

    /**
     * Splits up the provided url query string into a list of key value pairs.
     * 
     * @param query the query string to process
     * @return the url list of key value query pairs.
     */
    public static URLQuery splitQueryString(String query) {
        URLQuery queryList = new URLQuery();
        // A null or empty query gives an empty, modifiable URLQuery, never null.
        if (!StringUtil.isEmpty(query)) {
            for (String queryTerm : StringUtil.fastSplit(URL_QUERY_TERM_SEPARATOR_CHAR, query)) {
                // Blank terms, as in "a=1&&b=2", are skipped. Duplicate keys are all kept, in
                // order.
                if (!StringUtil.isBlank(queryTerm)) {
                    // At most two parts are taken, so only the first "=" separates key from value,
                    // and a term with no "=" gets an empty value. Key and value are decoded after
                    // splitting, so an encoded "&" or "=" inside them does not split terms.
                    String[] queryTermParts = StringUtil.fastSplit(URL_QUERY_PARAM_SEPARATOR_CHAR, queryTerm, 2);
                    String key = urlQueryDecode(queryTermParts[0]);
                    String value = queryTermParts.length > 1
                            ? urlQueryDecode(queryTermParts[1])
                            : "";
                    queryList.add(key, value);
                }
            }
        }
        return queryList;
    }

    public static URLQuery newQuery(String ... keysAndValues) {
        URLQuery query = new URLQuery();
        if (!CollectionUtil.isEmpty(keysAndValues)) {
            // Arguments alternate key and value, so newQuery("a", "1", "b", "2") gives a=1&b=2. An
            // odd count is rejected before anything is added.
            if (keysAndValues.length % 2 != 0) {
                throw new IllegalArgumentException("must have even number of keys and values");
            }
            for (int i=0; i<keysAndValues.length; i+=2) {
                query.add(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return query;
    }

    // ================================================================================
    //   URL Encoding and Decoding
    // ================================================================================

    public static String urlEncode(String str) {
        return URLCodec.WWW_FORM_CODEC.encode(str);
    }

    public static String urlDecode(String str) {
        return URLCodec.WWW_FORM_CODEC.decode(str);
    }

    public static String urlQueryEncode(String str) {
        return URLCodec.URL_QUERY_CODEC.encode(str);
    }

    public static String urlQueryDecode(String str) {
        return URLCodec.URL_QUERY_CODEC.decode(str);
    }

    public static String urlPathEncode(String str) {
        return URLCodec.URL_PATH_CODEC.encode(str);
    }

    /**
     * Returns the normalized hostname for a URI. The normalized hostname excludes the scheme component and default
     * ports (80 for http and 443 for https).
     */
    public static String buildHostname(URI uri) {
        StringBuilder sb = new StringBuilder().append(uri.getHost());
        if (uri.getPort() > 0 &&
                !(SCHEME_HTTP.equals(uri.getScheme()) && uri.getPort() == 80) &&
                !(SCHEME_HTTPS.equals(uri.getScheme()) && uri.getPort() == 443)) {
            sb.append(":").append(uri.getPort());
        }

        return sb.toString();
    }

    // ================================================================================
    //   URLQuery class
    // ================================================================================

    /**
     * Represents a key value list of query string parameters.
     */
    public static class URLQuery extends ArrayList<Map.Entry<String, String>> {
        private static final long serialVersionUID = 20090825L;

        /**
         * Default constructor.
         */
        public URLQuery() { /* do nothing */ }

        /**
         * Makes a copy of the supplied parameters.
         * 
         * @param params the parameters to copy
         */
        public URLQuery(Collection<? extends Map.Entry<String, String>> params) {
            super(params);
        }

        /**
         * Appends a single parameter.
         * 
         * @param key the name of the parameter to add
         * @param value the value of the parameter to add
         */
        public void add(String key, String value) {
            // Entries keep insertion order, and duplicate keys are allowed because a query string
            // may repeat a name.
            add(CollectionUtil.newImmutableEntry(key, value));
        }

        /**
         * Updates a single parameter value. If the parameter name exists in the collection
         * prior to this call, only the first instance of it in the list will be changed. Any
         * subsequent entries with that parameter name will be removed. If the parameter
         * name did not exist prior to the call, then it will be appended to the end of the query.
         *
         * @param key the name of the parameter to add
         * @param value the value of the parameter to add
         */
        public void set(String key, String value) {
            // The first matching entry is replaced in place, so it keeps its position, and later
            // matches are removed. Example: [a=1, b=2, a=3] with set("a", "9") becomes [a=9, b=2].
            boolean added = false;
            ListIterator<Map.Entry<String, String>> iter = listIterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> e = iter.next();
                if (e.getKey().equals(key)) {
                    if (!added) {
                        iter.set(CollectionUtil.newImmutableEntry(key, value));
                        added = true;
                    } else {
                        iter.remove();
                    }
                }
            }
            if (!added) {
                add(key, value);
            }
        }
        
        /**
         * Removes all entries having the specified key name.
         * 
         * @param key the key name to remove
         */
        public void removeAllValues(String key) {
            for (Iterator<Map.Entry<String, String>> iter=iterator(); iter.hasNext();) {
                Map.Entry<String, String> e = iter.next();
                // Removing through the iterator keeps the ongoing iteration valid.
                if (e.getKey().equals(key)) {
                    iter.remove();
                }
            }
        }

        public String getFirstValue(String key) {
            for (Map.Entry<String, String> e : this) {
                if (e.getKey().equals(key)) {
                    return e.getValue();
                }
            }
            // null means the key is absent; a key present with an empty value gives "".
            return null;
        }

        public List<String> getValues(String key) {
            if (isEmpty()) {
                // An empty list is returned when no entry has the key; for an empty query it is
                // the shared immutable empty list.
                return Collections.<String>emptyList();
            }
            List<String> values = new ArrayList<String>();
            for (Map.Entry<String, String> e : this) {
                if (e.getKey().equals(key)) {
                    values.add(e.getValue());
                }
            }
            return values;
        }

        @Override
        public String toString() {
            // Gives the encoded query without a leading "?", or null when the query is empty.
            return makeQueryString(this);
        }
    }
}
