/*
 * Shows a popup with a title, a message and up to three buttons, and reports the user's choice to
 * Unity as an "OnClick" message. The constructor first shows this transparent, non-cancelable
 * dialog as a host, then builds and shows an AlertDialog on top of it; Destroy removes both. The
 * left, center and right buttons send "1", "2" and "3", and cancelling the alert sends "0".
 */
package ost.unityplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

//=================================================================================================
// 팝업창 띄우기
//=================================================================================================
public class DialogPopup extends Dialog 
{
	private AlertDialog mAlertDialog = null;
	
	public DialogPopup(Context context, String _title, String _msg, String _left, String _center, String _right)
	{
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		show();
		
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
 
        // 제목
		alertDialog.setTitle(_title);
 
        // 메시지 내용
		alertDialog.setMessage(_msg);
 
		// Both branches give the same buttons: each non-empty label adds its button and an empty
		// one omits it. For example, "OK", "", "Cancel" yields only left and right buttons. No
		// label may be null, since isEmpty is called on each.
		if (_left.isEmpty() == false && _center.isEmpty() == false && _right.isEmpty() == false)
		{
	        // LEFT 버튼
			alertDialog.setPositiveButton(_left, new DialogInterface.OnClickListener() 
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	Util.UnitySendMsg("OnClick", "1");
	            }
	        });
	        
	        // CENTER 버튼
			alertDialog.setNeutralButton(_center, new DialogInterface.OnClickListener() 
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	Util.UnitySendMsg("OnClick", "2");            	
	            }
	        });
	        
	        // RIGHT 버튼
			alertDialog.setNegativeButton(_right, new DialogInterface.OnClickListener() 
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	Util.UnitySendMsg("OnClick", "3");            	
	            }
	        });	
		}
		else
		{
			if (_left.isEmpty() == false)
			{
		        // LEFT 버튼
				alertDialog.setPositiveButton(_left, new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	Util.UnitySendMsg("OnClick", "1");
		            }
		        });
			}
			
			if (_center.isEmpty() == false)
			{
		        // CENTER 버튼
				alertDialog.setNeutralButton(_center, new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	Util.UnitySendMsg("OnClick", "2");            	
		            }
		        });
			}
			
			if (_right.isEmpty() == false)
			{
		        // RIGHT 버튼
				alertDialog.setNegativeButton(_right, new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	Util.UnitySendMsg("OnClick", "3");            	
		            }
		        });	
			}	
		}
        
		// Touches outside the alert are turned off below, so this listener fires only for other
		// cancels, such as the back key, since the builder leaves the alert cancelable.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Util.UnitySendMsg("OnClick", "0");
			}
		});
 
        // 팝업창 보여줌
		mAlertDialog = alertDialog.show();
		mAlertDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Dismisses the alert before the host dialog and clears the reference, so it is meant to be
	 * called once per popup.
	 */
	public void Destroy()
	{
		mAlertDialog.dismiss();
		mAlertDialog = null;
		
		dismiss();
	}
	
	// 포커스를 잃으면 유니티 액티비티에 포커스를 다시 알린다
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);

        // Each loss of focus by the host dialog is reported to the Unity activity as focus gained.
        if (hasFocus == false)
        {        	
			UnityPlayer.currentActivity.onWindowFocusChanged(true);
        }
    }
}
