/*
 * Pins down URLUtil's behaviour by example. It covers joining URL segments, building and parsing
 * query strings through URLQuery, and the form, query and path percent encodings. It also covers
 * dropping default ports from host names, and a cookie policy and cookie manager that accept
 * cookies only for the request host's own domain or a parent domain. Every check uses fixed
 * literals, so each expected string is also a worked example of the rules.
 */
package com.elsatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.elsatia.util.URLUtil.URLQuery;

public class URLUtilTest {

    @Test
    public void buildsUrlsAndQueryStrings() throws Exception {
        assertEquals("http://h/a/b", URLUtil.makeUrlString("http://h//", "/a/", "b"));
        // newQuery takes name and value pairs that are query-encoded later, so "&" and "=" inside
        // a value become %26 and %3D, the space in a name becomes %20, and é becomes its UTF-8
        // bytes %C3%A9.
        URLQuery params = URLUtil.newQuery("q", "a&b=c", "x y", "é");
        // The path segment is already path-encoded, and its %2F is kept as it is rather than being
        // encoded again.
        assertEquals("http://h/p%2Fq?q=a%26b%3Dc&x%20y=%C3%A9",
                URLUtil.makeUrlString(params, "http://h", URLUtil.urlPathEncode("p/q")));
        assertEquals("http://h/p", URLUtil.makeUrl("http://h", "p").toString());
        // addQueryParameters joins with '?' when the URL has no query and with '&' after an
        // existing one, and it adds nothing extra after a trailing '?'.
        assertEquals("a?k=v", URLUtil.addQueryParameters(URLUtil.newQuery("k", "v"), "a"));
        assertEquals("a?x=1&k=v", URLUtil.addQueryParameters(URLUtil.newQuery("k", "v"), "a?x=1"));
        assertEquals("a?k=v", URLUtil.addQueryParameters(URLUtil.newQuery("k", "v"), "a?"));
        assertEquals("http://h/a?q=1", URLUtil.makeUrlStringWithQuery("q=1", "http://h", "a"));
        assertEquals("https://h:1/p?a=1#f", URLUtil.makeUriString("https", "h:1", "/p", "a=1", "f"));
        // An empty query gives null, not an empty string.
        assertNull(URLUtil.makeQueryString(new URLQuery()));
        // splitUrlString drops leading separators but keeps a trailing empty segment, while
        // trimSeparators strips separators from both ends.
        assertEquals(Arrays.asList("a", "b", ""), Arrays.asList(URLUtil.splitUrlString("//a/b/")));
        assertEquals("a/b", URLUtil.trimSeparators("//a/b//"));
    }

    @Test
    public void refusesBadArguments() {
        try {
            // An odd number of arguments leaves a name without a value, and newQuery refuses it.
            URLUtil.newQuery("a", "1", "b");
            fail("odd count accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
        try {
            // A blank scheme counts as a missing one.
            URLUtil.makeUriString(" ", "h", "/p", null, null);
            fail("missing scheme accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void parsesAndEditsQuery() {
        // The input covers an empty pair ("&&", dropped), a repeated name, encoded separators in a
        // value, a name with no '=' (value ""), and a value holding its own '=' (split only at the
        // first '=').
        URLQuery query = URLUtil.splitQueryString("a=1&&b=x%26y%3Dz&a=3&c&d=e=f");
        assertEquals(Arrays.asList("1", "3"), query.getValues("a"));
        assertEquals("x&y=z", query.getFirstValue("b"));
        assertEquals("", query.getFirstValue("c"));
        assertEquals("e=f", query.getFirstValue("d"));
        assertNull(query.getFirstValue("zz"));

        // set replaces both values of a with one value that stays in the first position;
        // removeAllValues drops d; add appends at the end.
        query.set("a", "9");
        query.removeAllValues("d");
        query.add("n", "v w");
        // c is written with an empty value as "c=", and the space in the added value becomes %20.
        assertEquals("a=9&b=x%26y%3Dz&c=&n=v%20w", query.toString());
        // A missing name gives an empty list from getValues but null from getFirstValue.
        assertEquals(Collections.emptyList(), new URLQuery().getValues("a"));
        try {
            // Entries cannot be changed in place; edits go through set, add and removeAllValues.
            query.get(0).setValue("x");
            fail("entries are immutable");
        } catch (UnsupportedOperationException expected) {
            // expected
        }
    }

    @Test
    public void encodesAndDecodes() {
        // The form encoding writes a space as '+', so it has to escape '+' itself, and it escapes
        // '~' as %7E.
        assertEquals("a+b%2Bc%7E", URLUtil.urlEncode("a b+c~"));
        assertEquals("a b+c~", URLUtil.urlDecode("a+b%2Bc%7E"));
        // Query encoding escapes the space as %20 and escapes each of &, =, #, + and %.
        assertEquals("a%20b%26%3D%23%2B%25%C3%A9", URLUtil.urlQueryEncode("a b&=#+%é"));
        assertEquals("a b&=#+%é", URLUtil.urlQueryDecode("a%20b%26%3D%23%2B%25%C3%A9"));
        assertEquals("a%2Fb%20c", URLUtil.urlPathEncode("a/b c"));
        // A '%' that is not followed by two hex digits is kept as it is.
        assertEquals("100%", URLUtil.urlQueryDecode("100%"));
    }

    @Test
    public void buildsHostnameWithoutDefaultPorts() throws Exception {
        // Port 80 is dropped only for http and port 443 only for https; any other scheme and port
        // pair keeps the port.
        assertEquals("h", URLUtil.buildHostname(new URI("http://h:80/x")));
        assertEquals("h", URLUtil.buildHostname(new URI("https://h:443/x")));
        assertEquals("h", URLUtil.buildHostname(new URI("https://h/x")));
        assertEquals("h:80", URLUtil.buildHostname(new URI("https://h:80/x")));
        assertEquals("h:8080", URLUtil.buildHostname(new URI("http://h:8080")));
    }

    @Test
    public void cookiePolicyAcceptsHostsInsideTheDomain() throws Exception {
        URI uri = new URI("http://www.example.com/");
        CookiePolicy policy = URLUtil.ACCEPT_ORIGINAL_SERVER_OR_PARENT;
        // Both the bare domain and the dot-prefixed domain accept a cookie from a host under them;
        // an unrelated domain, or a cookie with no domain, is refused.
        assertTrue(policy.shouldAccept(uri, cookie("example.com")));
        assertTrue(policy.shouldAccept(uri, cookie(".example.com")));
        assertFalse(policy.shouldAccept(uri, cookie("other.com")));
        assertFalse(policy.shouldAccept(uri, cookie(null)));
    }

    @Test
    public void unmodifiableCookieManagerKeepsItsPolicy() throws Exception {
        // The manager is built with this policy, and the later setCookiePolicy(ACCEPT_ALL) must
        // have no effect.
        CookieManager manager = URLUtil.unmodifiableCookieManager(null, URLUtil.ACCEPT_ORIGINAL_SERVER_OR_PARENT);
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        URI uri = new URI("http://www.example.com/");
        Map<String, List<String>> headers = Collections.singletonMap("Set-Cookie",
                Arrays.asList("a=1; Domain=other.com", "b=2; Domain=example.com"));
        manager.put(uri, headers);
        List<HttpCookie> cookies = manager.getCookieStore().getCookies();
        assertEquals(1, cookies.size());
        assertEquals("b", cookies.get(0).getName());
    }

    private static HttpCookie cookie(String domain) {
        HttpCookie cookie = new HttpCookie("n", "v");
        cookie.setDomain(domain);
        return cookie;
    }
}
