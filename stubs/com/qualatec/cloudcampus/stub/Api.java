// Stands in for the school's backend: decodes each call, checks its token and hands it to the handler of its request.
package com.qualatec.cloudcampus.stub;

import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.Header;
import com.qualatec.thrift.common.Request;
import com.qualatec.thrift.common.Response;
import com.qualatec.thrift.common.Result;
import com.qualatec.thrift.common.ResultCode;

import org.apache.thrift.TBase;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Api {
    /** Calls answered without a signed-in user. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("Hello", "LoginReq", "LoginReqSXYXY",
            "RegisterUserReq", "SendShortMsgReq", "CheckVerifyCodeReq", "CheckVersionUpdateReq",
            "GetSplashScreenListReq", "ReportStatReq", "ReportPushInfoReq", "GetSystemNoticeReq"));

    interface Handler<Q> {
        TBase handle(Call c, Q req);
    }

    /** One call: its header and, once known, its user. */
    static class Call {
        final Header header;
        /** The reply header's ext (e.g. the points a call earned). */
        final Map<String, String> ext = new HashMap<>();
        Store.User user;

        Call(Header header, Store.User user) {
            this.header = header;
            this.user = user;
        }
    }

    /** Ends a call with an error result. */
    static class Fail extends RuntimeException {
        final ResultCode code;

        Fail(ResultCode code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Store store;
    private final Map<String, Class<? extends TBase>> types = new HashMap<>();
    private final Map<String, Handler<TBase>> handlers = new HashMap<>();
    private final Map<String, Handler<TBase>> after = new HashMap<>();

    Api(Store store) {
        this.store = store;
        new AccountPart(this, store);
        new FeedPart(this, store);
        new ClassPart(this, store);
        new HomeworkCheckPart(this, store);
        new NewsPart(this, store);
        new MiscPart(this, store);
    }

    @SuppressWarnings("unchecked")
    <Q extends TBase> void on(Class<Q> type, Handler<Q> handler) {
        types.put(type.getSimpleName(), type);
        handlers.put(type.getSimpleName(), (Handler<TBase>) handler);
    }

    void on(String name, Handler<TBase> handler) {
        handlers.put(name, handler);
    }

    /** Runs after a call of that type succeeded. */
    void after(Class<? extends TBase> type, Handler<TBase> handler) {
        after.put(type.getSimpleName(), handler);
    }

    Response answer(Request req) {
        String name = String.valueOf(req.header.getRequestName());
        Call call = new Call(req.header, store.userByToken(req.header.getToken()));
        Response rsp = new Response();
        try {
            Handler<TBase> handler = handlers.get(name);
            if (handler == null) {
                throw new Fail(ResultCode.RetCode_Error, "unknown request " + name);
            }
            if (call.user == null && !PUBLIC.contains(name)) {
                throw new Fail(ResultCode.RetCode_CheckToken_Error, "token invalid");
            }
            Class<? extends TBase> type = types.get(name);
            TBase body = handler.handle(call, type == null || req.body == null ? null
                    : ThriftMessageUtil.deserialize(bytes(req.bufferForBody()), type));
            if (body != null) {
                rsp.setBody(BackendServer.bytes(body));
            }
            if (after.containsKey(name)) {
                after.get(name).handle(call, null);
            }
            rsp.setResult(new Result(ResultCode.RetCode_Ok, ""));
        } catch (Fail f) {
            rsp.setResult(new Result(f.code, f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            rsp.setResult(new Result(ResultCode.RetCode_Error, String.valueOf(e)));
        }
        Header header = new Header();
        header.setRequestName(req.header.getRequestName());
        header.setRequestId(req.header.getRequestId());
        header.setCmdId(req.header.getCmdId());
        header.setUserId(call.user != null ? call.user.id : req.header.getUserId());
        header.setSvrTimestamp(Store.now());
        header.setExt(call.ext);
        rsp.setHeader(header);
        return rsp;
    }

    private static byte[] bytes(ByteBuffer bb) {
        return Arrays.copyOfRange(bb.array(), bb.arrayOffset() + bb.position(), bb.arrayOffset() + bb.limit());
    }
}
