/*
 * Schedules local notifications from JSON requests and posts them when due. The string addMessage
 * parses a request into a NotificationMessage and stores it in _msgMap by id under _lock. A
 * one-second timer started in onCreate takes due entries out under the same lock and posts them
 * after unlocking. setInfo must run before the service is created so the channel can be made and
 * posts get an icon and a target activity. setPause stops posting without dropping queued
 * messages.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class NotificationService extends Service {
	
	private static final String TAG = "cocos2dx";
	
	/**
	 * Set by setInfo; _contextClass is the activity opened when a posted notification is tapped.
	 */
	public static Activity _context = null;
	public static Class _contextClass = null;
	public static int _icon;
	
	/**
	 * Keyed by String.valueOf(id), so a new message with a queued id replaces the old one; read
	 * and written only under _lock.
	 */
	public static HashMap<String, NotificationMessage> _msgMap = new HashMap<String, NotificationMessage>();
	public static Timer _timer = null;
	public static ReentrantLock _lock = new ReentrantLock();
	/**
	 * The running service; onCreate uses it to skip repeat setup, and the timer uses it as the
	 * Context for building notifications.
	 */
	public static NotificationService ns = null;
	public static String CHANNEL_ID = null;
	private static String CHANNEL_NAME = null;
	private NotificationManager mManager;
	
	/**
	 * Checked at each tick; while true, due messages stay queued until it is cleared.
	 */
	public static boolean _pause = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Looks up the system NotificationManager on first use and caches it.
     */
    private NotificationManager getManager()
    {
    	if (null == mManager)
    	{
    		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	return mManager;
    }
    
    private void createNotificationChannel()
    {
    	// Channels exist only from Android 8.0 (API 26) on; older versions post without one.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    	{
    		if(null == CHANNEL_ID)
    		{
    			Log.i(TAG, "NotificationService.createNotificationChannel() channel id is null");
    			return;
    		}
    		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
    		getManager().createNotificationChannel(channel);
    	}
    }
    
    public NotificationService() {
        super();
        Log.i(TAG, "NotificationService.NotificationService()");
    }
	
	@Override
	public void onCreate() {
		Log.i(TAG, "NotificationService.onCreate()");
		super.onCreate();
		
		// Returns early while ns is set, so only one timer exists until onDestroy clears ns.
		if (ns != null)
			return;
		getManager();
		createNotificationChannel();
		Log.i(TAG, "create ns");
		ns = this;
		
		// once a second, post every queued message whose time has come
		_timer = new Timer();
		_timer.schedule(new TimerTask() {
			public void run() {
				
				if (_pause)
					return;
				
				long curTime = System.currentTimeMillis();
				
				// Due messages are gathered and removed under the lock, then built and posted
				// after unlocking, so addMessage callers are not held up by posting.
				List<NotificationMessage> list = new ArrayList<NotificationMessage>();
				_lock.lock();
				try {
				    for (Map.Entry<String, NotificationMessage> entry : _msgMap.entrySet()) {
				    	NotificationMessage msg = entry.getValue();
				    	if (msg._time <= curTime)
				    		list.add(msg);
				    }
				    
				    // Removal happens after the scan, so the map is not changed while it is being
				    // iterated.
				    for (NotificationMessage msg : list) {
				    	_msgMap.remove(String.valueOf(msg._id));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					_lock.unlock();
				}
				
				for (NotificationMessage msg : list){
					try {
						Log.i(TAG, "NotificationMessage:" + msg._id + "," + msg._body);
						NotificationManager manager = getManager();
						Notification notification;
						// From Android 8.0 on, the builder needs the channel id; otherwise both
						// branches set the same fields and open _contextClass on tap.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							notification = (new Notification.Builder(ns.getApplicationContext(), CHANNEL_ID))
							.setContentTitle(msg._title) 
							.setContentText(msg._body)
							.setSubText(msg._subject)
							.setSmallIcon(_icon)
							.setWhen(msg._time)
							.setContentIntent(PendingIntent.getActivity(ns, 0, new Intent(ns, _contextClass), 0))
							.getNotification() 
							;
						}
						else{
							notification = (new Notification.Builder(ns.getApplicationContext()))
							.setContentTitle(msg._title)
							.setContentText(msg._body)
							.setSubText(msg._subject)
							.setSmallIcon(_icon)
							.setWhen(msg._time)
							.setContentIntent(PendingIntent.getActivity(ns, 0, new Intent(ns, _contextClass), 0))
							.getNotification() 
							;
						}

					    // The notification is removed when the user taps it.
					    notification.flags |= Notification.FLAG_AUTO_CANCEL;
					    // With cancelPre set, a shown notification with this id is cancelled
					    // before notify posts the new one under the same id.
					    if (msg._cancelPre) {
					    	manager.cancel(msg._id);
					    }
					    manager.notify(msg._id, notification);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "NotificationService.onDestroy()");
		super.onDestroy();
		// Ends the ticks and clears ns so a later onCreate sets everything up again; queued
		// messages stay in the static map.
		_timer.cancel();
		_timer = null;
		ns = null;
	}
	
	public static void setInfo(Activity context, int icoId)
	{
		// channel id and name are cut to their last 35 characters
		CHANNEL_ID = context.getPackageName();
		// With a 40-character package name, length is 5 and the first 5 characters are dropped;
		// names of 35 or fewer are kept whole.
		int length = CHANNEL_ID.length()-35;
		if (length > 0)
			CHANNEL_ID = CHANNEL_ID.substring(length);
		
		// The suffix adds 8 characters, so a 35-character id gives 43 and the first 8 are cut
		// again.
		CHANNEL_NAME = CHANNEL_ID + " channel";
		length = CHANNEL_NAME.length() - 35;
		if (length > 0)
			CHANNEL_NAME = CHANNEL_NAME.substring(length);
		
		_context = context;
		_contextClass = context.getClass();
		_icon = icoId;
	}
	
	public static void addMessage(String msg) {
		NotificationMessage msgBean = null;
		try {
			JSONObject jsonObj = new JSONObject(msg);
			// The opt getters return defaults for missing keys, so a request without gapTime has a
			// gap of 0 and is due on the next tick.
			int id = jsonObj.optInt("id");
			int time = jsonObj.optInt("gapTime");
			boolean cancelPre = jsonObj.optBoolean("cancelPre");
			String title = jsonObj.optString("title");
			String subject = jsonObj.optString("subject");
			String body = jsonObj.optString("body");
			
			msgBean = new NotificationMessage();
			msgBean._id = id;
			// gapTime is in seconds; gapTime 90 makes the message due 90000 ms from now. The 1000L
			// keeps the product in long.
			msgBean._time = System.currentTimeMillis() + time*1000L;
			msgBean._cancelPre = cancelPre;
			msgBean._title = title;
			msgBean._subject = subject;
			msgBean._body = body;
			
			Log.i(TAG,"NotificationService.addMessage()"+msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (msgBean != null)
			addMessage(msgBean);
	}
	
	/**
	 * Inserts or replaces by id under the lock shared with the timer.
	 */
	public static void addMessage(NotificationMessage msg) {
		_lock.lock();
        try {
			_msgMap.put(String.valueOf(msg._id), msg);
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            _lock.unlock();
        }
	}
	
	/**
	 * Removes only the queued entry; a notification already posted stays shown.
	 */
	public static void removeMessage(int id) {
		Log.i(TAG,"NotificationService.removeMessage()"+id);
		_lock.lock();
        try {
			_msgMap.remove(String.valueOf(id));
        } catch (Exception e) {
        	
        	e.printStackTrace();
        } finally {
            _lock.unlock();
        }
	}
	
	public static void clearMessage() {
		Log.i(TAG,"NotificationService.clearMessage()");
		_lock.lock();
        try {
			_msgMap.clear();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            _lock.unlock();
        }
	}
	
	/**
	 * Only gates the timer; addMessage and removeMessage keep working while paused.
	 */
	public static void setPause(boolean pause) {
		_pause = pause;
	}
}
