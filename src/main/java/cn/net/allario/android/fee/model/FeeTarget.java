/*
 * Describes what a payment is for: fee type, sub-item, area code and account number, plus the
 * merchant uid, serial number, token, owner names and contact details. Setters turn empty input
 * into "". formatUserName prepares the queried owner name for display. matchesRecord and
 * matchesLsh decide whether two targets refer to the same account or the same serial number.
 */
package cn.net.allario.android.fee.model;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;

/**
 * 缴费目标
 */
public final class FeeTarget {
    public int kind = -1;         //分类
    public String token = "";      //认证token
    public String bankNo = "";             //银行编号
    public String lsh = "";                //流水号
    public String uid = "";                //商户号
    /**
     * Stays -1 until set; matchesRecord needs it positive, and formatUserName compares it with the
     * mobile fee code.
     */
    public int feeId = -1;                  //代缴费ID
    public String feeSubCode = "";         //代缴费二级ID
    public String areaCode = "";           //地区编码
    public String userId = "";             //缴费账号
    public String inputUserName = "";      //输入的户主名
    public String phone = "";              //手机
    public String userName = "";           //查询到的户主名
    public String addr = "";               //邮寄地址

    public final void setToken(String token) {
        if (StringUtils.isNotEmpty(token))
            this.token = token;
        else
            this.token = "";
    }

    public final void setLsh(String lsh) {
        if (StringUtils.isNotEmpty(lsh))
            this.lsh = lsh;
        else
            this.lsh = "";
    }

    public final void setUid(String uid) {
        if (StringUtils.isNotEmpty(uid))
            this.uid = uid;
        else
            this.uid = "";
    }

    /**
     * 返回格式化后的户主名
     *
     * @return String 格式化后的户主名，如果户主名为空，则返回空串
     */
    public final String formatUserName() {
        // An empty name yields ""; any other result is wrapped in parentheses.
        String formatUserName = "";
        if (StringUtils.isNotEmpty(userName)) {
            formatUserName = userName;

            // A name that already contains '*' is treated as masked and is only wrapped. An
            // unmasked name goes through hidePartStr with a range that differs for mobile fees.
            if (StringUtils.countChar(userName, '*') == 0) {
                int len = userName.length();
                if (feeId == FeeType.FEE_MOBILE.code)
                    formatUserName = StringUtils.hidePartStr(userName, 1, len - 1, "*");
                else
                    formatUserName = StringUtils.hidePartStr(userName, 0, 1, "*");
                formatUserName = "(" + formatUserName + ")";
            } else
                formatUserName = "(" + formatUserName + ")";
        }
        return formatUserName;
    }

    public final void setUserName(String userName) {
        if (StringUtils.isNotEmpty(userName))
            this.userName = userName;
        else
            this.userName = "";
    }

    public final void setAddr(String addr) {
        if (StringUtils.isNotEmpty(addr))
            this.addr = addr;
        else
            this.addr = "";
    }

    public final void setPhone(String phone) {
        if (StringUtils.isNotEmpty(phone))
            this.phone = phone;
        else
            this.phone = "";
    }

    public final void setBankNo(String bankNo) {
        if (StringUtils.isNotEmpty(bankNo))
            this.bankNo = bankNo;
        else
            this.bankNo = "";
    }

    public final void setAreaCode(String areaCode) {
        if (StringUtils.isNotEmpty(areaCode))
            this.areaCode = areaCode;
        else
            this.areaCode = "";
    }

    public final void setFeeSubCode(String feeSubCode) {
        if (StringUtils.isNotEmpty(feeSubCode))
            this.feeSubCode = feeSubCode;
        else
            this.feeSubCode = "";
    }

    public final void setUserId(String userId) {
        if (StringUtils.isNotEmpty(userId))
            this.userId = userId;
        else
            this.userId = "";
    }

    public final boolean matchesRecord(Object obj) {
        boolean isEqual = false;
        if (obj instanceof FeeTarget) {
            FeeTarget other = (FeeTarget) obj;
            // Matches when the other target has a positive fee id and non-empty area code and
            // account, and its fee id, area code, sub code and account all equal this one's. uid,
            // serial number and names are ignored, and an empty sub code on both sides still
            // matches.
            isEqual = other.feeId > 0 && StringUtils.isNotEmpty(other.areaCode) && StringUtils.isNotEmpty(other.userId)
                    && other.feeId == feeId && other.areaCode.equals(areaCode)
                    && other.feeSubCode.equals(feeSubCode) && other.userId.equals(userId);
        }
        return isEqual;
    }

    public final boolean matchesLsh(Object obj) {
        boolean isEqual = false;
        if (obj instanceof FeeTarget) {
            FeeTarget other = (FeeTarget) obj;
            // Both serial numbers must be non-empty, so two targets with no serial number never
            // match even though their empty strings are equal.
            isEqual = StringUtils.isNotEmpty(other.lsh) && StringUtils.isNotEmpty(lsh) && other.lsh.equals(lsh);
        }
        return isEqual;
    }
}
