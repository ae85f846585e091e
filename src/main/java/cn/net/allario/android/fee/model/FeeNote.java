/*
 * Title and content of a fee notice, both defaulting to empty strings.
 */
package cn.net.allario.android.fee.model;

/**
 * 代缴费注意事项
 */
public final class FeeNote {
    public String title = "";
    public String content = "";
}
