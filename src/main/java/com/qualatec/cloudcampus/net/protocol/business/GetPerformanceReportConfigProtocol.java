/*
 * Fetches the performance-report configuration. encodeBody sends an empty
 * GetPerformanceReportConfigReq whatever it is given, and isValid accepts the decoded
 * GetPerformanceReportConfigRsp only when it carries behavior configurations. The two constructors
 * differ only in whether a ResponseCallback is passed to BaseProtocol.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigReq;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetPerformanceReportConfigProtocol extends BaseProtocol{

    public GetPerformanceReportConfigProtocol(ResponseCallback callback, Object ...args) {
        super(callback, args);
    }

    public GetPerformanceReportConfigProtocol(Object ...args) {
        super(args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Get_PerformanceReportConfig;
    }

    @Override
    public String getRequestName() {
        return GetPerformanceReportConfigReq.class.getSimpleName();
    }

    /**
     * No argument is read, and the request is serialized with no fields set.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetPerformanceReportConfigReq req = new GetPerformanceReportConfigReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetPerformanceReportConfigRsp.class;
    }

    /**
     * Starts from false and flips to true only when the response is non-null and
     * StringUtils.isEmpty reports behaviorConfigs as not empty. A reply without configurations is
     * therefore rejected.
     */
    @Override
    public boolean isValid(TBase tBase) {
        boolean valid = false;
        if (tBase != null) {
            GetPerformanceReportConfigRsp rsp = (GetPerformanceReportConfigRsp) tBase;
            if (rsp != null && !StringUtils.isEmpty(rsp.behaviorConfigs)) {
                valid = true;
            }
        }
        return valid;
    }
}
