/*
 * Application subclass that sets up the shared SDK stack once per process. onCreate calls initSdk,
 * and the splash screen calls it again, so the synchronized method and the initialized flag turn
 * every later call into a no-op. initSdk configures ChunkFileManager and AppContext, then prepares
 * the location table and prunes old rows.
 */
package com.symetor.ecpmobile.drs.app;

import android.os.Build;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.bean.LocationInfo;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;
import com.symetor.ecpmobile.ecpdb.DbAccess;
import com.symetor.ecpmobile.ecpdb.ECPDBException;

import app.config.AppContext;

import app.logging.Logger;

public class APP extends ECPBaseApplication {
    private boolean initialized = false;

    public synchronized void initSdk() {
        if (initialized) return;
        // The flag is set before any setup runs, so if a later step throws, no later call retries
        // it.
        initialized = true;
        ChunkFileManager.getInstance().init(true);
        ChunkFileManager.getInstance().setLogEnabled(false);
        AppContext.getInstance().configure(false, false, false, R.color.colorPrimary)
                .initLogger(0, false, true, true, 10485760L, null)
                .initDatabase(null, Build.MODEL + Build.BRAND, false)
                .initHttpClient("", 30000, 30000, 30000, null, null, null)
                .initDownloader()
                .setFlags(false, true);
        // The table is created before the prune runs. The cutoff uses long math: 30L*24*60*60*1000
        // = 2,592,000,000, which is beyond int range, and it is bound as a decimal string to the
        // time placeholder. An ECPDBException from either call is only logged, so startup
        // continues.
        try {
            DbAccess dbAccess = AppContext.getInstance().getDbAccess();
            dbAccess.createTable(LocationInfo.class);
            // 删除30天前的位置记录
            dbAccess.deleteWithArg(LocationInfo.class, "time < ?", "" + (System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
        } catch (ECPDBException e) {
            Logger.error("create table error:" + e.getMsg());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
    }

}
