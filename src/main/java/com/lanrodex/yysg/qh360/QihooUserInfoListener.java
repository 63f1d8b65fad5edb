package com.lanrodex.yysg.qh360;

public interface QihooUserInfoListener {
	
	/**
     * 请求UserInfo结束时会调用这个方法
     * @param userInfo 返回的用户信息
     */
	void onGotUserInfo(QihooUserInfo userInfo);
}
