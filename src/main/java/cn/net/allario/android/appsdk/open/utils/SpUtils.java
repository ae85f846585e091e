/*
 * Reads and writes string, Boolean and int values in a named preferences file by extending
 * PrefsStore. The constructor binds the context and file name. Each getter and setter only
 * forwards to the parent, so storage, saving and default handling are all decided there.
 */
package cn.net.allario.android.appsdk.open.utils;

import android.content.Context;

import cn.net.allario.android.appsdk.util.PrefsStore;

public class SpUtils extends PrefsStore {

    public SpUtils(Context context, String fileName) {
        super(context, fileName);
    }

    @Override
    public void setString(String keyName, String value) {
        super.setString(keyName, value);
    }

    @Override
    public String getString(String keyName, String defValue) {
        return super.getString(keyName, defValue);
    }

    @Override
    public void setBoolean(String keyName, Boolean value) {
        super.setBoolean(keyName, value);
    }

    @Override
    public Boolean getBoolean(String keyName, Boolean defValue) {
        return super.getBoolean(keyName, defValue);
    }

    @Override
    public void setInt(String keyName, int value) {
        super.setInt(keyName, value);
    }

    @Override
    public int getInt(String keyName, int defValue) {
        return super.getInt(keyName, defValue);
    }

}
