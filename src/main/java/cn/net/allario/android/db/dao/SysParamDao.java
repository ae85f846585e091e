/*
 * Reads and writes numbered system parameters in the SysParam table, holding one pvalue per
 * version and pid. loadParams returns the current version's parameters as FeeCategory items in pid
 * order. saveParam chooses between insert and update by first selecting the stored pvalue for that
 * version and pid. logParams walks the rows of every version in ver, then pid, order. Each method
 * skips all database work when the inherited database field is null.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.fee.model.FeeCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统参数数据访问对象
 */
public final class SysParamDao extends BaseDao {
    public SysParamDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 转义为SQL字符串常量
     */
    private static String quote(Object value) {
        // Wraps the text in single quotes and doubles embedded quotes. A null argument becomes the
        // text null, although saveParam rejects null values before reaching this point.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 遍历所有参数并拼接参数信息
     */
    public final void logParams() {
        if (null != database) {
            StringBuilder selectSql = new StringBuilder();
            selectSql.append("SELECT * FROM ").append("SysParam");
            selectSql.append(" order by ver,pid");
            Cursor cursor = database.rawQuery(selectSql.toString(), null);

            while (cursor.moveToNext()) {
                String ver = cursor.getString(cursor.getColumnIndex("ver")); //版本

                int id = cursor.getInt(cursor.getColumnIndex("pid")); //参数id
                String value = cursor.getString(cursor.getColumnIndex("pvalue")); //参数值

                StringBuilder builder = new StringBuilder();
                builder.append("[ver=").append(ver);
                builder.append("][id=").append(id);
                builder.append("][value=").append(value).append("]");
            }

            cursor.close();
        }
    }

    /**
     * 加载系统参数
     */
    public final List<FeeCategory> loadParams() {
        List<FeeCategory> sysParams = new ArrayList<FeeCategory>();
        if (null != database) {
            // Only rows of the current version are returned, sorted by pid.
            String selectString = "SELECT * FROM SysParam where ver='" + this.version + "' order by pid";
            Cursor cursor = database.rawQuery(selectString, null);

            while (cursor.moveToNext()) {
                FeeCategory feeCategory = new FeeCategory();
                // pid becomes the item id and pvalue is passed to setName, so each FeeCategory
                // pairs a parameter number with its stored text.
                feeCategory.id = cursor.getInt(cursor.getColumnIndex("pid"));
                feeCategory.setName(cursor.getString(cursor.getColumnIndex("pvalue")));
                sysParams.add(feeCategory);
            }

            cursor.close();
        }
        return sysParams;
    }

    /**
     * 保存系统参数
     *
     * @return true:保存成功
     */
    public final boolean saveParam(int id, String value) {
        boolean isSuccess = false;
        try {
            // A null value makes the method return false without any database work.
            if (null != value && null != database) {
                String queryValue = null; //主键查询到的值
                if (null != database) {
                    StringBuilder selectSql = new StringBuilder();
                    selectSql.append("SELECT pvalue FROM ").append("SysParam").append(" where ");
                    selectSql.append("ver='").append(this.version).append("' and ");
                    selectSql.append("pid=").append(id);

                    Cursor cursor = database.rawQuery(selectSql.toString(), null);
                    // moveToFirst fails when no row exists, leaving queryValue null. A stored NULL
                    // pvalue also leaves it null, so both cases take the insert path.
                    if (cursor.moveToFirst()) queryValue = cursor.getString(0);
                    cursor.close();
                }

                // Example: saving pid 3 with value on inserts (version, 3, 'on') the first time,
                // and later calls update that row's pvalue to 'on'. The pid is an int and is
                // appended unquoted.
                if (null == queryValue) {
                    StringBuilder insertSql = new StringBuilder();
                    insertSql.append("INSERT INTO ").append("SysParam").append("(ver,pid,pvalue) VALUES(");
                    insertSql.append("'").append(this.version).append("',");
                    insertSql.append(id).append(",");
                    insertSql.append(quote(value)).append(")");
                    database.execSQL(insertSql.toString());
                } else {
                    StringBuilder updateSql = new StringBuilder();
                    updateSql.append("update ").append("SysParam").append(" set ");
                    updateSql.append("pvalue=").append(quote(value)).append(" where ");
                    updateSql.append("ver='").append(this.version).append("' and ");
                    updateSql.append("pid=").append(id);
                    database.execSQL(updateSql.toString());
                }
                // This line is reached only if the query and the write ran without throwing. Any
                // exception is caught, which leaves the result false.
                isSuccess = true;
            }
        } catch (Exception e) {
        }
        return isSuccess;
    }
}
