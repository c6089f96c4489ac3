/*
 * Runs the app's permission prompts as a short-lived activity and reports the outcome to Unity
 * through Util.UnitySendMsg. Each onResume calls CheckPermission. It first sends the user to the
 * system settings screen for each denied special permission (overlay, write settings), then asks
 * for the remaining denied runtime permissions in one request. Coming back from a settings screen
 * resumes the activity, so CheckPermission runs again and moves on to the next step. The runtime
 * answer arrives in onRequestPermissionsResult, which closes the activity and sends "true" or
 * "false".
 */
package ost.unityplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

//=================================================================================================
// 권한 설정
//=================================================================================================
public class AppPermission extends Activity
{
	private static final String TAG = "AppPermission";
	
	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult match on to tell which
	 * screen or request has answered.
	 */
	private static final int OVERLAY_PERMISSION_REQ_CODE = 100;	// SYSTEM_ALERT_WINDOW
	private static final int WRITE_SETTINGS_REQ_CODE = 200;		// WRITE_SETTINGS	
	private static final int MY_PERMISSION_REQUEST_CODE = 300;	// 모든 퍼미션
	
	// 예외 퍼미션
	public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
	/**
	 * These two are granted on a settings screen rather than through requestPermissions, so
	 * GetDeniedPermissions checks them with the Settings APIs and keeps them out of the runtime
	 * list.
	 */
	public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
	
	/**
	 * Static, so they outlive this activity instance: once a settings screen has been returned
	 * from, CheckPermission skips it even if the permission is still denied, and the same screen
	 * is not reopened on every resume.
	 */
	private static boolean IsCheckSystemAlertWindow = false;
	private static boolean IsCheckWriteSettings = false;
	
	// 액티비티 중복 호출 방지
	private boolean bDestroy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
     
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	CheckPermission();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    public void CloseActivity()
    {
    	// Both CheckPermission and onRequestPermissionsResult end here, and the flag keeps finish
    	// from running twice.
    	if (bDestroy == false)
    	{
    		bDestroy = true;
    		
    		finish();
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private void CheckPermission()
    {
    	// IsConfirmPermission returns true below Android M, so this step, with its Settings calls
    	// that need M, only runs on M and later.
    	if (AppPermission.IsConfirmPermission(AppPermission.this, true) == false)
    	{
    		// 예외 권한 처리
    		String[] ex_permissions = AppPermission.GetDeniedPermissions(AppPermission.this, true);
    		if (ex_permissions != null && ex_permissions.length > 0)
    		{
    			for (int i = 0; i < ex_permissions.length; i++)
    			{
    				// SYSTEM_ALERT_WINDOW
    				if (ex_permissions[i].equals(AppPermission.SYSTEM_ALERT_WINDOW))
    				{
    					if (IsCheckSystemAlertWindow == false)
    					{
    						// Opens this app's own page in the overlay settings. Returning from it
    						// calls onActivityResult and then onResume, which re-enters
    						// CheckPermission.
    						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
        					if (intent != null)
        					{
        						startActivityForResult(intent, AppPermission.OVERLAY_PERMISSION_REQ_CODE);
        						// Only one settings screen is opened per pass; the next denied one
        						// is handled on the following resume.
        						return;
        					}
    					}
    				}
    				// WRITE_SETTINGS
    				else if (ex_permissions[i].equals(AppPermission.WRITE_SETTINGS))
    				{
    					if (IsCheckWriteSettings == false)
    					{
    						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + this.getPackageName()));
        					if (intent != null)
        					{
        						startActivityForResult(intent, AppPermission.WRITE_SETTINGS_REQ_CODE);
        						return;
        					}
    					}
    				}
    			}
    		}
    	}
    	
    	// Runtime permissions are requested only after the special ones are settled.
    	if (AppPermission.IsConfirmPermission(this, false) == false)
    	{
    		String[] permissions = AppPermission.GetDeniedPermissions(this, false);
    		if (permissions != null && permissions.length > 0)
    		{
    	        // One request covers every denied runtime permission, and its answer comes back in
    	        // onRequestPermissionsResult.
    	        requestPermissions(permissions, MY_PERMISSION_REQUEST_CODE);
    	        
    	        return;
    		}
    	}
    	
    	// Reached when nothing is left to ask, including below Android M, so Unity gets "true"
    	// without any prompt.
    	CloseActivity();
    	
    	Util.UnitySendMsg("onRequestPermissionsResult", "true");
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.M)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // 예외 허용권한 처리
    	if (requestCode == AppPermission.OVERLAY_PERMISSION_REQ_CODE) 
        {
            // Set whatever the user chose, so the screen is not opened again; the real state is
            // read later through Settings.canDrawOverlays.
            IsCheckSystemAlertWindow = true;
            
            if (Settings.canDrawOverlays(this) == false)
            {
            	// 허용 권한 체크 실패
            }
        }
        else if (requestCode == AppPermission.WRITE_SETTINGS_REQ_CODE) 
        {
            IsCheckWriteSettings = true;
            
            if (Settings.System.canWrite(this) == false)
            {
            	// 허용 권한 체크 실패
            }
        }
    	
    	super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * True only for a non-empty array whose every entry is PERMISSION_GRANTED. For example,
     * {GRANTED, DENIED} gives false, and so does an empty array.
     */
    public boolean VerifyPermissions(int[] grantResults) 
    {
        boolean result = false;
        if (grantResults.length >= 1) 
        {
            for (int i = 0; i < grantResults.length; i++) 
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) 
                {
                    return result;
                }
            }
            
            result = true;
        }
        
        return result;
    }
	
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        // Other request codes fall through without closing the activity or messaging Unity.
        switch (requestCode) 
        {
        	// 모든 퍼미션
            case MY_PERMISSION_REQUEST_CODE:
            {
                if (VerifyPermissions(grantResults)) 
                {
                	CloseActivity();
                	
                	Util.UnitySendMsg("onRequestPermissionsResult", "true");
                }
                else
                {
                	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    
                	CloseActivity();
                	
                	Util.UnitySendMsg("onRequestPermissionsResult", "false");
                }
                return;
            }
        }
    }
    
    /**
     * Reads the permissions declared in the manifest; null if the package lookup throws
     * NameNotFoundException.
     */
    public static String[] GetPermissions(Activity _activity)
    {
    	String[] permissions = null;
		try 
    	{
			PackageInfo info = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			permissions = info.requestedPermissions;			
		} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
		}
		return permissions;
    }
    
    /**
     * With _ex true, lists only the denied special permissions; with _ex false, lists every other
     * declared permission that checkSelfPermission reports as not granted. Returns null rather
     * than an empty array when nothing is denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static String[] GetDeniedPermissions(Activity _activity, boolean _ex)
    {
    	String[] permissions = AppPermission.GetPermissions(_activity);
		if (permissions != null && permissions.length > 0)
		{
			ArrayList<String> denied_list = new ArrayList<String>();
			
	        for (int i = 0; i < permissions.length; i++) 
	        {
	        	if (_ex == true)
	        	{
	        		// SYSTEM_ALERT_WINDOW
	        		if (permissions[i].equals(AppPermission.SYSTEM_ALERT_WINDOW))
	        		{
	        			if (Settings.canDrawOverlays(_activity) == false)
	        			{
	        				denied_list.add(permissions[i]);
	        			}
	        		}
	        		// WRITE_SETTINGS
	        		else if (permissions[i].equals(AppPermission.WRITE_SETTINGS))
	        		{
	        			if (Settings.System.canWrite(_activity) == false)
	        			{
	        				denied_list.add(permissions[i]);
	        			}
	        		}
	        	}
	        	else
	        	{
	        		if (permissions[i].equals(AppPermission.SYSTEM_ALERT_WINDOW) == false &&
	        			permissions[i].equals(AppPermission.WRITE_SETTINGS) == false)
	        		{
	        			// 체크 실패 권한
		    			if (ContextCompat.checkSelfPermission(_activity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
		    			{
		    				denied_list.add(permissions[i]);
		    			}
	        		}
	        	}
	        }
	        
	        if (!denied_list.isEmpty()) 
	        {
	        	return denied_list.toArray(new String[denied_list.size()]);
	        }
		}
		return null;
    }
    
    //==============================================================================================
    // 모든 권한을 동의하면 true 아니면 false
    //==============================================================================================
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean IsConfirmPermission(Activity _activity, boolean _ex)
    {
    	// Starts true, so devices below Android M and apps with nothing denied count as confirmed.
    	boolean result = true;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		String[] permissions = AppPermission.GetDeniedPermissions(_activity, _ex);
    		if (permissions != null && permissions.length >= 1)
    		{
    			// Each denied special permission is checked again against the Settings API, and
    			// one failure gives false.
    			if (_ex == true)
    			{
    				for (int i = 0; i < permissions.length; i++) 
        	        {
    					// SYSTEM_ALERT_WINDOW
    					if (permissions[i].equals(AppPermission.SYSTEM_ALERT_WINDOW))
    					{
    						if (Settings.canDrawOverlays(_activity) == false)
                			{
    							result = false;
    							break;
                			}
    					}
    					// WRITE_SETTINGS
    					else if (permissions[i].equals(AppPermission.WRITE_SETTINGS))
    					{
        	        		if (Settings.System.canWrite(_activity) == false)
                			{
    							result = false;
    							break;
                			}
                		}
        	        }
    			}
    			else
    			{
    				// A denied runtime permission is not confirmed, whether or not a rationale
    				// should be shown, so CheckPermission asks for it again.
	    			result = false;
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * True only when both the special and the runtime permissions are all granted.
     */
    public static boolean IsConfirmPermission(Activity _activity)
    {
    	return (IsConfirmPermission(_activity, true) && IsConfirmPermission(_activity, false));
    }
}
