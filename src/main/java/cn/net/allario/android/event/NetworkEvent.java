/*
 * Holds one integer network mode, assigned through the setter during construction and changeable
 * afterwards.
 */
package cn.net.allario.android.event;

/**
 * 网络状态事件
 */
public class NetworkEvent {

    private int networkMode;

    public NetworkEvent(int networkMode) {
        setNetworkMode(networkMode);
    }

    public int getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }
}
