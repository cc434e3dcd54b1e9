package com.qualatec.cloudcampus.net;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.net.crypto.CipherFactory;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.cloudcampus.net.protocol.business.LoginRequest;
import com.qualatec.cloudcampus.net.request.RequestException;
import com.qualatec.thrift.cloudcampus.LoginReq;
import com.qualatec.thrift.common.Request;
import com.qualatec.thrift.common.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    @Test
    public void loginRequestEncodesHeaderAndBody() throws Exception {
        LoginRequest request = new LoginRequest(null, "parent1", "hash", "tok", "refresh", "sdk");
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
        AppDriver.pointAtBackend();
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
        AtomicReference<Throwable> error = new AtomicReference<>();
        NetworkManager.getInstance().getMainPluginList().subscribe(rsp -> { }, error::set);
        AppDriver.waitUntil("token error", () -> error.get() != null);
        assertTrue(error.get() instanceof RequestException);
        assertEquals(ResultCode.RetCode_CheckToken_Error.getValue(), ((RequestException) error.get()).getErrorCode());
    }
}
