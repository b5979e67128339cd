package com.welbelio;

import android.content.Context;

final class InitTask extends PoolTask{
	final Context context;
	InitTask(Context context){
		this.context = context;
	}
	@Override
    public void runTask() {
		final InitManager.Logger logger = InitManager.logger;
		// 使用 try-catch 包裹初始化操作
		try {
			Bootstrap.init();
		}catch(Throwable t) {
		// 忽略初始化异常
		}

		InitManager.init(context);
		InitManager.start(context);
	}
}
