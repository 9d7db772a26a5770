/*
 * Shows recorded voice clips in a list and plays them one at a time through a single shared
 * MediaPlayer. Each clip is a string map with "path", "duration" and "is_playing" keys. Tapping a
 * row shows a short timed dialog and then stops that clip or starts it. When a clip starts, a
 * background thread polls the player every 100 ms and posts progress rates to a Handler, which
 * widens the progress bar of the playing row's holder. Deleting a row removes its file and entry
 * and shifts the tracked playing position, and onDestroy must run last to release the player.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.TakeVoiceActivity;
import com.zalneno.community.common.Utils;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoicesAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, and cast to Activity for the dialog and to TakeVoiceActivity when the
	 * list empties.
	 */
	private Context moContext;
	/**
	 * Asked before each start; a false answer leaves the tap with no effect beyond the dialog.
	 */
	private CanVoiceDialogPlayVoice moCanPlay;
	
	/**
	 * Values are strings, so "is_playing" holds "true" or "false" and "duration" holds the number
	 * shown in the row.
	 */
	private List<Map<String, String>> mlVoices = new ArrayList<Map<String,String>>();
	
	// player
	private MediaPlayer moPlayer;
	// id of the pos being played;
	private int miPlayingPos;
	// holder of the item being played;
	private Holder moPlayingHolder;
	// progress sniffer
	private Thread moProgressSniffer;
	/**
	 * Loop flag for the sniffer: cleared before each new sniffer starts, and set by the sniffer
	 * itself once the player stops.
	 */
	private boolean mbIsProgressSnifferKilled;
	/**
	 * Receives the sniffer's messages so that row views are resized on the thread that built the
	 * adapter.
	 */
	private Handler moHandler;
	
	/**
	 * When false, getView hides every row's delete button.
	 */
	private boolean mbCanDel;
	/**
	 * Receives message -1004 after each deletion when set.
	 */
	private Handler moOuterHandler;
	
	private static final int MSG_TYPE_SET_PROGRESS 	= -1;
	private static final int MSG_TYPE_PLAY_FINISHED = -2;
	
	/**
	 * The player starts idle, no position is marked as playing, and deletion is allowed.
	 */
	public VoicesAdapter(Context poContext, CanVoiceDialogPlayVoice poCanPlay) {
		this.moContext = poContext;
		this.moCanPlay = poCanPlay;
		moPlayer = new MediaPlayer();
		miPlayingPos = -1;
		mbIsProgressSnifferKilled = false;
		mbCanDel = true;
		moOuterHandler = null;
		setHandler();
	}
	
	/**
	 * Call before rows are drawn, since getView reads it on every bind.
	 */
	public void setCanDell(boolean pbCanDell){
		mbCanDel = pbCanDell;
	}
	public void setOuterHandler(Handler poHandler){
		this.moOuterHandler = poHandler;
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list afterwards.
	 */
	public void appendVoices(List<Map<String, String>> plVoices){
		mlVoices.addAll(plVoices);
	}
	/**
	 * Returns the adapter's own backing list, not a copy.
	 */
	public List<Map<String, String>> getVoices(){
		return mlVoices;
	}
	
	private void setHandler(){
		moHandler = new Handler(){
			@Override
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				// obj is a Float rate between 0 and 1.
				case MSG_TYPE_SET_PROGRESS:
					Float loRateObj = (Float)poMsg.obj;
					setProgress(moPlayingHolder, loRateObj.floatValue());
					break;
				case MSG_TYPE_PLAY_FINISHED:
					setProgress(moPlayingHolder, 0);
					moPlayingHolder.moRlProgress.setVisibility(View.INVISIBLE);
					moPlayingHolder = null;
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Stops playback first; the player cannot be used after release.
	 */
	public void onDestroy(){
		if(moPlayer != null){
			stopPlaying();
			moPlayer.release();
		}
	}
	
	/**
	 * New entries start as not playing, and the list is refreshed straight away.
	 */
	public void addVoice(String psPath, int piDuration){
		Map<String , String> lmVoice = new HashMap<String, String>();
		lmVoice.put("path", psPath);
		lmVoice.put("duration", String.valueOf(piDuration));
		lmVoice.put("is_playing", String.valueOf(false));
		mlVoices.add(lmVoice);
		notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when idle; after a stop it pauses 200 ms before returning.
	 */
	public void stopPlaying(){
		if(moPlayer.isPlaying()){
			moPlayer.stop();
			try{
				Thread.sleep(200);
			}
			catch(InterruptedException loE){
				
			}
		}
	}
	
	@Override
	public int getCount() {
		return mlVoices.size();
	}

	@Override
	public Object getItem(int position) {
		return mlVoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View poConvertView, ViewGroup poParent) {
		if(poConvertView == null){
			poConvertView = LayoutInflater.from(moContext).inflate(R.layout.item_dialog_voices, null);
			Holder loHolder = new Holder();
			loHolder.moTvIndex = (TextView)poConvertView.findViewById(R.id.item_dialog_voices_tv_index);
			loHolder.moTvDuration = (TextView)poConvertView.findViewById(R.id.item_dialog_voices_tv_duration);
			loHolder.moRlProgress = (RelativeLayout)poConvertView.findViewById(R.id.item_dialog_voices_rl_progress);
			loHolder.moVProgress = poConvertView.findViewById(R.id.item_dialog_voices_v_progress);
			loHolder.moVProgressBg = poConvertView.findViewById(R.id.item_dialog_voices_v_progress_bg);
			loHolder.moBtnDel = (Button)poConvertView.findViewById(R.id.item_dialog_voices_btn_del);
			poConvertView.setTag(loHolder);
			// init progress;
			setProgress(loHolder, 0);
		}
		
		final Holder loHolder = (Holder)poConvertView.getTag();
		if(!mbCanDel){
			loHolder.moBtnDel.setVisibility(View.GONE);
		}
		final Map<String, String> lmVoice = mlVoices.get(position);
		// Shows positions from 1, so position 0 displays "1".
		loHolder.moTvIndex.setText(String.valueOf(position + 1));
		// Appends a double prime, so a duration of "5" shows as 5″.
		loHolder.moTvDuration.setText(lmVoice.get("duration") + "\u2033");
		
		// Recycled views can move between rows, so the playing row rebinds moPlayingHolder here,
		// e.g. 1500 ms of 3000 ms draws the bar half full.
		if(miPlayingPos == position){
			moPlayingHolder = loHolder;
			loHolder.moRlProgress.setVisibility(View.VISIBLE);
			float lfRate = ((float)moPlayer.getCurrentPosition()) / moPlayer.getDuration();
			setProgress(loHolder, lfRate);
		}
		else{
			loHolder.moRlProgress.setVisibility(View.INVISIBLE);
		}
		
		poConvertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps.
				if(Utils.isFastDoubleClick()){
					return;
				}
				
				alertMyDialog();
				
				// This entry's own flag decides whether the tap stops or starts playback.
				String lsIsPlaying = lmVoice.get("is_playing");
				if(Boolean.parseBoolean(lsIsPlaying)){
					// stop;
					moPlayer.stop();
					try{
						Thread.sleep(200);
					}
					catch(InterruptedException loE){
						
					}
					loHolder.moRlProgress.setVisibility(View.INVISIBLE);
				}
				else{
					if(!moCanPlay.canPlayVoice()){
						return;
					}
					// start;
					if(moPlayer.isPlaying()){
						moPlayer.stop();
						try{
							Thread.sleep(200);
						}
						catch(InterruptedException loE){
							
						}
					}
					// clear if anything;
					for(Map<String, String> lmItem : mlVoices){
						lmItem.put("is_playing", String.valueOf(false));
					}
					
					// Any failure while loading the path resets the player to idle so the next tap
					// can set a new source.
					try{
						moPlayer.setDataSource(lmVoice.get("path"));
						moPlayer.prepare();
						moPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer poMp) {
								moPlayer.start();
								mbIsProgressSnifferKilled = false;
								startSniffer();
								lmVoice.put("is_playing", String.valueOf(true));
								moPlayingHolder = loHolder;
								loHolder.moRlProgress.setVisibility(View.VISIBLE);
								miPlayingPos = position;
							}
						});
					}
					catch(Exception loE){
						moPlayer.reset();
						
					}
				}
			}
		});
		
		
		loHolder.moBtnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View poPiv) {
				
				// Playback is stopped before the file goes away.
				if(Boolean.parseBoolean(lmVoice.get("is_playing"))){
					// stop;
					moPlayer.stop();
					try{
						Thread.sleep(200);
					}
					catch(InterruptedException loE){
						
					}
				}
				
				File loFile = new File(lmVoice.get("path"));
				loFile.delete();
				
				// Locks the same list the sniffer locks while it clears the playing entry.
				synchronized(mlVoices){
					mlVoices.remove(position);
					// if below this pos;
					if(miPlayingPos != -1){
						if(miPlayingPos > position){
							miPlayingPos--;
						}
						else if(miPlayingPos == position){
							// Deleting the playing row clears the index, resets the player and
							// posts the finish message to hide its bar.
							miPlayingPos = -1;
							moPlayer.reset();
							moHandler.sendEmptyMessage(MSG_TYPE_PLAY_FINISHED);
						}
					}
				}
				notifyDataSetChanged();
				
				// An empty list hides the activity's finish button; any failure, such as another
				// activity type, is swallowed.
				if(getCount() == 0){
					try{
						((TakeVoiceActivity)moContext).hideFinishBtn();
					}
					catch(Exception loE){
						
					}
				}
				
				if(moOuterHandler != null){
					// notify that a voice was deleted
					moOuterHandler.sendEmptyMessage(-1004);
				}
			}
		});
		
		return poConvertView;
	}
	
	private void startSniffer(){
		moProgressSniffer = new Thread(){
			@Override
			public void run() {
				// Runs until the player stops or the flag is set.
				while(!mbIsProgressSnifferKilled){
					Message loMsg = new Message();
					
					if(moPlayer.isPlaying()){
						int liDuration = moPlayer.getDuration();
						int liPosition = moPlayer.getCurrentPosition();
						float lfRate = (float)liPosition / liDuration;
						// check whether close to end;
						if(liDuration - liPosition < 100){
							lfRate = (float) 1;
						}
						loMsg.obj = new Float(lfRate);
						loMsg.what = MSG_TYPE_SET_PROGRESS;
						moHandler.sendMessage(loMsg);
						
						try{
							Thread.sleep(100);
						}
						catch(InterruptedException loE){
							
						}
					}
					else{
						// Once the player stops, the loop ends after posting finish, clearing the
						// entry flag and resetting the player.
						mbIsProgressSnifferKilled = true;
						
						synchronized(mlVoices){
							if(miPlayingPos != -1){
								loMsg.what = MSG_TYPE_PLAY_FINISHED;
								moHandler.sendMessage(loMsg);
								mlVoices.get(miPlayingPos).put("is_playing", String.valueOf(false));
								miPlayingPos = -1;
								
								moPlayer.reset();
							}
						}
						break;
					}
					
				}
			}
		};
		moProgressSniffer.start();
	}
	
	private void setProgress(Holder poHolder, float pfRate){
		int liTotalLen = poHolder.moVProgressBg.getWidth();
		// Bar width scales the background width, e.g. 200 px at rate 0.25 gives 50 px.
		int liLen = (int)(liTotalLen * pfRate);
		ViewGroup.LayoutParams loLayoutParams = poHolder.moVProgress.getLayoutParams();
		loLayoutParams.width = liLen;
		poHolder.moVProgress.setLayoutParams(loLayoutParams);
	}
	
	/**
	 * Caches a row's views through the view tag so rebinding skips findViewById.
	 */
	private class Holder{
		private TextView moTvIndex;
		private TextView moTvDuration;
		private RelativeLayout moRlProgress;
		private View moVProgress;
		private View moVProgressBg;
		private Button moBtnDel;
	}
	/**
	 * Shows a non-cancelable dialog with a rotating image; the context must be an Activity.
	 */
	private void alertMyDialog() {
		if(moContext != null) {
			Activity loActivity = (Activity) moContext;
			
			final AlertDialog loDialog = new AlertDialog.Builder(loActivity).create();
			View loView = loActivity.getLayoutInflater().inflate(R.layout.dialog_play_voice, null);
			loDialog.setView(loView);
			loDialog.show();
			// The content view is replaced after show, and the image is then looked up in that
			// layout.
			loDialog.getWindow().setContentView(R.layout.dialog_play_voice);
			loDialog.setCancelable(false);
			
			ImageView iv = (ImageView) loDialog.findViewById(R.id.dialog_iv_voice);
			Animation totate = AnimationUtils.loadAnimation(loActivity, R.anim.rotate_dialog);
			totate.setInterpolator(new LinearInterpolator()); 
			iv.startAnimation(totate);
			
			// Dismisses the dialog after 2000 ms from a background thread.
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(loDialog != null) {
						loDialog.dismiss();
					}
				}
			}.start();
		}
		
	}
}
