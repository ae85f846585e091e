/*
 * Manages the per-version FeeArea rows that list the areas of each fee type. listAreas returns
 * every row for the current version, sorted by fee_id then serial, with empty column values turned
 * into empty strings. deleteAreasByFee removes one fee type's rows and insertArea adds one row;
 * both report success as a boolean instead of throwing.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.FeeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 代缴费地区数据库操作类
 */
public final class FeeAreaDao extends BaseDao {
    public FeeAreaDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 查找代缴费地区
     *
     * @return List[FeeRecord]
     */
    public final List<FeeRecord> listAreas() {
        // Stays empty when the database handle is null or no row carries the current version tag.
        List<FeeRecord> resultList = new ArrayList<FeeRecord>();
        if (this.database != null) {
            // Sorting by fee_id then serial keeps each fee type's areas together in their stored
            // serial order.
            String sql = "SELECT * FROM FeeArea where ver='" + version + "' order by fee_id, serial";
            Cursor cursor = this.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                FeeRecord record = new FeeRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("id"));
                record.feeId = cursor.getInt(cursor.getColumnIndex("fee_id"));
                record.serial = cursor.getInt(cursor.getColumnIndex("serial"));

                String areaCode = cursor.getString(cursor.getColumnIndex("area_code"));
                if (StringUtils.isNotEmpty(areaCode))
                    record.areaCode = areaCode;
                else
                    record.areaCode = "";
                String areaHead = cursor.getString(cursor.getColumnIndex("area_head"));
                if (StringUtils.isNotEmpty(areaHead))
                    record.areaHead = areaHead;
                else
                    record.areaHead = "";
                String areaName = cursor.getString(cursor.getColumnIndex("area_name"));
                if (StringUtils.isNotEmpty(areaName))
                    record.areaName = areaName;
                else
                    record.areaName = "";
                String feeSub = cursor.getString(cursor.getColumnIndex("fee_sub"));
                if (StringUtils.isNotEmpty(feeSub))
                    record.feeSub = feeSub;
                else
                    record.feeSub = "";
                resultList.add(record);
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * 根据代缴类型Id，删除代缴费信息
     *
     * @param feeId 代缴费Id
     * @return boolean
     */
    public final boolean deleteAreasByFee(int feeId) {
        boolean result = false;
        try {
            if (this.database != null) {
                // fee_id is a Java int spliced straight into the SQL, while the version tag is
                // quoted text.
                String sql = "delete from FeeArea where ver='" + version + "' and fee_id=" + feeId;
                this.database.execSQL(sql);
                // Reached only when execSQL ran without throwing, so a delete matching no rows
                // still returns true. A null handle or any exception returns false.
                result = true;
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * 插入费用地区
     *
     * @param feeId     feeId
     * @param serial    serial
     * @param areaCode  areaCode
     * @param areaName  areaName
     * @param areaHead  areaHead
     * @param areaRegex areaRegex
     * @return boolean
     */
    public final boolean insertArea(int feeId, int serial, String areaCode, String areaName, String areaHead, String areaRegex) {
        boolean result = false;
        try {
            if (this.database != null) {
                // The areaRegex argument is written to the fee_sub column, which listAreas reads
                // back into FeeRecord.feeSub.
                String sql = "INSERT INTO FeeArea(ver,fee_id,serial,area_code,area_name,area_head,fee_sub)"
                        + " VALUES('" + version + "'," + feeId + "," + serial +
                        ",?,?,?,?)";
                // String.valueOf stores a null argument as the text "null", which listAreas then
                // returns unchanged since it is not empty.
                this.database.execSQL(sql, new Object[]{String.valueOf(areaCode), String.valueOf(areaName),
                        String.valueOf(areaHead), String.valueOf(areaRegex)});
                result = true;
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }
}
