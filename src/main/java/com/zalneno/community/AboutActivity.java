/*
 * About screen that checks for a newer app version and opens help pages. onCreate looks up the
 * views, builds the Handler, attaches listeners and only then asks Business for the latest
 * version, passing that Handler for the reply. A success reply that needs an update hides the
 * "new" text, shows the update button and stores the URL, name and notes in fields that the update
 * dialog reads later. The agreement and guide rows each open NoteActivity with a title and a page
 * URL.
 */
package com.zalneno.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {
	private RelativeLayout moRelativeLayoutNote, mRlZhinan;
	private TextView moTextViewNew;
	private Button moButtonUpdate;
	private Handler moHandler;
	private AlertDialog dialog;
	/**
	 * Stay null until a success reply reports that an update is needed. The update button only
	 * becomes visible at that same point.
	 */
	private String loadUrl, versionName, versionContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initWidgets();
		initMumbers();
		setListener();
		// Must run after initMumbers, because it hands moHandler to Business and that field is
		// null before then.
		checkVersion();
	}

	// 检测最新版本
	private void checkVersion() {
		Business.getLastVersionNo(this, moHandler);
	}

	// 获取对象
	private void initWidgets() {
		moRelativeLayoutNote = (RelativeLayout) findViewById(R.id.about_RL_agreement);
		mRlZhinan = (RelativeLayout) findViewById(R.id.about_rl_zhinan);
		moTextViewNew = (TextView) findViewById(R.id.about_tv_new);
		moButtonUpdate = (Button) findViewById(R.id.about_btn_update);
	}

	// 初始化成员变量
	@SuppressWarnings("unchecked")
	private void initMumbers() {
		moHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_LAST_VERSION_NO_SUCCESS:// 版本检测成功
					Map<String, String> lmResult = (Map<String, String>) msg.obj;
					// 获取服务器版本号
					int version = Integer.parseInt(lmResult.get("versionCode"));
					// When no update is needed, the widgets keep their layout visibility and the
					// three stored fields stay unset.
					if (Utils.needUpdate(AboutActivity.this, version)) {
						moTextViewNew.setVisibility(View.GONE);
						moButtonUpdate.setVisibility(View.VISIBLE);
						// 记录下载链接
						loadUrl = lmResult.get("updateUrl");
						versionName = lmResult.get("versionName");
						versionContent = lmResult.get("versionContent");
					}
					break;
				case MsgTypes.GET_LAST_VERSION_NO_FAILED:// 版本检测失败
					Toast.makeText(AboutActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	// 设置监听器
	private void setListener() {
		// 服务协议
		moRelativeLayoutNote.setOnClickListener(new RelativeLayoutListener());
		// 软件版本控制
		moButtonUpdate.setOnClickListener(new UpdateListener());
		// The guide row sends the same two keys as the agreement row, title and htmlUrl, so
		// NoteActivity can show either page.
		mRlZhinan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> sendMap = new HashMap<String, String>();
				sendMap.put("title", "使用指南");
				sendMap.put("htmlUrl", Consts.USE_GUIDE_URL);
				Utils.gotoActivity(AboutActivity.this, NoteActivity.class,
						false, sendMap);
			}
		});
	}

	/**
	 * 通用协议控制类
	 */
	private class RelativeLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "用户协议");
			map.put("htmlUrl",
					"http://portal.example/publish/site/home/30625/index.html");
			Utils.gotoActivity(AboutActivity.this, NoteActivity.class, false,
					map);
		}
	}

	/**
	 * 更新控制类
	 */
	private class UpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// setContentView on the window comes after show(), so AlertDialog's own layout,
			// installed when it is first shown, does not replace dialog_about. A new dialog is
			// built on each click and replaces the stored one.
			dialog = new AlertDialog.Builder(AboutActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_about);

			TextView tvtitle = (TextView) dialog
					.findViewById(R.id.dialog_about_tv_title);
			TextView tvMessage = (TextView) dialog
					.findViewById(R.id.dialog_tv_message);
			tvtitle.setText(versionName);
			tvMessage.setText(versionContent);
			Button btncancel = (Button) dialog
					.findViewById(R.id.dialog_btn_cancel);
			btncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// 确定
			Button btnok = (Button) dialog.findViewById(R.id.dialog_btn_ok);
			btnok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_VIEW hands loadUrl to whatever app handles that URL. setFlags
					// replaces any flags set earlier rather than adding to them.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setData(Uri.parse(loadUrl));
					startActivity(intent);
					dialog.dismiss();
				}
			});
		}
	}
}
