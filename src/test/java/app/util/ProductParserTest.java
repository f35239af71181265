/*
 * Checks that parseProductInfo takes the version, url and description from the productmodel
 * object, and gives an item with null version and url for any other body.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.media.OtaItem;

@RunWith(RobolectricTestRunner.class)
public class ProductParserTest {

    @Test
    public void readsVersionAndUrlOfTheProductModel() {
        OtaItem item = ProductParser.parseProductInfo("{\"productmodel\":{\"version\":\"1.0.50%202\","
                + "\"url\":\"http://h/a%20b/FW.bin\",\"description\":\"new%20menu\",\"file_size\":\"20000\"}}");
        // Version and description are percent-decoded, so %20 becomes a space, while the url keeps
        // its %20 as sent.
        assertEquals("1.0.50 2", item.getFwVersion());
        assertEquals("http://h/a%20b/FW.bin", item.getFwUrl());
        assertEquals("new menu", item.desc);
    }

    @Test
    public void anythingElseGivesAnEmptyItem() {
        // Covers a missing key, a null productmodel and a body that is not JSON. None of them
        // throws, and each yields an item with nulls. The body is the assertion message, so a
        // failure names the case.
        for (String body : new String[]{"{\"other\":{\"version\":\"1\"}}", "{\"productmodel\":null}", "<html>404</html>"}) {
            OtaItem item = ProductParser.parseProductInfo(body);
            assertNull(body, item.getFwVersion());
            assertNull(body, item.getFwUrl());
        }
    }
}
