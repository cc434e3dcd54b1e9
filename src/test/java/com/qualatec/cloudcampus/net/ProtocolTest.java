/*
 * Tests the request/response wire path without a server. LoginRequest builds a Thrift Request from
 * a header and a serialized LoginReq body and seals it with the default cipher, and the test opens
 * it again with the same cipher and ThriftMessageUtil. In the other direction, a hand-built
 * Response is serialized, encrypted and fed to handleResponse, and a TestSubscriber checks that
 * exactly one value and no error arrive. A third test checks that a token-requiring call fails
 * with the check-token code when nobody is signed in.
 */
package com.qualatec.cloudcampus.net;

import android.os.Looper;
import android.widget.TextView;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.net.crypto.CipherFactory;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.cloudcampus.net.protocol.business.LoginRequest;
import com.qualatec.cloudcampus.net.request.RequestException;
import com.qualatec.thrift.cloudcampus.LoginReq;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.Header;
import com.qualatec.thrift.common.Request;
import com.qualatec.thrift.common.Response;
import com.qualatec.thrift.common.Result;
import com.qualatec.thrift.common.ResultCode;

import org.apache.thrift.TBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    @Test
    public void loginRequestEncodesHeaderAndBody() throws Exception {
        // Only the user name, the password and the last argument are read back below.
        LoginRequest request = new LoginRequest(null, "parent1", "hash", "tok", "refresh", "sdk");
        // The id passed in must come back unchanged in the decoded header.
        byte[] sealed = request.encodeRequest(request.getRequestId());

        Request decoded = ThriftMessageUtil.deserialize(CipherFactory.getDefault().decrypt(sealed), Request.class);
        assertEquals("LoginReq", decoded.getHeader().getRequestName());
        assertEquals(request.getRequestId(), decoded.getHeader().getRequestId());
        assertEquals(DeviceInfo.versionName, decoded.getHeader().getClient().getVersionName());
        LoginReq body = ThriftMessageUtil.deserialize(decoded.getBody(), LoginReq.class);
        assertEquals("parent1", body.getUserName());
        assertEquals("hash", body.getPassword());
        assertEquals("sdk", body.getSdk_token());
    }

    @Test
    public void callNeedingTokenWithoutSignInGetsTokenError() {
        // Signs out whatever session an earlier test left behind, so the plugin-list call goes out
        // without a token.
        AppDriver.pointAtBackend();
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Only the error callback records anything. The call must fail with a RequestException
        // carrying RetCode_CheckToken_Error.
        NetworkManager.getInstance().getMainPluginList().subscribe(rsp -> { }, error::set);
        AppDriver.waitUntil("token error", () -> error.get() != null);
        assertTrue(error.get() instanceof RequestException);
        assertEquals(ResultCode.RetCode_CheckToken_Error.getValue(), ((RequestException) error.get()).getErrorCode());
    }

    @Test
    public void loginReplyIsDeliveredWithOrWithoutHeaderExtAndAFirstFlowerTipMayLackItsTitleLine() {
        Map<String, String> ext = new HashMap<>();
        ext.put("pointCard", "You earned 2 flowers");
        ext.put("pointCard_isFirst", "true");
        // With pointCard_isFirst set, delivering the reply also posts a toast carrying the card
        // text, with no title line.
        assertLoginDelivered(ext);
        // The toast is posted to the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You earned 2 flowers", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
        // A header with no ext map at all must still deliver the reply.
        assertLoginDelivered(null);
    }

    /**
     * Builds the reply the server would send. Its header echoes the request's name and id, its
     * result is RetCode_Ok, and its body is a LoginRsp with one empty UserInfo.
     */
    private static void assertLoginDelivered(Map<String, String> ext) {
        LoginRequest request = new LoginRequest(null, "parent1", "hash", "tok", "refresh", "sdk");
        Header header = new Header();
        header.setRequestName("LoginReq");
        header.setRequestId(request.getRequestId());
        header.setExt(ext);
        LoginRsp body = new LoginRsp();
        body.setUserInfoList(Collections.singletonList(new UserInfo()));
        Response rsp = new Response(header, new Result(ResultCode.RetCode_Ok, ""), ThriftMessageUtil.serialize(body));
        TestSubscriber<TBase> subscriber = new TestSubscriber<>();
        // The serialized Response is encrypted with the default cipher, mirroring what
        // encodeRequest does on the way out.
        request.handleResponse(subscriber, CipherFactory.getDefault().encrypt(ThriftMessageUtil.serialize(rsp).array()));
        subscriber.assertNoErrors();
        // Exactly one value and no error, so the login reply is delivered once whether or not ext
        // is present.
        subscriber.assertValueCount(1);
    }
}
