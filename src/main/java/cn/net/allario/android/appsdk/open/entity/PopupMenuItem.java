package cn.net.allario.android.appsdk.open.entity;

import android.graphics.drawable.Drawable;

/**
 * One row of a PopupMenu: id, title, optional description, check mark, divider and icon. value
 * carries the caller's own data for the row. A new item is enabled.
 */
public class PopupMenuItem {
    private int itemId = 0;              // 菜单项ID
    private String title = "";           // 标题
    private String desc = "";            // 说明文本
    private boolean haveDesc = false;    // 是否显示说明
    private boolean checked = false;     // 是否选中
    private boolean enable = true;       // 是否可用
    private boolean div = false;         // 是否显示分隔线
    private Drawable divBg = null;       // 分隔线图片
    private Drawable icon = null;        // 图标
    private String value = "";           // 附加数据

    public int getItemId() { return itemId; }
    public void setItemId(int value) { itemId = value; }
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; }
    public String getDesc() { return desc; }
    public void setDesc(String value) { desc = value; }
    public boolean isHaveDesc() { return haveDesc; }
    public void setHaveDesc(boolean value) { haveDesc = value; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean value) { checked = value; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean value) { enable = value; }
    public boolean isDiv() { return div; }
    public void setDiv(boolean value) { div = value; }
    public Drawable getDivBg() { return divBg; }
    public void setDivBg(Drawable value) { divBg = value; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable value) { icon = value; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
