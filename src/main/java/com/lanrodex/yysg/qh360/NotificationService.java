/*
 * Runs a background service whose thread checks the game's notification schedule once a minute and
 * posts a system notification for each entry that falls due. The schedule is GameActivity.noteStr,
 * a JSON array of [timeMillis, text] pairs that the activity updates; the service only reads it.
 * onCreate starts the thread, and onDestroy asks it to stop.
 */
package com.lanrodex.yysg.qh360;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lanrodex.comm.GameActivity;
import com.lanrodex.comm.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationService  extends Service {

	private NotificationService m_service = null;
	private NotificationManager m_notificationMgr = null;
	private NotifyThread m_notifyThread = null;
	
	/**
	 * The 60,000 ms tick; half of it also sets the due window in checkNotify.
	 */
	private static final int CHECK_TICK = 1000*60;
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so this service can be started but not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		m_service = this;
		m_notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// A null manager is only logged; notify then does nothing.
		if (m_notificationMgr == null) {
			Utils.log("NotificationService noticationMgr null");
		}
		
		m_notifyThread = new NotifyThread();
		m_notifyThread.start();
		
		Utils.log("NotificationService onCreate...");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.log("NotificationService onStartCommand...");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Utils.log("NotificationService onDestroy...");
		if (m_notifyThread != null) {
			m_notifyThread.stopThread();
		}
		super.onDestroy();
	}
	
	public void notify(int id, String strTitle, String strMsg) {
		if (m_notificationMgr != null) {
        	Utils.log("notify..........." + strMsg);
			// Every call from checkNotify uses id 1, so a newer notification replaces one still
			// shown.
			m_notificationMgr.notify(id, new Notification.Builder(this).setSmallIcon(R.drawable.icon)
					.setContentTitle(strTitle).setContentText(strMsg).build());
        }
	}

	private class NotifyThread extends Thread {

		/**
		 * Declared volatile so the loop sees a stop request made from the service's thread.
		 */
		private volatile boolean m_bStop = false;
		
		public synchronized void stopThread() {
			m_bStop = true;
		}
		@Override
		public void run() {
			Utils.log("NotifyThread run...");
			// The flag is tested only between sleeps, so the thread may run up to one more minute
			// after stopThread.
			while ( !m_bStop) {
		        checkNotify();
				try {
					sleep(CHECK_TICK);
				} catch (InterruptedException e) {
					e.printStackTrace();				
				}
			}
			Utils.log("NotifyThread stop...");
		}
		
		public void checkNotify() {
			Utils.log("check notify ...");
			JSONArray arr;
			
			try {
				// An unparsable schedule becomes an empty array, so that tick posts nothing.
				arr  = new JSONArray(GameActivity.noteStr);
			}
			catch(JSONException e) {
				Utils.log("notificaltion str not an array:\n" + GameActivity.noteStr);
				arr = new JSONArray();
			}
			
			Date now = new Date();
			for (int idx = 0; idx < arr.length(); ++idx) {
				try {
					JSONArray notify = arr.getJSONArray(idx);
					long time = notify.getLong(0);
					Date sysDate = new Date(time);
					// A diff under 30,000 ms means the entry is within half a minute of now, on
					// either side. An entry 20 s ahead posts now, while one 40 s ahead waits for a
					// later tick.
					long diff = Math.abs(now.getTime() - sysDate.getTime());
					
					if (diff < CHECK_TICK / 2) {
						String content = notify.getString(1);
						m_service.notify(1,  getResources().getString(R.string.app_name), content);
					}
				}
				catch (JSONException e) {
					// A malformed entry is skipped, and the remaining entries are still checked.
					Utils.log("error parse notification array, idx" + idx);
				}
			}
		}
	}
	
	/**
	 * Looks through up to 50 running services for this class's name; it returns false when the
	 * manager is null or the list is empty.
	 */
	public static boolean isRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(50);
			if (infos.isEmpty()) {
				return false;
			}
			int size = infos.size();
			for(int i = 0; i < size ; ++i) {
				if (infos.get(i).service.getClassName().equals(NotificationService.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}
