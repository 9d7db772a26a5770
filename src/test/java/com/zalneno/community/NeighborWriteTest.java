/*
 * Drives the screens for writing posts: help and share posts with a picture or a recorded voice,
 * the checks done before publishing, and activity posts with their time checks. addMenu logs in,
 * builds the main screen and opens its add menu, and each test then picks an entry and works on
 * the screen it starts. Robolectric only records activities started for a result, so pickFromAlbum
 * and the voice test build each started activity from its intent, drive it, and pass its result
 * code and intent back to the caller with receiveResult. Album is registered as the media provider
 * and answers every image query with one folder holding one picture.
 */
package com.zalneno.community;

import static com.zalneno.community.NeighborTest.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.community.actpost.AddActPostActivity;
import com.zalneno.community.common.Utils;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;
import com.zalneno.community.photoalbum.biz.activity.SelectPhotoActivity;
import com.zalneno.community.widget.YmdPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Writing posts, from the main screen's add menu.
 */
public class NeighborWriteTest extends ServerTest {

	/** The phone's picture store: one folder "相机" holding the picture at path. */
	public static class Album extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; pickFromAlbum sets the path
		 * before registering it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Thumbnail queries get an empty cursor with the thumbnail columns, so no thumbnails
			// are listed.
			if (uri.toString().contains("thumbnails")) {
				return new MatrixCursor(new String[] { "_id", "_data", "image_id", "kind", "width", "height" });
			}
			// Every other query gets the same single row, whatever its uri, selection or sort: id
			// 1, the picture at path, in bucket 9 named 相机, 40 by 30 pixels, which matches the
			// bitmap written in pickFromAlbum.
			MatrixCursor images = new MatrixCursor(new String[] { "_id", "_data", "_size", "_display_name", "mime_type",
					"date_added", "date_modified", "orientation", "bucket_id", "bucket_display_name", "width", "height" });
			images.addRow(new Object[] { "1", path, "100", "cat.jpg", "image/jpeg", "1", "1", "0", "9", "相机", "40", "30" });
			return images;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert gives null, and delete and update change no rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The add menu of the main screen, opened by a member of community C1. */
	static MainFragmentActivity addMenu() throws Exception {
		login("U1", "C1");
		// The permissions value and the checkHouseAuth answer are in place before the main screen
		// is built.
		Utils.setCfg(context(), "user_info", "permissions", "0");
		reply("checkHouseAuth", ok(""));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_iv_add).performClick();
		return main;
	}

	static void waitForGrid(final GridView grid) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A grid has children only once its adapter has data and it has been laid out, so
				// this waits for both.
				return grid.getChildCount() > 0;
			}
		});
	}

	/** The last start of the class for a result (earlier starts are passed over). */
	static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> cls) {
		// Takes started-for-result intents off the queue until one targets cls. If none does,
		// started becomes null and the loop condition throws a NullPointerException.
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(from).getNextStartedActivityForResult();
		} while (!cls.getName().equals(started.intent.getComponent().getClassName()));
		return started;
	}

	/** Picks the album's picture on the screen's add tile, as ImageFolderActivity returns it. */
	static void pickFromAlbum(Activity screen, GridView tiles) throws Exception {
		// Writes a real 40 by 30 JPEG to the cache directory, so the path that Album reports
		// points to a file that can be decoded.
		File picture = new File(context().getCacheDir(), "cat.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Album.path = picture.getPath();
		// Registered under the authority media, the one the platform's MediaStore uris use, so the
		// album screens' queries reach Album.
		Robolectric.setupContentProvider(Album.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		waitForGrid(tiles);
		// The first tile is the add tile, and clicking it opens a dialog that chooses between
		// picture and voice.
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		clickInDialog(R.id.dialog_add_voice_pic_iv_pic);
		ShadowActivity.IntentForResult toAlbum = startedForResult(screen, ImageFolderActivity.class);
		ActivityController<ImageFolderActivity> folders = Robolectric.buildActivity(ImageFolderActivity.class,
				toAlbum.intent).setup();
		GridView folderGrid = (GridView) folders.get().findViewById(R.id.imageFolder_gv_showfolder);
		waitForGrid(folderGrid);
		// The only folder is 相机, the bucket named in Album's row.
		folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult toPhotos = startedForResult(folders.get(), SelectPhotoActivity.class);
		SelectPhotoActivity photos = Robolectric.buildActivity(SelectPhotoActivity.class, toPhotos.intent).setup().get();
		GridView photoGrid = (GridView) photos.findViewById(R.id.selectPhoto_gv_showImages);
		waitForGrid(photoGrid);
		photoGrid.getChildAt(0).performClick();
		// Selects the one picture and confirms, which sets the photo screen's result.
		photos.findViewById(R.id.selectPhoto_btn_certain).performClick();
		// Hands the photo screen's result to the folder screen. The folder screen is checked as
		// finishing only after a pause and resume, which mirrors it coming back to the front.
		shadowOf(folders.get()).receiveResult(toPhotos.intent, shadowOf(photos).getResultCode(),
				shadowOf(photos).getResultIntent());
		folders.pause().resume();
		assertTrue(folders.get().isFinishing());
		shadowOf(screen).receiveResult(toAlbum.intent, shadowOf(folders.get()).getResultCode(),
				shadowOf(folders.get()).getResultIntent());
	}

	@Test
	public void writesAPostWithAPictureFromTheAlbum() throws Exception {
		MainFragmentActivity main = addMenu();
		main.findViewById(R.id.main_fragment_iv_add_help).performClick();
		AddPostDetailActivity add = next(main);
		GridView tiles = (GridView) add.findViewById(R.id.add_post_detail_grid);
		pickFromAlbum(add, tiles);
		waitForGrid(tiles);
		// With a picture added, the first tile now opens the preview screen instead of the add
		// dialog.
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		ActivityController<ImageScanerActivity> preview = Robolectric.buildActivity(ImageScanerActivity.class,
				shadowOf(add).getNextStartedActivity()).setup();
		// turning the device builds the preview anew on the same pictures
		preview.recreate();
		// The title reads position over count, here the first of one picture, and it stays so
		// after recreation.
		assertEquals("1/1", ((TextView) preview.get().findViewById(R.id.imageScaner_tv_title)).getText().toString());

		// The upload answer's path is what the post then lists under images, so the upload is
		// answered before publishing.
		reply("uploadImageFiles", ok("\"dataList\":[{\"path\":\"img/cat.jpg\"}]"));
		reply("addHelpOrShare", ok(""));
		type(add, R.id.add_post_detail_editText_title, "谁家的猫");
		type(add, R.id.add_post_detail_editText_content, "楼下有只橘猫");
		click(add, R.id.add_post_detail_btn_publish);
		assertTrue(body(awaitRequest("uploadImageFiles")).contains("cat.jpg"));
		String sent = body(awaitRequest("addHelpOrShare"));
		assertTrue(sent, sent.contains("\"title\":\"谁家的猫\"") && sent.contains("\"content\":\"楼下有只橘猫\"")
				&& sent.contains("\"images\":[\"img\\/cat.jpg\"]") && sent.contains("\"type\":\"0\""));
		closes(add);
	}

	@Test
	public void writesAPostWithARecordedVoice() throws Exception {
		MainFragmentActivity main = addMenu();
		main.findViewById(R.id.main_fragment_iv_add_share).performClick();
		AddPostDetailActivity add = next(main);
		GridView tiles = (GridView) add.findViewById(R.id.add_post_detail_grid);
		waitForGrid(tiles);
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		clickInDialog(R.id.dialog_add_voice_pic_iv_voice);
		ShadowActivity.IntentForResult toVoice = startedForResult(add, TakeVoiceActivity.class);
		TakeVoiceActivity voice = Robolectric.buildActivity(TakeVoiceActivity.class, toVoice.intent).setup().get();
		// The same button starts and stops the recording.
		click(voice, R.id.take_voice_iv_start_stop_record);
		// the recorder's counter shows a second recorded
		waitForText(voice.findViewById(R.id.take_voice_tv_record_progress), "1″");
		click(voice, R.id.take_voice_iv_start_stop_record);
		click(voice, R.id.take_voice_btn_record_ok);
		shadowOf(add).receiveResult(toVoice.intent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());

		reply("uploadVoiceFiles", ok("\"dataList\":[{\"path\":\"voice/a.amr\"}]"));
		reply("addHelpOrShare", ok(""));
		type(add, R.id.add_post_detail_editText_title, "旧书");
		type(add, R.id.add_post_detail_editText_content, "免费送");
		click(add, R.id.add_post_detail_btn_publish);
		assertTrue(body(awaitRequest("uploadVoiceFiles")).contains(".amr"));
		String sent = body(awaitRequest("addHelpOrShare"));
		// The duration must begin with a nonzero digit, so at least one second was recorded.
		assertTrue(sent, sent.contains("\"path\":\"voice\\/a.amr\"") && sent.matches(".*\"duration\":\"[1-9].*"));
	}

	@Test
	public void aPostNeedsATitleAndContentAndAFailureLetsItBeSentAgain() throws Exception {
		MainFragmentActivity main = addMenu();
		main.findViewById(R.id.main_fragment_iv_add_share).performClick();
		AddPostDetailActivity add = next(main);
		// With nothing typed, the title is checked first and the content second.
		click(add, R.id.add_post_detail_btn_publish);
		waitForToast("请填写标题");
		type(add, R.id.add_post_detail_editText_title, "旧书");
		click(add, R.id.add_post_detail_btn_publish);
		waitForToast("请填写内容");
		type(add, R.id.add_post_detail_editText_content, "免费送");
		reply("addHelpOrShare", refused("发帖太频繁"));
		click(add, R.id.add_post_detail_btn_publish);
		// Share posts go out with type 7, unlike help posts.
		assertTrue(body(awaitRequest("addHelpOrShare")).contains("\"type\":\"7\""));
		waitForToast("发帖太频繁");
		// After a refusal, the publish button is enabled again and the screen stays open, so the
		// post can be sent again.
		assertTrue(add.findViewById(R.id.add_post_detail_btn_publish).isEnabled() && !add.isFinishing());
	}

	/** Picks a day on the time dialog that the text view opens. */
	static void pickTime(Activity screen, int id, String day) throws Exception {
		click(screen, id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((YmdPicker) dialog.findViewById(R.id.dialog_time_ymdpicker)).setCurrentTime(day);
		clickInDialog(R.id.dialog_btn_ok);
		// Idled once more, so work posted during the first round of idling also runs before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void publishesAnActivityPostAfterItsChecks() throws Exception {
		MainFragmentActivity main = addMenu();
		main.findViewById(R.id.main_fragment_iv_add_act).performClick();
		AddActPostActivity act = next(main);
		click(act, R.id.add_act_post_btn_ok);
		// The activity type is the first field checked.
		waitForToast("请填写活动类别");
		type(act, R.id.add_act_post_et_type, "羽毛球");
		type(act, R.id.address_view_et_address, "小区会所");
		type(act, R.id.add_act_post_et_content, "周六下午一起打球");
		// A start day in the past is caught before the order of start and end is checked.
		pickTime(act, R.id.add_act_post_tv_start_time, "2020-05-01");
		pickTime(act, R.id.add_act_post_tv_end_time, "2020-05-02");
		click(act, R.id.add_act_post_btn_ok);
		waitForToast("活动开始时间不能早于当前时间");
		// Both days are now in the future, but the end falls before the start.
		pickTime(act, R.id.add_act_post_tv_start_time, "2099-05-02");
		pickTime(act, R.id.add_act_post_tv_end_time, "2099-05-01");
		click(act, R.id.add_act_post_btn_ok);
		waitForToast("活动结束时间不能早于开始时间");
		pickTime(act, R.id.add_act_post_tv_end_time, "2099-05-03");
		reply("addActPost", ok(""));
		click(act, R.id.add_act_post_btn_ok);
		String sent = body(awaitRequest("addActPost"));
		// No limit was typed, and the request carries limitSignup -1.
		assertTrue(sent, sent.contains("\"actType\":\"羽毛球\"") && sent.contains("\"address\":\"小区会所\"")
				&& sent.contains("\"startTime\":\"2099-05-02 ") && sent.contains("\"limitSignup\":\"-1\""));
		// a published activity's address is offered next time
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polled because the address may be saved only after the request; it is stored
				// under act_address_1 in user_info.
				return "小区会所".equals(Utils.getCfg(context(), "user_info", "act_address_1"));
			}
		});
	}
}
