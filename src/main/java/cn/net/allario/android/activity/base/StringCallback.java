/*
 * Callback through which BaseActivity's pay dialogs return a string or null.
 */
package cn.net.allario.android.activity.base;

public interface StringCallback {
    void onResult(String value);
}
