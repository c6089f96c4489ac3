/*
 * Relays a tapped notification: it builds this package's launch intent, copies in every extra of
 * the intent that opened it, starts that, and finishes at once so it leaves no screen behind.
 */
package ost.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

//=================================================================================================
// 노티피케이션 터치 시 게임 실행
//=================================================================================================
public class NotiResult extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 게임의 런처 액티비티를 노티피케이션의 정보와 함께 띄운다.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.putExtras(getIntent());
		startActivity(intent);

		finish();
	}
}
