/*
 * Drives the share screen under Robolectric against the requests and replies of AccountTest. The
 * me tab's invite entry opens the screen and sends shareRedBagInfo with inviteFlag 1, and each
 * share target is then tapped in turn. The SMS invite form posts sendSmsShare. open() builds the
 * screen with isSwitch "1" and waits for the image code before showing the SMS form, so tests
 * queue their replies before calling it. latestDialogText gives an empty string when no info
 * dialog exists, which lets a test assert that no success dialog appeared.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.community.shareredbag.ShareRedBagActivity;
import com.zalneno.community.wxapi.WXEntryActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screen, opened from the "me" tab; WeChat, SMS app, clipboard and the server's SMS invite.
 */
public class ShareTest extends AccountTest {

	/**
	 * The clipboard text must equal this exactly, and the SMS body must end with it.
	 */
	static final String LINK = "http://share-host.example:9081/sqjr/community.html";

	/** The share screen as the "me" tab opens it, once its image code is shown. */
	static ShareActivity open() throws Exception {
		// setup() runs the activity through to resume, so the layout exists and its first requests
		// are under way before the wait starts.
		final ShareActivity share = Robolectric
				.buildActivity(ShareActivity.class, new Intent(context(), ShareActivity.class).putExtra("isSwitch", "1"))
				.setup().get();
		// The image code arrives asynchronously, so the SMS text is clicked only after the code
		// view is visible, and callers get a form ready for phone and code input.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return share.findViewById(R.id.ll_img_code_iv_img).getVisibility() == View.VISIBLE;
			}
		});
		share.findViewById(R.id.smsShareText).performClick();
		return share;
	}

	static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog and a missing info view both collapse to an empty string, so comparing
		// with "" means no info dialog has shown text.
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_info_text);
		return text == null ? "" : text.getText().toString();
	}

	@Test
	public void theMeTabOffersTheTargetsAndNoShareCompletes() throws Exception {
		login("U1", "C1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		main.findViewById(R.id.individual_layout_invite).performClick();
		ShareActivity share = next(main);
		assertTrue(body(awaitRequest("shareRedBagInfo")).contains("\"inviteFlag\":\"1\""));
		assertEquals(View.VISIBLE, share.findViewById(R.id.operateLinear).getVisibility());
		// The gathered labels also serve as the assert message, so a failure shows which targets
		// were present.
		String targets = texts(share.findViewById(R.id.shareOthersLinear));
		assertTrue(targets, targets.contains("微信好友") && targets.contains("朋友圈") && targets.contains("短信")
				&& targets.contains("复制链接"));

		// Both chat targets answer with the same toast here instead of sharing.
		share.findViewById(R.id.share_ll_wchat).performClick();
		assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_ll_firend).performClick();
		assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
		// WeChat's answer would come to WXEntryActivity: the stand-in hands none, so no success is shown
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
		assertEquals("", latestDialogText());

		share.findViewById(R.id.share_ll_copy).performClick();
		// The copy target puts the exact LINK on the system clipboard before its toast.
		assertEquals(LINK, ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_ll_msg).performClick();
		// getNextStartedActivity also consumes the intent; the SENDTO intent's sms_body is a label
		// followed by LINK.
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("下载地址:" + LINK, sms.getStringExtra("sms_body"));
	}

	@Test
	public void anSmsInviteGoesThroughTheServerAndOffersTheRedBag() throws Exception {
		login("U1", "C1");
		// The reply names one activity, A1, with a relative image path, which the app later
		// requests under /resources.
		reply("shareRedBagInfo", ok("\"activityRelpy\":{\"activityList\":[{\"actNo\":\"A1\",\"actName\":\"邀请有礼\","
				+ "\"activityImgUrl\":\"/img/a1.png\"}]}"));
		reply("sendSmsShare", ok(""));
		final ShareActivity share = open();
		// the red bag's image is fetched once its activity is known
		awaitRequest("/resources/img/a1.png");
		assertEquals(View.VISIBLE, share.findViewById(R.id.shareSmsLinear).getVisibility());
		// The typed code AB12 is sent as ccode "A-B-1-2", with a hyphen between characters,
		// together with the TMPUUID the image code came with.
		type(share, R.id.phoneEdit, "13800000002");
		type(share, R.id.ll_img_code_et_code, "AB12");
		share.findViewById(R.id.ensureBtn).performClick();
		String sent = body(awaitRequest("sendSmsShare"));
		assertTrue(sent, sent.contains("\"phone\":\"13800000002\"") && sent.contains("\"tmpuuid\":\"" + TMPUUID + "\"")
				&& sent.contains("\"ccode\":\"A-B-1-2\""));
		// The success dialog follows the handling of the server's reply, so its text is polled
		// for.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "分享成功".equals(latestDialogText());
			}
		});
		// The success dialog's cancel button carries the red bag label. Tapping it and idling the
		// main looper starts ShareRedBagActivity with actNo A1 and finishes the share screen.
		TextView redBag = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_cancel);
		assertEquals("分享红包", redBag.getText().toString());
		redBag.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(share).getNextStartedActivity();
		assertEquals(ShareRedBagActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("A1", opened.getStringExtra("actNo"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void anSmsInviteIsRefusedWithoutPhoneOrCodeAndByTheServer() throws Exception {
		login("U1", "C1");
		ShareActivity share = open();
		// Checks run in order: empty phone, then a seven-digit phone, then an image code shorter
		// than four characters, each refused with its own toast.
		share.findViewById(R.id.ensureBtn).performClick();
		assertEquals("被邀请人手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(share, R.id.phoneEdit, "1380000");
		share.findViewById(R.id.ensureBtn).performClick();
		assertEquals("输入手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(share, R.id.phoneEdit, "13800000002");
		type(share, R.id.ll_img_code_et_code, "AB1");
		share.findViewById(R.id.ensureBtn).performClick();
		assertEquals("请按照图片输入字母或数字", ShadowToast.getTextOfLatestToast());
		// The refusal is queued only now, so the server's message arrives as a toast and no
		// success dialog follows.
		reply("sendSmsShare", refused("该号码已是社区用户"));
		type(share, R.id.ll_img_code_et_code, "AB12");
		share.findViewById(R.id.ensureBtn).performClick();
		awaitRequest("sendSmsShare");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "该号码已是社区用户".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("", latestDialogText());
	}
}
