/*
 * Tests ApiClient in two ways: the token handshake over a list of server addresses, and the
 * parsing of reply text into FepRecvData. The handshake tests mix the api address with a loopback
 * port where nothing listens, then check which index the client settles on and that it is stored
 * as the ServerID setting so the next run starts there. The parse tests feed raw text and check
 * each field, including the default error texts and a result of -1 for text that cannot be read.
 */
package cn.net.allario.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONException;
import org.junit.Test;

import cn.net.allario.android.AppTestBase;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;

/** The reply envelope every call rests on, and the token handshake across the server list. */
public class ApiClientTest extends AppTestBase {

    @Test
    public void theStartFailsOverToTheServerThatAnswersAndKeepsItsIndex() throws IOException {
        // The dead address comes first, so the start must fail on index 0 and move on to index 1.
        AppConfig.ServerUrls.apiUrls = new String[] {deadUrl(), api.apiUrl()};
        startApp();
        ApiClient client = ApiClient.InstanceHolder.getInstance();
        assertEquals(1, client.serverIndex);
        assertEquals(api.apiUrl(), client.serverUrl);
        assertEquals("1", DbManager.getInstance().getSetting(ConfigKey.ServerID.keyId));
    }

    @Test
    public void theNextHandshakeStartsAtTheSavedIndexAndWrapsRound() throws IOException {
        // Here the saved index 1 points at the dead address, so the handshake starts there, fails
        // and wraps round to 0.
        DbManager.getInstance().saveSetting(ConfigKey.ServerID.keyId, "1");  // as the previous run left it
        AppConfig.ServerUrls.apiUrls = new String[] {api.apiUrl(), deadUrl()};
        ApiClient client = ApiClient.InstanceHolder.getInstance();
        assertTrue(client.refreshToken());
        assertEquals(0, client.serverIndex);
        assertEquals("0", DbManager.getInstance().getSetting(ConfigKey.ServerID.keyId));
    }

    @Test
    public void aFailedFeeAreaSyncKeepsTheOldVersionForTheNextStart() throws IOException {
        AppConfig.ServerUrls.apiUrls = new String[] {api.apiUrl()};
        ApiClient client = ApiClient.InstanceHolder.getInstance();
        assertTrue(client.refreshToken());
        // Once the token is held, the client is pointed at the dead address so that only the
        // fee-area sync fails.
        client.serverUrl = deadUrl();
        assertEquals("更新代缴城市信息失败", client.updateFeeAddress().value);
        // The version setting stays unset, so the next start still sees the sync as pending.
        assertNull(DbManager.getInstance().getSetting(ConfigKey.FeeAddrVer.keyId));
    }

    @Test
    public void aSuccessCarriesItsBaseAndRows() throws JSONException {
        FepRecvData reply = ApiClient.parseResponse(
                "{\"result\":1,\"base\":{\"itemMac\":\"m1\"},\"rCount\":2,\"cCount\":5,\"data\":[\"1,4,a,b,0\",\"2,0,c,d,0\"]}");
        assertEquals(1, reply.getResult());
        assertEquals("m1", reply.getBase().getString("itemMac"));
        assertEquals(2, reply.getrCount());
        assertEquals(5, reply.getcCount());
        assertEquals("2,0,c,d,0", reply.getData().getString(1));
    }

    @Test
    public void anErrorCarriesTheServersTextOrElseTheGenericOne() {
        // A non-1 result keeps the server's info, errno and display mode.
        FepRecvData refused = ApiClient.parseResponse("{\"result\":9,\"info\":\"余额不足\",\"errno\":\"E009\",\"disp\":\"d\"}");
        assertEquals(9, refused.getResult());
        assertEquals("余额不足", refused.getInfo());
        assertEquals("E009", refused.getErrno());
        assertEquals("d", refused.getInfoDispMode());
        // With those fields missing, the parser fills in a generic failure text, a fixed errno and
        // display mode "t".
        FepRecvData bare = ApiClient.parseResponse("{\"result\":3}");
        assertEquals(3, bare.getResult());
        assertEquals("执行失败", bare.getInfo());
        assertEquals("get err info fail", bare.getErrno());
        assertEquals("t", bare.getInfoDispMode());
    }

    @Test
    public void anUnreadableReplyIsNoResult() {
        assertEquals(-1, ApiClient.parseResponse("<html>502 Bad Gateway</html>").getResult());
        assertEquals(-1, ApiClient.parseResponse(null).getResult());
    }

    /** An API address on loopback where nothing listens: a port opened and closed again. */
    private static String deadUrl() throws IOException {
        // Port 0 picks a free port, and try-with-resources closes the socket before the address is
        // returned, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/appfep";
        }
    }
}
