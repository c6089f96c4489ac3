/*
 * Saves the install referrer string carried by the Play Store INSTALL_REFERRER broadcast by
 * passing it to Util.SavePreferences; null intents and other actions are ignored.
 */
package ost.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//=================================================================================================
// 추적 정보 수신
//=================================================================================================
public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		if (_intent != null)
		{
	        String strAction = _intent.getAction();
	        if (strAction != null)
	        {    
	            if (strAction.equals("com.android.vending.INSTALL_REFERRER") == true)
	            {
	            	// Null when the broadcast has no "referrer" extra; the value is passed on
	            	// unchanged.
	            	String strReferrer = _intent.getStringExtra("referrer");
	            	
	            	// 참조 정보 저장
	            	Util.SavePreferences(_context, "referrer", "referrer", strReferrer);
	            }
	        }
		}
	}
}
