/*
 * Times one request and records its outcome. Either setter starts the clock. finish stops it,
 * stores the return code and hands this object to ReportManager.saveRecord, which reads the public
 * fields later on a pool thread.
 */
package com.qualatec.cloudcampus.module.report;

public class NetRequestInfo {

	private static final String TAG = NetRequestInfo.class.getSimpleName();
	public int cmdId;

	public String requestName;

	public int retCode;

	public long startTime;

	public long endTime;

	public void setCmdId(int cmdId){
		startTime = System.currentTimeMillis();
		this.cmdId = cmdId;
		
	}
	
	public void setRequestName(String name){
		startTime = System.currentTimeMillis();
		this.requestName = name;
	}

	public void finish(int retCode){
		endTime = System.currentTimeMillis();
		this.retCode = retCode;
		ReportManager.getInstance().saveRecord(this);
		
	}
}
