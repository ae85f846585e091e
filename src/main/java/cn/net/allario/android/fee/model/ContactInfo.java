/*
 * Recipient name, phone and address, each defaulting to an empty string.
 */
package cn.net.allario.android.fee.model;

/**
 * 收货人通信地址信息
 */
public final class ContactInfo {
    public String name = "";
    public String phone = "";
    public String address = "";
}
