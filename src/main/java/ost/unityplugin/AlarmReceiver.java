package ost.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

//=================================================================================================
// 기기 로컬 노티피케이션 브로드캐스트 리시버
//=================================================================================================
public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Handles two kinds of broadcast: boot completion, which re-registers every stored alarm, and
	 * any other action, which is treated as a fired alarm carrying its data in extras.
	 */
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		if (_intent != null)
		{
			String str = _intent.getAction();
		    if (str != null && str.equals("android.intent.action.BOOT_COMPLETED")) 
		    {
		    	// 기기가 재부팅 되면 현재 로컬 노티피케이션 시간을 체크하여 다시 등록한다.
		    	// 영구 반복이 설정된 로컬 노티피케이션은 다시 등록시 새로운 시간으로 설정해야 한다.
		    	AlarmData[] list = Util.GetScheduleLocalDataAll(_context);
		    	if (list != null)
		    	{
			    	long curr_time_mills = System.currentTimeMillis();
			    	for (int i = 0; i < list.length; i++)
			    	{
			    		AlarmData e = list[i];
			    		
			    		if (e != null)
			    		{
			    			if (e.ID > 0 && e.TARGET_TIME_MILLS > 0)
			    			{
			    				// Alarms still in the future are re-registered unchanged; past
			    				// ones are dropped unless they repeat.
			    				if (curr_time_mills < e.TARGET_TIME_MILLS)
			    				{
									Util.ScheduleLocalNotification(_context, e.CHANNEL_ID, e.CHANNEL_NAME, e.ID, e.ICON, e.TITLE, e.MSG, e.TARGET_TIME_MILLS, e.INTERVAL, e.REPEAT);
			    				}
			    				else
			    				{
			    					// 영구 반복이 설정된 로컬 노티피케이션만 처리
			                    	if (e.REPEAT == true)
			                    	{
			                    		// 다음 시간으로 등록
			                    		Calendar calendar = Calendar.getInstance();
			                    		calendar.setTimeInMillis(e.TARGET_TIME_MILLS);
			                    		// Intervals are added until the time is ahead of now, so
			                    		// a long power-off skips the missed repeats. For example,
			                    		// a target 10 s before boot with INTERVAL 3600 gives a
			                    		// time 3590 s ahead.
			                    		do
			                    		{
			                    			calendar.add(Calendar.SECOND, e.INTERVAL);
			                    		}
			                    		while (e.INTERVAL > 0 && calendar.getTimeInMillis() <= curr_time_mills);
			                    		
										Util.ScheduleLocalNotification(_context, e.CHANNEL_ID, e.CHANNEL_NAME, e.ID, e.ICON, e.TITLE, e.MSG, calendar.getTimeInMillis(), e.INTERVAL, e.REPEAT);
			                    	}
								}
			    			}
			    		}
			    	}
		    	}
		    }
		    else
		    {
			    // getExtras() is not checked for null, so a non-boot broadcast without extras
			    // throws here. A missing "ID" reads as 0 and is ignored.
			    int id = _intent.getExtras().getInt("ID");
			    if (id > 0)
			    {
			    	String channel_id   = _intent.getExtras().getString("CHANNEL_ID");
			    	String channel_name = _intent.getExtras().getString("CHANNEL_NAME");
			    	
	            	String icon  = _intent.getExtras().getString("ICON");
	            	String title = _intent.getExtras().getString("TITLE");
	            	String msg   = _intent.getExtras().getString("MSG");
	            	int interval = _intent.getExtras().getInt("INTERVAL");
	            	boolean repeat = _intent.getExtras().getBoolean("REPEAT");
	            	long target_time_mills = _intent.getExtras().getLong("TARGET_TIME_MILLS");
	            	
	            	if (target_time_mills > 0)
	            	{
	            		// 영구 반복이 설정된 경우 다음 시간으로 재등록해야 한다.
	            		if (repeat == true)
	                	{
	                		// 다음 시간으로 등록
	                		Calendar calendar = Calendar.getInstance();
	                		calendar.setTimeInMillis(target_time_mills);
	                		// The next occurrence is computed from the scheduled time, not from
	                		// now, so repeats stay on a fixed grid even if delivery was late.
	                		calendar.add(Calendar.SECOND, interval);
	                		
							Util.ScheduleLocalNotification(_context, channel_id, channel_name, id, icon, title, msg, calendar.getTimeInMillis(), interval, repeat);
	                	}
	            		
	            		// 앱 포그라운드 상태가 아니면 현재 도착한 로컬 노티피케이션을 보여준다.
		            	if (Util.IsForegroundApp(_context, _context.getPackageName()) == false)
		            	{
		            		// 로컬 노티피케이션 ID는 원격 노티피케이션 ID 전체 범위를 넘어서지 않도록 한다.
		            		int inner_id = id - Util.DEFAULT_ALARM_REQUEST;
		            		// Shifts the shown notification id by +1000 in total, e.g. alarm id 5
		            		// becomes 1005, keeping it apart from the remote notification id
		            		// range.
		            		inner_id += Util.DEFAULT_NOTICE_REQUEST;
		            		
		            		Util.SetNotification(_context, channel_id, channel_name, inner_id, icon, title, msg);
		            	}
	            	}
			    }
		    }
		}
	}
}
