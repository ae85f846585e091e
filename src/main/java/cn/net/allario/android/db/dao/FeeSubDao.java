/*
 * Stores the second-level items of each fee type in the FeeSub table, scoped by the version tag.
 * listSubs returns every current-version row sorted by fee_id and serial, with empty codes and
 * names turned into "". deleteSubsByFee removes one fee type's items and insertSub adds a single
 * row.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.FeeSub;

import java.util.ArrayList;
import java.util.List;

/**
 * 代缴费二级项目数据库操作类
 */
public final class FeeSubDao extends BaseDao {
    public FeeSubDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 查找代缴费二级项目
     *
     * @return {@link java.util.List}<{@link cn.net.allario.android.fee.model.FeeSub}>
     */
    public final List<FeeSub> listSubs() {
        // Empty when the handle is null or no rows match.
        List<FeeSub> resultList = new ArrayList<FeeSub>();
        if (this.database != null) {
            String sql = "SELECT * FROM FeeSub where ver='" + version + "' order by fee_id,serial";
            Cursor cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                FeeSub feeSub = new FeeSub();
                feeSub.id = cursor.getInt(cursor.getColumnIndex("id"));
                feeSub.feeId = cursor.getInt(cursor.getColumnIndex("fee_id"));
                feeSub.serial = cursor.getInt(cursor.getColumnIndex("serial"));
                String feeSubCode = cursor.getString(cursor.getColumnIndex("fee_sub_code"));
                if (StringUtils.isNotEmpty(feeSubCode))
                    feeSub.feeSubCode = feeSubCode;
                else
                    feeSub.feeSubCode = "";
                String feeSubName = cursor.getString(cursor.getColumnIndex("fee_sub_name"));
                if (StringUtils.isNotEmpty(feeSubName))
                    feeSub.feeSubName = feeSubName;
                else
                    feeSub.feeSubName = "";
                resultList.add(feeSub);
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * 根据代缴类型Id，删除代缴费信息
     *
     * @param feeId 代缴费Id
     */
    public final void deleteSubsByFee(int feeId) {
        if (this.database != null) {
            String sql = "delete from FeeSub where ver='" + version + "' and fee_id=" + feeId;
            // Unlike FeeAreaDao, this method catches no exception, so an SQLException from execSQL
            // reaches the caller.
            this.database.execSQL(sql);
        }
    }

    /**
     * 插入费用二级项目
     *
     * @param feeId      feeId
     * @param serial     序列号
     * @param feeSubCode feeSubCode
     * @param feeSubName feeSubName
     */
    public final void insertSub(int feeId, int serial, String feeSubCode, String feeSubName) {
        if (this.database != null) {
            // feeId and serial are int literals in the SQL; serial sets the item's position within
            // its fee type in listSubs.
            String sql = "INSERT INTO FeeSub(ver,fee_id,serial,fee_sub_code,fee_sub_name)"
                    + " VALUES('" + version + "'," + feeId + "," + serial + ",?,?)";
            // A null code or name is stored as the text "null" through String.valueOf.
            this.database.execSQL(sql, new Object[]{String.valueOf(feeSubCode), String.valueOf(feeSubName)});
        }
    }
}
