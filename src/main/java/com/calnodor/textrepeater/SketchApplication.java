/*
 * Installs a crash handler for all threads in the process. On any uncaught throwable it asks
 * AlarmManager to open DebugActivity with the stack trace text as the "error" extra, and then
 * kills the process. getStackTrace produces that text.
 */
package com.calnodor.textrepeater;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SketchApplication extends Application {
	/**
	 * Holds the default handler that was in place before onCreate replaced it.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	@Override
	public void onCreate() {
		// This is read before the new handler is set; otherwise the previous one would be lost.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Intent intent = new Intent(getApplicationContext(), DebugActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("error", getStackTrace(throwable));
				// With FLAG_ONE_SHOT the PendingIntent can be sent only once. Request code 11111
				// tags it.
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 11111, intent, PendingIntent.FLAG_ONE_SHOT);
				((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, pendingIntent);
				// The alarm is held by the system service, so it can fire after this process is
				// gone.
				Process.killProcess(Process.myPid());
				System.exit(2);
				uncaughtExceptionHandler.uncaughtException(thread, throwable);
			}
		});
		super.onCreate();
	}

	//捕获线程执行过程中产生的堆栈信息,并将它们转换为字符串,然后结束
	private String getStackTrace(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		// The trace already ends with each cause; a null throwable yields an empty string.
		if (throwable != null) {
			// Throwable类中的方法,将堆栈信息输出到规定的打印流中
			throwable.printStackTrace(printWriter);
		}

		// This string holds everything printStackTrace wrote through printWriter.
		String result = stringWriter.toString();
		// 关闭打印流
		printWriter.close();
		return result;
	}
}
