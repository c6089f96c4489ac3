/*
 * Holds one scheduled local notification; Gson reads and writes these public fields by name, so
 * renaming one changes the saved form.
 */
package ost.unityplugin;

//=================================================================================================
// 로컬 노티피케이션 저장 정보 (Gson)
//=================================================================================================
public class AlarmData
{
	public String CHANNEL_ID;
	public String CHANNEL_NAME;
	public int ID;
	public String ICON;
	public String TITLE;
	public String MSG;
	public int INTERVAL;
	public boolean REPEAT;
	/**
	 * Trigger time in epoch milliseconds.
	 */
	public long TARGET_TIME_MILLS;
}
