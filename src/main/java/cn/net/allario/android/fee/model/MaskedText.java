/*
 * Masks text for display using the scheme chosen by maskType. Unknown types, including the default
 * -1, return the text as is. getMaskedText reads only text and maskType.
 */
package cn.net.allario.android.fee.model;

/**
 * 代缴费隐码类
 */
public final class MaskedText {
    public String text = "";      //文本
    public String label = "";     //说明
    public int maskType = -1;       //遮掩类型: 0 银行卡隐码 1 代缴费隐码  2 手机号隐码 3 邮箱隐码

    /**
     * 隐码规则
     *
     * @return String
     */
    public final String getMaskedText() {
        StringBuilder hiddenPart;
        int i;
        if (maskType == 0) {
            // Needs at least 8 characters; "1234567890123456" becomes "1234 **** 90123456", hiding
            // characters 4 to 7.
            return this.text.substring(0, 4) + " **** " + this.text.substring(8);
        } else if (maskType == 1) {
            // Texts of 2 to 5 characters keep only their first and last characters, as "abcde"
            // becomes "a***e".
            if (this.text.length() < 6) {
                hiddenPart = new StringBuilder();
                for (i = 0; i < this.text.length() - 2; i++) {
                    hiddenPart.append("*");
                }
                return this.text.substring(0, 1) + hiddenPart.toString() + this.text.substring(this.text.length() - 1);
            }
            // Longer texts keep the first len/3 characters and everything from index 2*len/3 on;
            // for "1234567890" that is "123" and "7890" around three stars.
            int len = this.text.length();
            String beforePart = this.text.substring(0, len / 3);
            String afterPart = this.text.substring((len * 2) / 3);
            hiddenPart = new StringBuilder();
            for (i = 0; i < (this.text.length() - beforePart.length()) - afterPart.length(); i++) {
                hiddenPart.append("*");
            }
            return beforePart + hiddenPart.toString() + afterPart;
        } else if (maskType == 2) {
            // Only 11-character text starting with 1 is masked: "13812345678" becomes
            // "138****5678".
            if ((this.text.length() != 11) || (this.text.charAt(0) != '1')) return this.text;
            return this.text.substring(0, 3) + "****" + this.text.substring(7);
        } else if (maskType == 3) {
            int atIndex = this.text.indexOf("@");
            if (atIndex <= 0)
                return this.text;

            String name = this.text.substring(0, atIndex);
            switch (name.length()) {
                case 1:
                    return "*" + this.text.substring(atIndex);
                case 2:
                    return "**" + this.text.substring(atIndex);
            }
            hiddenPart = new StringBuilder();
            for (i = 0; i < name.length() - 2; i++) {
                hiddenPart.append("*");
            }
            return name.substring(0, 1) + hiddenPart.toString() + name.substring(atIndex - 1) + this.text.substring(atIndex);
        }
        return this.text;
    }
}
