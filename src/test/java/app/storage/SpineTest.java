/*
 * Robolectric tests for the app's storage reached through AppContext: the key-value stores from
 * getDataStore and getPrefs, and LocationInfo rows in DbAccess with their epoch-millisecond time
 * column.
 */
package app.storage;

import com.symetor.ecpmobile.drs.bean.LocationInfo;
import com.symetor.ecpmobile.ecpdb.DbAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;
import java.util.List;

import app.config.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpineTest {

    /** Values written to the database store are read back, overwritten (not duplicated), removed; the prefs store keeps its namespaces apart. */
    @Test
    public void keyValueStoresRoundTrip() {
        KeyValueStore db = AppContext.getInstance().getDataStore();
        db.putString2("k", "one");
        db.putString2("k", "two");
        assertEquals("two", db.getString2("k", null));
        // The test expects the value written by putString2 to be readable under the namespace
        // "ecpdata".
        assertEquals("two", db.getStringFrom("ecpdata", "k", null));
        assertTrue(db.contains("k"));
        assertTrue(db.remove("k"));
        assertFalse(db.contains2("k"));
        assertEquals("d", db.getString("k", "d"));

        KeyValueStore prefs = AppContext.getInstance().getPrefs();
        prefs.putJavaBoolean("flag", true);
        assertTrue(prefs.getJavaBoolean("flag", false));
        // getJavaBoolean and getBoolean are expected to read separate entries: the flag set
        // through putJavaBoolean is not seen by getBoolean.
        assertFalse(prefs.getBoolean("flag", false));
        prefs.putString("a", "b");
        assertEquals("b", prefs.getString("a"));
    }

    /** Location rows keep epoch-ms times, so the start's 30-day purge and the day query compare them right. */
    @Test
    public void locationPurgeAndQueryByEpochMillis() throws Exception {
        DbAccess db = AppContext.getInstance().getDbAccess();
        long now = System.currentTimeMillis();
        LocationInfo old = new LocationInfo();
        // The L suffix keeps the arithmetic in long: 40 days is 3,456,000,000 ms, above
        // Integer.MAX_VALUE, and the 30-day cutoff below, 2,592,000,000 ms, is above it too.
        old.setTime(new Timestamp(now - 40L * 24 * 3600 * 1000));
        old.setAddress("old");
        db.insert(old);
        LocationInfo fresh = new LocationInfo();
        fresh.setTime(new Timestamp(now));
        fresh.setAddress("fresh");
        fresh.setLatitude(31.2);
        db.insert(fresh);

        // The cutoff is passed as a decimal string of millis; only the 40-day-old row falls under
        // it.
        db.deleteWithArg(LocationInfo.class, "time < ?", "" + (now - 30L * 24 * 60 * 60 * 1000));
        List<LocationInfo> rows = db.select(LocationInfo.class, "time > ? ", new String[]{String.valueOf(now - 1000)});
        // Counts of exactly one assume the table holds only this test's rows.
        assertEquals(1, rows.size());
        assertEquals("fresh", rows.get(0).getAddress());
        assertEquals(Long.valueOf(now), rows.get(0).getTime());
        assertEquals(1, db.select(LocationInfo.class, null, null).size());
        assertEquals(0, db.query("select * from LocationInfo where address=?", "old").size());
    }
}
