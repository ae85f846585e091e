/*
 * Keeps one md5 value per uid and version in the UserFeesMD5 table, together with the time it was
 * last saved. loadFeeMd5s returns all entries of the current version in uid order as ContactInfo
 * items. saveFeeMd5 first checks whether an md5 is already stored for the uid, then inserts or
 * updates that entry. Both methods skip all database work when the inherited database field is
 * null.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户缴费列表Md5的数据访问对象
 */
public final class UserFeesMd5Dao extends BaseDao {
    public UserFeesMd5Dao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 转义为SQL字符串常量
     */
    private static String quote(Object value) {
        // Wraps the text in single quotes and doubles embedded quotes. A null uid or md5 becomes
        // the text null.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 加载用户费用目标Md5
     */
    public final List<ContactInfo> loadFeeMd5s() {
        List<ContactInfo> fee_md5s = new ArrayList<ContactInfo>();
        if (null != database) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM ").append("UserFeesMD5").append(" where ");
            builder.append("ver='").append(this.version).append("' order by uid");

            Cursor cursor = database.rawQuery(builder.toString(), null);
            while (cursor.moveToNext()) {
                ContactInfo fee_md5 = new ContactInfo();

                // The ContactInfo fields are reused: uid goes into name, md5 into phone and
                // create_time into address. Each defaults to an empty string when null or empty.
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                if (StringUtils.isNotEmpty(uid)) {
                    fee_md5.name = uid;
                } else {
                    fee_md5.name = "";
                }

                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                if (StringUtils.isNotEmpty(md5)) {
                    fee_md5.phone = md5;
                } else {
                    fee_md5.phone = "";
                }

                String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                if (StringUtils.isNotEmpty(createTime)) {
                    fee_md5.address = createTime;
                } else {
                    fee_md5.address = "";
                }

                fee_md5s.add(fee_md5);
            }

            cursor.close();
        }
        return fee_md5s;
    }

    /**
     * 保存用户费用目标Md5
     */
    public final void saveFeeMd5(String uid, String md5) {
        String oldMd5 = null;
        if (null != database) {
            if (null != database) {

                StringBuilder findSql = new StringBuilder();
                findSql.append("SELECT md5 FROM ").append("UserFeesMD5").append(" where ");
                findSql.append("ver='").append(this.version).append("' and ");
                findSql.append("uid=").append(quote(uid));

                Cursor cursor = database.rawQuery(findSql.toString(), null);
                // A missing row, or a row whose md5 is NULL, leaves oldMd5 null and selects the
                // insert branch.
                if (cursor.moveToFirst()) oldMd5 = cursor.getString(0);
                cursor.close();
            }

            String upSql = "";
            if (null == oldMd5) {
                //新增
                upSql = "INSERT INTO ";
                upSql += "UserFeesMD5";
                upSql += "(ver,uid,md5,create_time) VALUES(";
                upSql += "'" + this.version + "',";
                upSql += quote(uid) + ",";
                upSql += quote(md5) + ",";
                // The create_time of a new row is the current time.
                upSql += "'" + StringUtils.getCurrDateTime() + "')";
            } else {
                //更新
                upSql = "update ";
                upSql += "UserFeesMD5";
                upSql += " set ";
                // An update replaces the md5 and moves create_time to now, so create_time records
                // the latest save rather than the first.
                upSql += "md5=" + quote(md5) + ",create_time='";
                upSql += StringUtils.getCurrDateTime();
                upSql += "' where ver='" + this.version + "' and uid=" + quote(uid);
            }
            // Exactly one statement runs per call, either the insert or the update built above.
            database.execSQL(upSql);
        }
    }

}
