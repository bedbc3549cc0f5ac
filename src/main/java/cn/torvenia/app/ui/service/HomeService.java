/*
 * A started service with no work of its own; onBind returns null, so clients cannot bind to it.
 */
package cn.torvenia.app.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 旧版本的后台服务: 欢迎页启动(WelcomeActivity), 退出程序时停止(HomeActivity);
 * 调用方只启动和停止它, 不绑定, 也不向它发送任何工作
 */
public class HomeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
