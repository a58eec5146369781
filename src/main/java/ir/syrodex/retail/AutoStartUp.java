/*
 * On any received broadcast, schedules a repeating alarm that sends AlarmReciever a broadcast
 * every 30 minutes, starting immediately.
 */
package ir.syrodex.retail;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AutoStartUp extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
		scheduleAlarm(context, intent,30);
    }
	
	public void scheduleAlarm(Context c, Intent i, int Interval){
		
		Intent intentAlarm = new Intent(c, AlarmReciever.class);		
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time, so
		// repeat calls replace the alarm rather than stacking.
		PendingIntent r = PendingIntent.getBroadcast(c, 0, intentAlarm,  PendingIntent.FLAG_UPDATE_CURRENT);			
		// Interval is in minutes: 30 gives 1,800,000 ms; elapsed time counts from boot and wakes
		// the device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
								  SystemClock.elapsedRealtime(),  
								  Interval*60*1000 /*minutes*/, 
								  r);
			
	}
}
