/*
 * Feeds StoreParser.parse fixed JSON text and checks the StoreBeanGroup it builds. Items come out
 * in list order, their type beans key the primary and secondary maps, and fields are converted
 * from the server's mixed forms. The sample writes some ids and sorts as strings and others as
 * plain numbers, and the assertions show both forms are read the same way. Text with no data list
 * parses to a group that reports no store data. StringArrayConverter gives back the array it
 * wrote.
 */
package com.miritix.camera.android.database.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miritix.camera.android.database.StringArrayConverter;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The rules of reading the store server's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreParserTest {
    /**
     * Item A is not a banner and lists types 7 and 15. Item B is a banner and lists type 7 only.
     * The asserted sizes match this: two primary groups from A's two types and one secondary group
     * for the banner.
     */
    static final String JSON = "{\"code\":200,\"message\":\"OK\",\"data\":["
            + "{\"id\":1,\"name\":\"A\",\"isbanner\":0,\"file\":\"f1\",\"images\":[\"i1\",\"i2\"],\"size\":300,"
            + "\"type\":[{\"id\":\"7\",\"name\":\"HOT\",\"preview\":\"p\",\"sort\":\"20\"},{\"id\":\"15\",\"name\":\"NEW\",\"sort\":\"3\"}],"
            + "\"lock\":1,\"subscribe\":0,\"hot\":1,\"new\":0,\"package\":\"com.miritix.camera.android.arsticker.a\"},"
            + "{\"id\":\"2\",\"name\":\"B\",\"isbanner\":1,\"banner\":\"b\",\"type\":[{\"id\":7,\"name\":\"HOT\",\"sort\":20}],"
            + "\"subscribe\":1,\"flow_type\":2,\"package\":\"com.miritix.camera.android.arsticker.b\"}]}";

    @Test
    public void groupsItemsByTypeWithBannersApart() {
        StoreBeanGroup group = StoreParser.parse(JSON);
        Map<StoreTypeBean, List<DbStoreBean>> primary = group.getPrimaryStoreMap();
        Map<StoreTypeBean, List<DbStoreBean>> secondary = group.getSecondaryStoreMap();
        assertEquals(2, primary.size());
        assertEquals(1, secondary.size());
        assertEquals(2, group.getStoreBeans().size());

        DbStoreBean a = group.getStoreBeans().get(0);
        DbStoreBean b = group.getStoreBeans().get(1);
        // A's type ids arrive as the strings "7" and "15" and still become ints, in the order
        // listed.
        assertArrayEquals(new int[]{7, 15}, a.getStoreType());
        assertArrayEquals(new String[]{"i1", "i2"}, a.getStickerImages());
        assertEquals(ResourceType.AR_STICKER, a.getResType());
        // lock 1 gives isLock true and subscribe 0 gives isNeedPay false, while B's subscribe 1
        // gives isNeedPay true below.
        assertTrue(a.isLock());
        assertFalse(a.isNeedPay());
        // The integer size 300 is read back as the float 300.
        assertEquals(300f, a.getSize(), 0f);
        assertTrue(b.isBanner());
        assertTrue(b.isNeedPay());
        // getType reports B's flow_type of 2.
        assertEquals(2, b.getType());
        // one type bean per server id, shared by every item that lists it
        assertSame(a.getStoreTypeBeans().get(0), b.getStoreTypeBeans().get(0));
        // The shared bean's sort, written as "20" by A and 20 by B, becomes order index 20.
        assertEquals(20, a.getStoreTypeBeans().get(0).getOrderIndex());
    }

    @Test
    public void textThatIsNoListGivesNoData() {
        // An HTML error page and a JSON error body without data both parse without an exception,
        // each giving a group whose hasStoreData is false.
        assertFalse(StoreParser.parse("<html>502</html>").hasStoreData());
        assertFalse(StoreParser.parse("{\"code\":500,\"message\":\"error\"}").hasStoreData());
    }

    @Test
    public void stickerImagesSurviveTheDatabase() {
        String[] images = {"http://x/1.png", "http://x/2.png", "http://x/3.png"};
        // Round-trips three URLs containing ':' and '/', then a one-element array, checking that
        // the stored text splits back into exactly the original elements.
        assertArrayEquals(images, StringArrayConverter.toStringArray(StringArrayConverter.fromStringArray(images)));
        assertArrayEquals(new String[]{"one"}, StringArrayConverter.toStringArray(StringArrayConverter.fromStringArray(new String[]{"one"})));
    }
}
