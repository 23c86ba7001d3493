/*
 * Checks that Url splits a route string into a path and typed, decoded query parameters.
 */
package com.ld.library.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlTest {
    @Test
    public void routeWithQueryGivesPathAndDecodedParams() {
        // A plus decodes to a space, 3.9 reads as the int 3, flag=1 reads as true, and a bare key
        // gives an empty string.
        Url url = new Url("orderInfo?id=42&name=a+b&flag=1&price=3.9&empty");
        assertEquals("orderInfo", url.getAutoPath());
        assertEquals("42", url.getParam("id"));
        assertEquals("a b", url.getParam("name"));
        assertEquals(3, url.getParamInt("price"));
        assertEquals(true, url.getParamBoolean("flag"));
        assertEquals("", url.getParam("empty"));
        // For a full web address the path keeps scheme, host and path, lowercased, and drops the
        // query.
        assertEquals("https://host/page", new Url("https://Host/Page?x=1").getAutoPath());
    }
}
