/*
 * Shows a spinner progress dialog with a text message on a transparent, undimmed window.
 * Constructing it displays it at once, and since neither back nor outside touches cancel it, the
 * caller must dismiss it.
 */
package ost.unityplugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

//=================================================================================================
// 메세지, 원형 인디케이터
//=================================================================================================
public class MsgIndicator extends ProgressDialog 
{
	public MsgIndicator(Context _context, String _msg)
	{
		super(_context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		// 배경 투명 처리
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setProgressStyle(ProgressDialog.STYLE_SPINNER);   
		setMessage(_msg);   
		
		// 백버튼 처리 막음
		setCancelable(false);
		
		// 터치 막음
		setCanceledOnTouchOutside(false);
		
		show();
	}
	
	// 포커스를 잃으면 유니티 액티비티에 포커스를 다시 알린다
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);

        // Each loss of focus is reported to the Unity activity as focus gained.
        if (hasFocus == false)
        {        	
			UnityPlayer.currentActivity.onWindowFocusChanged(true);
        }
    }
}
