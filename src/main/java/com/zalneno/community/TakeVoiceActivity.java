/*
 * Records voice clips up to a limit as AMR files in Consts.VOICE_PATH, lists them through
 * VoicesAdapter and hands them back as the activity result. The start/stop button toggles
 * recording through OnStartStopRecordVoice, which drives one shared MediaRecorder and a timer
 * thread. That thread posts progress ticks, and a timeout at 60 seconds, to moHandler. While
 * mbIsRecording is true it blocks playback, going back and submitting, and clearing it ends the
 * timer loop. Submitting returns the adapter's list under "voices" with RESULT_OK, and going back
 * with clips present asks for confirmation first.
 */
package com.zalneno.community;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.VoicesAdapter;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TakeVoiceActivity extends BaseActivity implements CanVoiceDialogPlayVoice
{
	private static final int MSG_TYPE_RECORD_TIMEOUT = -1;
	private static final int MSG_TYPE_RECORD_TIME_TIP = -2;
	/**
	 * MSG_TYPE_DESERT_VOICES is handed to Utils.alertConfirmDialog, and moHandler finishes the
	 * activity when it arrives.
	 */
	private static final int MSG_TYPE_DESERT_VOICES = -3;
	
	private LinearLayout mLlBottom;
	
	private ListView moLvVoices;
	private LinearLayout mLlStart;
	private TextView moTvRecordProgress;
	private LinearLayout mLlStop;
	private ImageView moIvStartStop;
	private Button moBtnSubmit;
	
	private MediaRecorder moRecorder;
	private Boolean mbIsRecording;
	private Thread moTimer;
	/**
	 * Seconds counted by the timer thread. It is reset to 0 in onStopRecord.
	 */
	private int miRecordTime;
	
	private VoicesAdapter moVoiceAdapter;
	
	private OnStartStopRecordVoice moStartStopRecordListener;
	
	private Handler moHandler;
	
	/**
	 * Maximum number of clips. It is 10 unless the "limit" extra overrides it.
	 */
	private int miLimit;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_voice);
		initMembers();
		setHandler();
		initWidgets();
		setEventListeners();
		// The voice folder is emptied only when the limit is 10. That covers the default and also
		// an explicit "limit" extra of "10".
		if(miLimit == 10)
			clearVoiceFiles();
	}

	@Override
	protected void  onStop()
	{
		// Stops playback and any running recording, so a clip in progress is saved to the list
		// when the screen is left.
		if(moVoiceAdapter != null)
			moVoiceAdapter.stopPlaying();
		if(mbIsRecording)
			moStartStopRecordListener.onStopRecord();
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		if(moVoiceAdapter != null)
			moVoiceAdapter.onDestroy();
		// Releases the shared recorder, which cannot be used again after this.
		if(moRecorder != null)
			moRecorder.release();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		
		// While recording, going back is refused. With clips present, a confirm dialog decides,
		// and only an empty list leaves at once.
		if(mbIsRecording)
			Toast.makeText(TakeVoiceActivity.this, "正在录音，不能进行该操作", Toast.LENGTH_SHORT).show();
		else if(moVoiceAdapter.getCount() > 0)//判断是否决定放弃
			Utils.alertConfirmDialog(TakeVoiceActivity.this, moHandler, "是否放弃\n放弃就什么都没有咯", TakeVoiceActivity.MSG_TYPE_DESERT_VOICES, "放弃", "不放弃");
		else
			super.onBackPressed();
	}

	@Override
	public boolean canPlayVoice() 
	{	
		boolean result = false;
		if(mbIsRecording)
			Toast.makeText(TakeVoiceActivity.this, "正在录音，不能播放", Toast.LENGTH_SHORT).show();
		// Playback is allowed only when not recording. A refusal also shows a toast.
		result = !mbIsRecording;
		
		return result;
	}
	
	public void hideFinishBtn()
	{
		// Hides submit. onStopRecord shows it again after the next clip is saved.
		moBtnSubmit.setVisibility(View.GONE);
	}
	
	private void initMembers()
	{
		mLlBottom = findViewById(R.id.take_voice_ll_bottom);
		
		mLlStart = findViewById(R.id.take_voice_ll_start);
		moTvRecordProgress = findViewById(R.id.take_voice_tv_record_progress);
		mLlStop = findViewById(R.id.take_voice_ll_stop);
		moIvStartStop  = findViewById(R.id.take_voice_iv_start_stop_record);
		moBtnSubmit = findViewById(R.id.take_voice_btn_record_ok);
		
		moLvVoices = findViewById(R.id.dialog_voices_list);
		moVoiceAdapter = new VoicesAdapter(this, this);
		
		mbIsRecording = false;
		miRecordTime = 0;
		miLimit = 10;
		String lsLimit = getIntent().getStringExtra("limit");
		if(lsLimit != null)
			miLimit = Integer.parseInt(lsLimit);
		
		// A single recorder is reused for every clip. It is reset after each stop and replaced
		// after a failed start.
		moRecorder = new MediaRecorder();
		
		moStartStopRecordListener = new OnStartStopRecordVoice();
		
		moTimer = null;
	}
	
	private void setHandler()
	{
		moHandler = new Handler()
		{
			@Override
			public void handleMessage(Message poMsg) 
			{
				
				switch(poMsg.what)
				{
					case MSG_TYPE_RECORD_TIMEOUT:
						// Checks the flag again, because a manual stop may already have ended the
						// recording before the timeout arrived.
						if(mbIsRecording)
							moStartStopRecordListener.onStopRecord();
						break;
					case MSG_TYPE_RECORD_TIME_TIP:
						// Shows the elapsed seconds with a seconds mark, so 12 is shown as "12″".
						moTvRecordProgress.setText(String.valueOf(miRecordTime) + "″");
						break;
					case MSG_TYPE_DESERT_VOICES:
						finish();
						break;
				}
			}
		};
	}
	
	private void initWidgets()
	{
		moLvVoices.setAdapter(moVoiceAdapter);
	}
	
	private void setEventListeners()
	{
		moIvStartStop.setOnClickListener(moStartStopRecordListener);
		moBtnSubmit.setOnClickListener(new OnSubmitVoices());
		
		//防止误事件
		mLlBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	private void clearVoiceFiles()
	{
		File loDir = new File(Consts.VOICE_PATH);
		if (!loDir.exists()) 
			loDir.mkdir();
		File[] laSubFiles = loDir.listFiles();
		// listFiles returns null when the path is not a readable directory, and the method then
		// has nothing to delete. Only direct children are deleted.
		if(laSubFiles == null)
			return;
		for(File loFile : laSubFiles)
			loFile.delete();
	}
	
	private void startTimmer()
	{
		moTimer = new Thread() 
		{
			@Override
			public void run() 
			{
				
				while(mbIsRecording)
				{
					// Posts a tick each second, starting with 0. When the count reaches 60 it
					// posts the timeout instead and exits, so a clip lasts about 60 seconds at
					// most.
					moHandler.sendEmptyMessage((miRecordTime == 60) ? MSG_TYPE_RECORD_TIMEOUT : MSG_TYPE_RECORD_TIME_TIP);
					if(miRecordTime == 60)
						break;
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e){}
					// onStopRecord clears the flag and interrupts the sleep. The swallowed
					// interrupt then lands here, and the loop ends without counting.
					if(mbIsRecording)
						++ miRecordTime;
					else
						break;
				}
				
			}
			
		};
		moTimer.start();
		
	}
	
	private class OnStartStopRecordVoice implements View.OnClickListener
	{
		/**
		 * Path and start time of the current clip. Both are cleared after every stop.
		 */
		private String msCurVoicePath = null;
		private long miStartTime = -1;

		@Override
		public void onClick(View poView)
		{
			try{
			if(mbIsRecording)
				onStopRecord();
			else
			{
				try
				{//start record
					//创建保存路径
					File loDir = new File(Consts.VOICE_PATH);
					if (!loDir.exists()) 
						loDir.mkdirs();
					// Recording may start only while the clip count differs from the limit. For
					// example, with a limit of 3, a fourth clip is refused.
					if(moVoiceAdapter.getCount() != miLimit)
					{
						// A random UUID name keeps each new clip from overwriting an earlier file.
						File loVoiceFile = new File(Consts.VOICE_PATH + "/" + UUID.randomUUID() + ".amr");
						if(!loVoiceFile.exists())
							loVoiceFile.createNewFile();
						//初始化并开始录音
						moRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
						moRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						moRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 音频编码格式
						moRecorder.setOutputFile(loVoiceFile.getAbsolutePath());
						moRecorder.prepare();
						moRecorder.start();
						// The wall-clock start time is what onStopRecord uses to compute the
						// clip's duration.
						miStartTime = System.currentTimeMillis();
						//停止按钮派发录音停止操作
						mbIsRecording = true;
						moIvStartStop.setImageResource(R.drawable.ic_stop_record);
						msCurVoicePath = loVoiceFile.getAbsolutePath();
						mLlStart.setVisibility(View.GONE);
						mLlStop.setVisibility(View.VISIBLE);
						startTimmer();
					}
					else
						Toast.makeText(TakeVoiceActivity.this, "语音数量已达上限，不能再录制", Toast.LENGTH_SHORT).show();
				}
				catch (IOException e)
				{
					// Raised when the file cannot be created or the recorder cannot prepare.
					Toast.makeText(TakeVoiceActivity.this, "录音初始化错误。请确认您的手机已安装可用SD卡", Toast.LENGTH_LONG).show();
				}
			}
		
			}catch(Exception e){
				e.printStackTrace();
				CustomToast.showToast(TakeVoiceActivity.this, "录音失败，请重试", 1000);
				moRecorder.release();
				moRecorder = new MediaRecorder();
			}
		}
		
		public void onStopRecord()
		{
			boolean lbStopped = true;
			try
			{
				// stop throws a RuntimeException when no valid audio was captured, for example
				// right after start. The clip is then rejected below.
				moRecorder.stop();
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				lbStopped = false;
			}
			// reset returns the recorder to its idle state, so the next onClick can configure it
			// again.
			moRecorder.reset();
			mbIsRecording = false;
			if(moTimer != null)
			{
				moTimer.interrupt();
				moTimer = null;
			}
			moIvStartStop.setImageResource(R.drawable.ic_start_record);
			mLlStop.setVisibility(View.GONE);
			mLlStart.setVisibility(View.VISIBLE);
			
			//保存录制的语音
			int liDuration = (int)((System.currentTimeMillis() - miStartTime) / 1000);
			if(liDuration == 0 || !lbStopped)
				Toast.makeText(TakeVoiceActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
			else
			{
				moBtnSubmit.setVisibility(View.VISIBLE);
				moVoiceAdapter.addVoice(msCurVoicePath, liDuration);
				moLvVoices.setVisibility(View.VISIBLE);
				// Scrolls the list to the clip just added.
				moLvVoices.setSelection(moLvVoices.getCount() - 1);
				
			}
			msCurVoicePath = null;
			miStartTime = -1;
			miRecordTime = 0;
		}
	}
	
	private class OnSubmitVoices implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Clears every clip's "is_playing" flag before returning the list, then sets the
			// result before finishing so the caller receives it.
			if(!mbIsRecording)
			{
				List<Map<String, String>> llVoices = moVoiceAdapter.getVoices();
				
				//设置对话框播放物
				for(Map<String, String> lmItem : llVoices)
					lmItem.put("is_playing", String.valueOf(false));
				Intent loData = new Intent();
				loData.putExtra("voices", (Serializable) llVoices);
				setResult(Activity.RESULT_OK, loData);
				
				finish();
			}else{
				Toast.makeText(TakeVoiceActivity.this, "正在录音，不能进行该操作", Toast.LENGTH_SHORT).show();			
			}
			
			
		}
		
	}
}
