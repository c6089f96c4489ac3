/*
 * Shows a transparent, undimmed dialog holding only a large spinning ProgressBar. Constructing it
 * displays it at once, and since neither back nor outside touches cancel it, the caller must
 * dismiss it.
 */
package ost.unityplugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

//=================================================================================================
// 원형 인디케이터
//=================================================================================================
public class CircleIndicator extends Dialog 
{
	public CircleIndicator(Context _context)
	{
		super(_context);
		
		// 상단바 숨기기
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 어둡게 처리하지 않음
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		// 배경 투명 처리
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 아이콘 표시
		ProgressBar pb = new ProgressBar(_context, null, android.R.attr.progressBarStyleLarge);
		addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// 백버튼 처리 막음
		setCancelable(false);
		
		// 터치 막음
		setCanceledOnTouchOutside(false);
		
		// 팝업 보여줌
		show();
	}
	
	// 포커스를 잃으면 유니티 액티비티에 포커스를 다시 알린다
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);

        // Passes true, not hasFocus, to the Unity activity each time this dialog loses focus.
        if (hasFocus == false)
        {        	
			UnityPlayer.currentActivity.onWindowFocusChanged(true);
        }
    }
}
