/*
 * Holds the mutable data of one push session: handshake values, device and user identity,
 * heartbeat interval, retry count and timestamps, all read and written directly through
 * package-private fields. reset clears the session values and the step times. It leaves the
 * identity fields, push token, app version, reason and status as they are.
 */
package cn.net.allario.android.service;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.util.Date;

/**
 * <p>
 * pushstate对象，用于维护推送服务数据
 * </p>
 *
 */
public final class PushState {

    String aesKey;
    String challenge;
    String userId;
    String clientId;
    String nonce;
    String serverTime;
    Date lastActiveTime = null;
    /**
     * Slots 0 to 2. recordStepTime stamps a slot, and the socket client sets a slot back to null
     * when the matching server acknowledgement arrives.
     */
    Date[] stepTimes = new Date[3];
    String requestData;
    String reason = "";
    int retryCount, interval;
    String deviceId = "", platform = "", deviceCode = "";
    String pushToken = "";
    String appVersion = "";
    int status = -1;//-1：停止；1：运行；
    String deviceKey;

    public PushState() {
        reset();
    }

    @Override
    public final String toString() {
        return reason + "," + interval + "," + pushToken;
    }

    public final void reset() {
        this.aesKey = "";
        this.challenge = "";
        this.userId = "";
        this.clientId = "";
        this.nonce = "";
        this.retryCount = 0;
        this.interval = 5 * 60;
        this.lastActiveTime = null;
        for (int i = 0; i < stepTimes.length; i++) {
            stepTimes[i] = null;
        }
    }

    public final boolean isReady() {
        return StringUtils.isNotEmpty(deviceId)
                && StringUtils.isNotEmpty(deviceCode);
    }


    /**
     * Joins eight "!"-separated fields, with clientId first, the current time sixth and aesKey
     * last. A "!" inside any value would shift the positions of the fields after it.
     */
    public final String buildSubmitData() {
        return clientId + "!" + nonce + "!" + platform + "!" + deviceCode + "!" + pushToken + "!" + StringUtils.getCurrDateTime() + "!" + appVersion + "!" + aesKey;
    }

    public final void recordStepTime(int step) {
        stepTimes[step] = new Date();
    }

    public final void updateLastActive() {
        lastActiveTime = new Date();
    }
}
