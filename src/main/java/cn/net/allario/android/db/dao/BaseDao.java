/*
 * Holds the database handle, a log tag and a version tag, the first character of
 * AppConfig.appType, which subclasses use as the ver column value.
 */
package cn.net.allario.android.db.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;

abstract class BaseDao {
    protected String logTag;
    protected SQLiteDatabase database;
    protected String version;

    BaseDao(SQLiteDatabase database) {
        this.logTag = StringUtils.makeLogTag("", getClass());
        this.version = AppConfig.appType.substring(0, 1);
        this.database = database;
    }
}
