/*
 * Keeps the saved login entries of the Login table for the current version. saveLogin inserts or
 * updates a row keyed by version and login_id. loadLogins reads every row of that version back as
 * MaskedText items, most recent login_time first. deleteLogin removes one row. Each method does
 * nothing, or returns an empty list, when the inherited database field is null. Values from
 * callers go through quote before being spliced into the SQL text, while the inherited version
 * value is wrapped in single quotes directly.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.MaskedText;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录数据访问对象
 */
public final class LoginDao extends BaseDao {
    public LoginDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 转义为SQL字符串常量
     */
    private static String quote(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so a'b
        // becomes 'a''b'. A null argument becomes the four-letter text null through
        // String.valueOf, so it matches or stores that literal word rather than SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 加载用户列表
     */
    public final List<MaskedText> loadLogins() {
        List<MaskedText> logins = new ArrayList<MaskedText>();
        if (null != database) {
            // Descending login_time puts the entry most recently passed to saveLogin first,
            // because every save rewrites that column with the current time.
            String selectString = "SELECT * FROM Login where ver='" + this.version + "' order by login_time desc";
            Cursor cursor = database.rawQuery(selectString, null);

            while (cursor.moveToNext()) {
                MaskedText login = new MaskedText();

                //登录类型只接受0~3
                int mask_type = cursor.getInt(cursor.getColumnIndex("login_type"));
                // An out-of-range type is skipped rather than clamped, so such a row keeps
                // whatever maskType a new MaskedText starts with.
                if (mask_type >= 0 && mask_type <= 3) {
                    login.maskType = mask_type;
                }

                // A null or empty login_id is normalised to an empty string, so text is never null
                // in the returned items.
                String uid = cursor.getString(cursor.getColumnIndex("login_id"));
                if (StringUtils.isNotEmpty(uid)) {
                    login.text = uid;
                } else {
                    login.text = "";
                }

                // The label carries the stored last-login time, not a user name, and also falls
                // back to an empty string.
                String name = cursor.getString(cursor.getColumnIndex("login_time"));
                if (StringUtils.isNotEmpty(name)) {
                    login.label = name;
                } else {
                    login.label = "";
                }

                logins.add(login);
            }

            cursor.close();
        }
        return logins;
    }

    /**
     * 删除用户
     */
    public final void deleteLogin(String uid) {
        if (null != database) {
            StringBuilder delSql = new StringBuilder();
            delSql.append("delete from ").append("Login").append(" where ");
            delSql.append("ver='").append(this.version).append("' and ");
            delSql.append("login_id=").append(quote(uid));
            database.execSQL(delSql.toString());
        }
    }

    /**
     * 保存用户登录信息
     */
    public final void saveLogin(String uid, int maskType, String pwd) {
        if (null != database) {
            boolean isUpdate = false; //是否为更新
            StringBuilder findSql = new StringBuilder();
            findSql.append("SELECT * FROM Login where ver='").append(this.version).append("' and ");
            findSql.append("login_id=").append(quote(uid));

            Cursor cursor = database.rawQuery(findSql.toString(), null);
            // Any matching row means this uid was saved before under this version. Only existence
            // matters, so the row's columns are not read.
            if (cursor.moveToNext()) {
                isUpdate = true;
            }
            cursor.close();

            String currTime = StringUtils.getCurrDateTime();
            if (isUpdate) {
                //更新用户信息
                StringBuilder upSql = new StringBuilder();
                upSql.append("update ").append("Login").append(" set ");
                upSql.append("login_pwd=").append(quote(pwd)).append(",");
                upSql.append("login_type=").append(maskType).append(",");
                // An update refreshes login_time but leaves create_time untouched, so create_time
                // keeps the first-save time.
                upSql.append("login_time='").append(currTime).append("' where ");
                upSql.append("ver='").append(this.version).append("' and ");
                upSql.append("login_id=").append(quote(uid));
                database.execSQL(upSql.toString());
            } else {
                //保存用户信息
                StringBuilder upSql = new StringBuilder();
                upSql.append("insert into ").append("Login");
                upSql.append("(ver,login_id,login_type,login_pwd,create_time,login_time) values(");
                upSql.append("'").append(this.version).append("',");
                upSql.append(quote(uid)).append(",");
                upSql.append(maskType).append(",");
                upSql.append(quote(pwd)).append(",");
                // On insert, create_time and login_time receive the same timestamp from the single
                // getCurrDateTime call above.
                upSql.append("'").append(currTime).append("',");
                upSql.append("'").append(currTime).append("')");
                database.execSQL(upSql.toString());
            }
        }
    }
}
