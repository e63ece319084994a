/*
 * Exercises the page's storage commands. It covers key-value storage in two separate stores chosen
 * by type, page-named SQL databases plus a default one used when dbName is left out, and the
 * location history kept in the app database. Commands are called through prompt and their JSON
 * answers parsed. batchInsert reports through a notification instead, which page.notified reads
 * back.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.bean.LocationInfo;
import com.symetor.ecpmobile.ecpweb.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;

import app.config.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private WebPage page;

    @Before
    public void setUp() {
        page = WebPage.open();
    }

    /**
     * Runs a command and parses its synchronous JSON answer.
     */
    private JSONObject call(String command, String json) {
        return JSON.parseObject(page.prompt(command, json));
    }

    @Test
    public void storedValuesAreReadDeletedAndCleared() throws Exception {
        // The same steps run against type 0 and type 1, showing each store behaves alike and holds
        // its own keys.
        for (String type : new String[]{"0", "1"}) {
            call("presidentDataStorage", "{key:'name',value:'first',type:'" + type + "'}");
            // bForceUpdate false leaves an existing key as it is, so name stays first.
            call("presidentDataStorage", "{key:'name',value:'kept out',type:'" + type + "',bForceUpdate:false}");
            call("presidentDataStorage", "{key:'city',value:'Wuhan',type:'" + type + "'}");
            assertEquals("first", call("presidentDataGet", "{key:'name',type:'" + type + "'}").getString("result"));
            // presidentDataGetparams reads the same values as presidentDataGet.
            assertEquals("Wuhan", call("presidentDataGetparams", "{key:'city',type:'" + type + "'}").getString("result"));
            call("presidentDataDel", "{key:'name',type:'" + type + "'}");
            assertFalse(call("presidentDataGet", "{key:'name',type:'" + type + "'}").getBooleanValue("success"));
        }
        // Clearing type 0 must not touch type 1, where city is still set.
        call("presidentDataClear", "{type:'0'}");
        assertFalse(call("presidentDataGet", "{key:'city',type:'0'}").getBooleanValue("success"));
        assertEquals("Wuhan", call("presidentDataGet", "{key:'city',type:'1'}").getString("result"));
        call("presidentDataClear", "{type:'1'}");
        assertFalse(call("presidentDataGet", "{key:'city',type:'1'}").getBooleanValue("success"));
    }

    @Test
    public void pageDatabaseTakesRowsAndKeepsThemAcrossClose() throws Exception {
        call("openDB", "{dbName:'orgDB'}");
        call("execSql", "{dbName:'orgDB',sqlStr:'create table visit(name text, times integer)'}");
        // Values arrive as strings; ordering by times puts Wang, 1700000000000, after Li, 2, which
        // only holds if they are compared as numbers, since as text '17…' sorts before '2'.
        call("batchInsert", "{dbName:'orgDB',eventId:'rows',sqlStr:'insert into visit values(?,?)',dataArr:[['Li','2'],['Wang','1700000000000']]}");
        assertTrue(page.notified("rows").getBooleanValue("success"));
        // Opened twice, closed once, then reopened; the rows must still be there afterwards.
        call("openDB", "{dbName:'orgDB'}");
        call("closeDB", "{dbName:'orgDB'}");
        call("openDB", "{dbName:'orgDB'}");
        JSONArray rows = JSON.parseArray(call("execSql", "{dbName:'orgDB',sqlStr:'select * from visit order by times'}").getString("result"));
        assertEquals("Wang", rows.getJSONObject(1).getString("name"));
        assertEquals(1700000000000L, rows.getJSONObject(1).getLongValue("times"));   // ms values stay whole
        // Without dbName, execSql runs against the default database; a missing table comes back as
        // success false.
        assertFalse(call("execSql", "{sqlStr:'select * from no_such_table'}").getBooleanValue("success"));
        // A stored value set before the failing batch must still read back afterwards.
        call("presidentDataStorage", "{key:'pin',value:'kept',type:'0'}");
        call("execSql", "{sqlStr:'create table tag(k text unique)'}");
        call("batchInsert", "{eventId:'one',sqlStr:'insert into tag values(?)',dataArr:[['b']]}");
        // Reads the first batch's notification so it has finished before the next batch runs.
        page.notified("one");
        call("batchInsert", "{eventId:'dup',sqlStr:'insert into tag values(?)',dataArr:[['c'],['b']]}");
        assertFalse(page.notified("dup").getBooleanValue("success"));   // a duplicate key fails the batch, not the app's database
        // Only b remains: c from the failed batch was not kept either, so a batch is all or
        // nothing.
        assertEquals("[{\"k\":\"b\"}]", call("execSql", "{sqlStr:'select k from tag'}").getString("result"));
        assertEquals("kept", call("presidentDataGet", "{key:'pin',type:'0'}").getString("result"));
    }

    @Test
    public void locationRecordReturnsTheLastDaysFixes() throws Exception {
        LocationInfo recent = new LocationInfo();
        // One fix an hour old and one ten days old; asking for 7 days must return only the recent
        // one.
        recent.setTime(new Timestamp(System.currentTimeMillis() - 3600000L));
        recent.setAddress("湖北 武汉");
        LocationInfo old = new LocationInfo();
        old.setTime(new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600000L));
        old.setAddress("北京 北京");
        AppContext.getInstance().getDatabase().insert(recent);
        AppContext.getInstance().getDatabase().insert(old);
        JSONArray fixes = JSON.parseArray(call("getLocationRecord", "{day:7}").getString("result"));
        assertEquals(1, fixes.size());
        assertEquals("湖北 武汉", fixes.getJSONObject(0).getString("address"));
    }
}
