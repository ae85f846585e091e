/*
 * Stores the fee targets a user has saved in the UserFees table, scoped by version and uid.
 * loadFees reads them back grouped by fee code. saveFee inserts a new target, or updates only the
 * changed descriptive columns of an existing one. updateFee overwrites four descriptive columns of
 * a row chosen by ufid and lsh. The two delete methods remove one row by ufid or all of a user's
 * rows. Within a version, saveFee identifies a target by uid, fee_id, fee_sub_code, area_code and
 * user_id, while the other methods address rows by the ufid row number.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.fee.model.FeeTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户缴费列表数据访问对象
 */
public final class UserFeesDao extends BaseDao {
    public UserFeesDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 转义为SQL字符串常量
     */
    private static String quote(Object value) {
        // Wraps the text in single quotes and doubles embedded quotes. A null field becomes the
        // text null, so a null column value in a FeeTarget is stored and matched as that word.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 根据用户uid加载所有用户费用目标
     */
    public final List<FeeTarget> loadFees(String uid) {
        List<FeeTarget> feeTargets = new ArrayList<FeeTarget>();
        // An empty uid returns an empty list without querying.
        if (StringUtils.isNotEmpty(uid) && null != database) {
            // One query runs per code from FeeType.getSortedCodes, so the list is grouped in that
            // code order and ordered by lsh within each code. Rows whose fee_id is not among those
            // codes are never returned.
            List<Integer> sortedCodes = FeeType.getSortedCodes();
            for (int i = 0; i < sortedCodes.size(); i++) {
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT * FROM ").append("UserFees").append(" where ");
                builder.append("ver='").append(this.version).append("' and ");
                builder.append("fee_id=").append(sortedCodes.get(i)).append(" and ");
                builder.append("uid=").append(quote(uid)).append(" order by lsh");

                Cursor cursor = database.rawQuery(builder.toString(), null);
                while (cursor.moveToNext()) {
                    FeeTarget feeTarget = new FeeTarget();
                    // The row number ufid is kept in kind, and updateFee later uses it to address
                    // the row.
                    feeTarget.kind = cursor.getInt(cursor.getColumnIndex("ufid"));
                    // create_time and flag are stored in the token and bankNo properties.
                    feeTarget.setToken(cursor.getString(cursor.getColumnIndex("create_time")));
                    feeTarget.setBankNo(cursor.getString(cursor.getColumnIndex("flag")));
                    feeTarget.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    feeTarget.setLsh(cursor.getString(cursor.getColumnIndex("lsh")));
                    feeTarget.feeId = cursor.getInt(cursor.getColumnIndex("fee_id"));
                    feeTarget.setFeeSubCode(cursor.getString(cursor.getColumnIndex("fee_sub_code")));
                    feeTarget.setAreaCode(cursor.getString(cursor.getColumnIndex("area_code")));
                    feeTarget.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    feeTarget.inputUserName = cursor.getString(cursor.getColumnIndex("input_user_name"));
                    feeTarget.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                    feeTarget.setAddr(cursor.getString(cursor.getColumnIndex("addr")));
                    feeTarget.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                    feeTargets.add(feeTarget);
                }
                cursor.close();
            }
        }
        return feeTargets;
    }

    /**
     * 根据uid删除用户费用目标
     */
    public final void deleteFeesByUser(String uid) {
        if (null != database) {
            StringBuilder sql = new StringBuilder();
            sql.append("delete from ").append("UserFees").append(" where ");
            sql.append("ver='").append(this.version).append("' and ");
            // Removes every fee target of this user in the current version, across all fee codes.
            sql.append("uid=").append(quote(uid));
            database.execSQL(sql.toString());
        }
    }

    /**
     * 删除用户费用目标
     */
    public final void deleteFee(int ufid) {
        if (null != database) {
            StringBuilder sql = new StringBuilder();
            sql.append("delete from ").append("UserFees").append(" where ");
            sql.append("ver='").append(this.version).append("' and ");
            // Deletes a single row by its ufid within the current version.
            sql.append("ufid=").append(ufid).append("");
            database.execSQL(sql.toString());
        }
    }

    /**
     * 保存用户费用目标
     */
    public final void saveFee(FeeTarget feeTarget) {
        if (null != feeTarget) {
            String uid = feeTarget.uid;
            String lsh = feeTarget.lsh;
            int fee_id = feeTarget.feeId;
            String fee_sub_code = feeTarget.feeSubCode;
            String area_code = feeTarget.areaCode;
            String user_id = feeTarget.userId;
            String input_user_name = feeTarget.inputUserName;
            String user_name = feeTarget.userName;
            String addr = feeTarget.addr;
            String phone = feeTarget.phone;

            // -1 stands for no matching row. A found row overwrites it with its ufid.
            int ufid_value = -1; //查询到的ufid,-1代表未查询到

            String lsh_value = null; //lsh
            String input_user_name_value = null; //输入的用户名称
            String user_name_value = null; //用户名称
            String addr_value = null; //地址
            String phone_value = null; //电话

            // Nothing is written when the database is missing, even though the target's fields
            // were already copied above.
            if (null != database) {
                StringBuilder findSql = new StringBuilder();
                // The lookup uses the full identity key. lsh and the four descriptive columns are
                // fetched only so they can be compared with the incoming values.
                findSql.append("SELECT ufid,lsh,input_user_name,user_name,addr,phone FROM ").append("UserFees").append(" where ");
                findSql.append("ver='").append(this.version).append("' and ");
                findSql.append("uid=").append(quote(uid)).append(" and ");
                findSql.append("fee_id=").append(fee_id).append(" and ");
                findSql.append("fee_sub_code=").append(quote(fee_sub_code)).append(" and ");
                findSql.append("area_code=").append(quote(area_code)).append(" and ");
                findSql.append("user_id=").append(quote(user_id));

                Cursor cursor = database.rawQuery(findSql.toString(), null);
                // If several rows share the key, only the first one the cursor returns is
                // considered.
                if (cursor.moveToNext()) {
                    ufid_value = cursor.getInt(0);
                    lsh_value = cursor.getString(1);
                    input_user_name_value = cursor.getString(2);
                    user_name_value = cursor.getString(3);
                    addr_value = cursor.getString(4);
                    phone_value = cursor.getString(5);
                }

                cursor.close();

                if (-1 == ufid_value) {
                    //记录在数据库中不存在
                    String currData = StringUtils.getCurrDateTime();
                    StringBuilder insSql = new StringBuilder();
                    insSql.append("insert into ").append("UserFees").append("(");
                    insSql.append("ver,uid,lsh,fee_id,fee_sub_code,area_code,");
                    insSql.append("user_id,input_user_name,user_name,addr,phone,");
                    insSql.append("create_time,flag");
                    insSql.append(") values(");
                    insSql.append("'").append(this.version).append("',");
                    insSql.append(quote(uid)).append(",");
                    insSql.append(quote(lsh)).append(",");
                    insSql.append(fee_id).append(",");
                    insSql.append(quote(fee_sub_code)).append(",");
                    insSql.append(quote(area_code)).append(",");

                    insSql.append(quote(user_id)).append(",");
                    insSql.append(quote(input_user_name)).append(",");
                    insSql.append(quote(user_name)).append(",");
                    insSql.append(quote(addr)).append(",");
                    insSql.append(quote(phone)).append(",");

                    insSql.append("'").append(currData).append("',");
                    insSql.append("'')");
                    database.execSQL(insSql.toString());
                } else {
                    //记录在数据库中存在，检查lsh及其它四个字段是否有更新。如有，则保存
                    String upSql = "";
                    if (!lsh_value.equals(lsh)) {
                        // A changed lsh is written here, whereas updateFee never changes lsh.
                        upSql = "lsh=" + quote(lsh); //更新lsh
                    }
                    if (!input_user_name_value.equals(input_user_name)) {
                        if (upSql.isEmpty()) {
                            upSql = "input_user_name=" + quote(input_user_name); //更新input_user_name
                        } else {
                            upSql += ",input_user_name=" + quote(input_user_name); //更新input_user_name
                        }
                    }
                    if (!user_name_value.equals(user_name)) {
                        if (upSql.isEmpty()) {
                            upSql = "user_name=" + quote(user_name); //更新user_name
                        } else {
                            upSql += ",user_name=" + quote(user_name); //更新user_name
                        }
                    }
                    if (!addr_value.equals(addr)) {
                        if (upSql.isEmpty()) {
                            upSql = "addr=" + quote(addr); //更新addr
                        } else {
                            upSql += ",addr=" + quote(addr); //更新addr
                        }
                    }
                    if (!phone_value.equals(phone)) {
                        if (upSql.isEmpty()) {
                            upSql = "phone=" + quote(phone); //更新phone
                        } else {
                            upSql += ",phone=" + quote(phone); //更新phone
                        }
                    }

                    // When nothing differs, no statement runs. The update addresses the row by the
                    // found ufid rather than by the lookup key.
                    if (!upSql.isEmpty()) {
                        upSql = "update " + "UserFees" + " set " + upSql + " where ver='" + this.version + "' and ufid=" + ufid_value;
                        database.execSQL(upSql);
                    }
                }
            }
        }
    }

    /**
     * 更新缴费目标(只更新user_name,addr,input_user_name,phone)
     */
    public final void updateFee(FeeTarget feeTarget) {
        // Unlike saveFee, all four columns are written unconditionally. The row must still match
        // both ufid and the current lsh, otherwise nothing is updated.
        if (null != database) {
            String user_name_value = feeTarget.userName;
            String addr_value = feeTarget.addr;
            String input_user_name_value = feeTarget.inputUserName;
            String phone_value = feeTarget.phone;

            StringBuilder upSql = new StringBuilder();
            upSql.append("update ").append("UserFees").append(" set ");
            upSql.append("user_name=").append(quote(user_name_value)).append(",");
            upSql.append("addr=").append(quote(addr_value)).append(",");
            upSql.append("input_user_name=").append(quote(input_user_name_value)).append(",");
            upSql.append("phone=").append(quote(phone_value)).append(" where ");
            upSql.append("ver='").append(this.version).append("' and ");
            // kind carries the ufid that loadFees copied from the row.
            upSql.append("ufid=").append(feeTarget.kind).append(" and ");
            upSql.append("lsh=").append(quote(feeTarget.lsh));
            database.execSQL(upSql.toString());
        }
    }

}
