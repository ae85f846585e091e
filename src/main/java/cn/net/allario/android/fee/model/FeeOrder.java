/*
 * Carries one fee-payment order: the FeeTarget being paid, the balance query's serial number, time
 * and raw result message, and the payment amount, time, mode, status and result. Setters replace
 * empty input with an empty string as FeeOrderDao fills them from cursor columns. The money fields
 * are in fen and are shown in yuan by the text getters. parseQueryResult turns the stored query
 * message into a table of rows.
 */
package cn.net.allario.android.fee.model;

import android.util.SparseArray;

import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 代缴费订单信息
 */
public final class FeeOrder {
    public String id = "";                  //自定义ID
    public FeeTarget target = new FeeTarget();
    public String queryLsh = "";            //查询订单号
    public String queryTime = "";           //查询时间
    public String queryResult = "";         //查询结果电文
    public String balanceMoney = "";        //余额
    public long feeMoney = 0;               //代缴费本金，单位为：分
    public long payMoney = 0;               //本次支付金额，单位为：分
    public String payTime = "";             //支付时间
    public String payStatus = "";           //支付状态
    public String payMode = "";             //支付方式
    public String payResult = "";           //缴费结果电文
    /**
     * 状态标志
     */
    public String flag = "";

    public final void setId(String id) {
        if (StringUtils.isNotEmpty(id))
            this.id = id;
        else
            this.id = "";
    }

    /**
     * 获取代缴费本金，以元为单位，保留两位小数
     *
     * @return String
     */
    public final String getFeeMoneyText() {
        // Converts fen to yuan before formatting; for example, 12345 becomes 123.45 and is
        // rendered "123.45" by the 0.00 pattern.
        return StringUtils.formatNumber(feeMoney / 100.0, "0.00");
    }

    public final void setQueryResult(String queryResult) {
        if (StringUtils.isNotEmpty(queryResult))
            this.queryResult = queryResult;
        else
            this.queryResult = "";
    }

    /**
     * 将查询结果电文解析为按行排列的数据，每行以列号（从1开始）为键
     *
     * @return 解析结果，无法解析时返回 null
     */
    public final List<SparseArray<String>> parseQueryResult() {
        // Returns null when the message is empty, when the fee id is 100 or more, or when parsing
        // throws. A parsed reply with no rows yields an empty list.
        if (StringUtils.isNotEmpty(queryResult)) {
            ApiClient.InstanceHolder.getInstance();
            FepRecvData recvData = ApiClient.parseResponse(queryResult);
            int feeId = target.feeId;
            if (feeId < 100) {
                try {
                    List<SparseArray<String>> tableData = new ArrayList<SparseArray<String>>();
                    if (recvData.getrCount() > 0) {
                        // Each row's JSON object is keyed by column numbers as strings, "1" up to
                        // cCount, and each value is stored under the same number in the
                        // SparseArray.
                        int columnCount = recvData.getcCount();
                        for (int i = 0; i < recvData.getrCount(); i++) {
                            JSONObject jsonItem = recvData.getData().getJSONObject(i);
                            SparseArray<String> rowData = new SparseArray<String>();
                            for (int j = 1; j <= columnCount; j++) {
                                rowData.append(j, jsonItem.getString(String.valueOf(j)));
                            }
                            tableData.add(rowData);
                        }
                    }
                    return tableData;
                } catch (Exception e) {

                }
            } else if (feeId == FeeType.FEE_OILCARD.code) {

            }
        }
        return null;
    }

    /**
     * 获取本次支付金额，以元为单位，保留两位小数；未支付时返回空串
     *
     * @return String
     */
    public final String getPayMoneyText() {
        // A zero or negative amount gives an empty string; 5000 fen formats as 50.00.
        if (payMoney <= 0) return "";
        return StringUtils.formatNumber(payMoney / 100.0, "0.00");
    }

    public final void setPayTime(String payTime) {
        if (StringUtils.isNotEmpty(payTime))
            this.payTime = payTime;
        else
            this.payTime = "";
    }

    public final void setPayMode(String payMode) {
        if (StringUtils.isNotEmpty(payMode))
            this.payMode = payMode;
        else
            this.payMode = "";
    }

    public final void setPayResult(String payResult) {
        if (StringUtils.isNotEmpty(payResult))
            this.payResult = payResult;
        else
            this.payResult = "";
    }

    public final void setPayStatus(String payStatus) {
        if (StringUtils.isNotEmpty(payStatus))
            this.payStatus = payStatus;
        else
            this.payStatus = "";
    }
}
