/*
 * Persists fee-payment orders in the FeeOrder table; each row is tagged with the version from
 * BaseDao and, optionally, a merchant uid. queryOrders pages through orders ten at a time, newest
 * query_time first, and maps each column onto FeeOrder and its FeeTarget through their
 * empty-normalizing setters. saveOrder counts rows with the same id and query_lsh to decide
 * between updating the payment fields and inserting a full row. The delete methods remove one fee
 * type's orders for a uid, or a single order by id.
 */
package cn.net.allario.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.fee.model.FeeOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 代缴费订单数据库操作类
 */
public final class FeeOrderDao extends BaseDao {
    public FeeOrderDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 查询订单信息
     *
     * @param uid 商户号
     * @return List[FeeOrder]
     */
    public final List<FeeOrder> queryOrders(String uid, int feeId, int offset) {
        // Returned empty when the handle is null or feeId is negative, so callers need no null
        // check.
        List<FeeOrder> resultList = new ArrayList<FeeOrder>();
        if (this.database != null && feeId >= 0) {
            String query = "SELECT * FROM FeeOrder where ver='" + version + "' and ";
            String[] args = null;
            // With a uid, rows saved without a merchant (uid '') are returned together with that
            // uid's own rows. Without one, only the merchant-less rows match.
            if (StringUtils.isNotEmpty(uid)) {
                query += "(uid='' or uid=?) and fee_id=" + feeId;
                args = new String[]{uid};
            } else
                query += "uid='' and fee_id=" + feeId;
            query += " order by query_time desc";
            // Negative offsets are clamped to 0; for example, offset 20 returns rows 21 to 30 of
            // the sorted result.
            query += " limit 10 offset " + (offset < 0 ? 0 : offset);
            Cursor cursor = this.database.rawQuery(query, args);
            while (cursor.moveToNext()) {
                FeeOrder order = new FeeOrder();
                order.setId(cursor.getString(cursor.getColumnIndex("id")));
                // Setters turn empty column values into "". inputUserName, queryLsh, queryTime and
                // balanceMoney are assigned directly, so a NULL column leaves them null.
                order.target.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                order.target.setLsh(cursor.getString(cursor.getColumnIndex("lsh")));
                order.target.feeId = cursor.getInt(cursor.getColumnIndex("fee_id"));
                order.target.setAreaCode(cursor.getString(cursor.getColumnIndex("area_code")));
                order.target.setFeeSubCode(cursor.getString(cursor.getColumnIndex("fee_sub_code")));
                order.target.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                order.target.inputUserName = cursor.getString(cursor.getColumnIndex("input_user_name"));
                order.target.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                order.target.setAddr(cursor.getString(cursor.getColumnIndex("addr")));
                order.target.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                order.queryLsh = cursor.getString(cursor.getColumnIndex("query_lsh"));
                order.queryTime = cursor.getString(cursor.getColumnIndex("query_time"));
                order.balanceMoney = cursor.getString(cursor.getColumnIndex("balance_money"));
                // Money columns are read as longs, in the same fen units that saveOrder writes.
                order.feeMoney = cursor.getLong(cursor.getColumnIndex("fee_money"));
                order.setQueryResult(cursor.getString(cursor.getColumnIndex("query_result")));
                order.payMoney = cursor.getLong(cursor.getColumnIndex("pay_money"));
                order.setPayTime(cursor.getString(cursor.getColumnIndex("pay_time")));
                order.setPayMode(cursor.getString(cursor.getColumnIndex("pay_mode")));
                order.setPayResult(cursor.getString(cursor.getColumnIndex("pay_result")));
                order.setPayStatus(cursor.getString(cursor.getColumnIndex("pay_status")));
                resultList.add(order);
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * Does nothing unless both id and queryLsh are non-empty, since together they identify an
     * existing row.
     */
    public final void saveOrder(FeeOrder order) {
        if (StringUtils.isEmpty(order.id) || StringUtils.isEmpty(order.queryLsh))
            return;
        int orderCount = 0;
        if (this.database != null) {
            String query = "SELECT count(*) FROM FeeOrder where ver='" + version + "' and id=?"
                    + " and query_lsh=?";
            Cursor cursor = this.database.rawQuery(query, new String[]{order.id, order.queryLsh});
            if (cursor.moveToNext()) {
                orderCount = cursor.getInt(0);
            }
            cursor.close();

            //已有该订单时，只更新商户号、流水号及支付相关数据
            if (orderCount == 1) {
                // An existing row is touched only when payStatus is set; otherwise the call
                // changes nothing. The update matches on id alone, not on query_lsh.
                if (StringUtils.isNotEmpty(order.payStatus)) {
                    // payMoney is a long spliced in as a literal; the other payment fields and the
                    // id are bound in placeholder order.
                    String sql = "update FeeOrder set uid=?,lsh=?,pay_money=" + order.payMoney
                            + ",pay_time=?,pay_mode=?,pay_result=?"
                            + ",pay_status=? where ver='" + version + "' and id=?";
                    this.database.execSQL(sql, new Object[]{String.valueOf(order.target.uid),
                            String.valueOf(order.target.lsh), String.valueOf(order.payTime),
                            String.valueOf(order.payMode), String.valueOf(order.payResult), order.payStatus, order.id});
                }
            } else {
                // Any count other than exactly 1, including 0, leads to an insert.
                String sql = "";
                if (StringUtils.isNotEmpty(order.payStatus)) {
                    sql = "insert into FeeOrder(ver,id,uid,lsh,fee_id,fee_sub_code,area_code,user_id,"
                            + "input_user_name,user_name,addr,phone,query_lsh,query_time,balance_money,fee_money,query_result,flag";
                    sql += ",pay_money,pay_time,pay_mode,pay_result,pay_status";
                } else {
                    sql = "insert into FeeOrder(ver,id,uid,lsh,fee_id,fee_sub_code,area_code,user_id,"
                            + "input_user_name,user_name,addr,phone,query_lsh,query_time,balance_money,fee_money,query_result,flag";
                }
                // Fee id and feeMoney are literals, leaving 15 placeholders. They are filled in
                // order by id, uid, lsh, sub code, area code, user id, the four name and contact
                // fields, query lsh, query time, balance, query result and flag.
                sql += ") values('" + version + "',?,?,?"
                        + "," + order.target.feeId + ",?,?,?"
                        + ",?,?,?,?,"
                        + "?,?,?," + order.feeMoney + ",?"
                        + ",?";
                // The order of adds must match the placeholder order built above; adding or moving
                // a column means changing both.
                List<Object> args = new ArrayList<Object>();
                args.add(order.id);
                args.add(String.valueOf(order.target.uid));
                args.add(String.valueOf(order.target.lsh));
                args.add(String.valueOf(order.target.feeSubCode));
                args.add(String.valueOf(order.target.areaCode));
                args.add(String.valueOf(order.target.userId));
                args.add(String.valueOf(order.target.inputUserName));
                args.add(String.valueOf(order.target.userName));
                args.add(String.valueOf(order.target.addr));
                args.add(String.valueOf(order.target.phone));
                args.add(order.queryLsh);
                args.add(String.valueOf(order.queryTime));
                args.add(String.valueOf(order.balanceMoney));
                args.add(String.valueOf(order.queryResult));
                args.add(String.valueOf(order.flag));
                // Appends payMoney as a literal plus four placeholders, matching the payment
                // columns added to the column list under the same test.
                if (StringUtils.isNotEmpty(order.payStatus)) {
                    sql += "," + order.payMoney + ",?,?,?"
                            + ",?";
                    args.add(String.valueOf(order.payTime));
                    args.add(String.valueOf(order.payMode));
                    args.add(String.valueOf(order.payResult));
                    args.add(order.payStatus);
                }

                sql += ")";
                this.database.execSQL(sql, args.toArray());
            }
        }
    }

    /**
     * 根据商户号和代缴类型删除订单
     *
     * @param uid   商户号
     * @param feeId 代缴类型
     */
    public final void deleteOrdersByUid(String uid, int feeId) {
        // A negative feeId returns at once; an empty uid deletes only the merchant-less rows
        // stored with uid ''.
        if (feeId < 0) return;
        if (this.database != null) {
            if (StringUtils.isNotEmpty(uid)) {
                String sql = "delete from FeeOrder where ver='" + version + "' and uid=? and fee_id=" + feeId;
                this.database.execSQL(sql, new Object[]{uid});
            } else {
                String sql = "delete from FeeOrder where ver='" + version + "' and uid='' and fee_id=" + feeId;
                this.database.execSQL(sql);
            }
        }
    }

    public final void deleteOrder(String id) {
        // An empty id or a null handle leaves the table unchanged; otherwise only the current
        // version's row with that id is removed.
        if (StringUtils.isNotEmpty(id) && this.database != null) {
            String sql = "delete from FeeOrder where ver='" + version + "' and id=?";
            this.database.execSQL(sql, new Object[]{id});
        }
    }
}
