/*
 * Tests the neighbour tab and the post detail screen, and holds the helpers that the other
 * neighbour test classes import statically. neighbourTab sets the answer for the tab's post list,
 * builds the main screen and switches to the tab. openPost then sets the detail and replies
 * answers, clicks the row that shows the author's nickname, and waits until the detail shows the
 * post's content. POST and REPLIES are the shared fixtures, post B1 by U2 in C1 with one reply R1
 * by U3, and tests derive variants of them with String.replace. The row helpers search only the
 * list's attached child views, so callers scroll with waitForEnd before looking for rows near the
 * end.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.MyEditText;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Neighbour posts, from the main screen's neighbour tab.
 */
public class NeighborTest extends ServerTest {

	/**
	 * Post B1 of type 0 by U2, with 12 views, 1 reply and 2 likes. Tests change single fields with
	 * replace, so each "key":"value" pair must stay exactly as written here or those replacements
	 * silently match nothing.
	 */
	static final String POST = "{\"no\":\"B1\",\"type\":\"0\",\"title\":\"谁家的猫\",\"content\":\"楼下有只橘猫\","
			+ "\"time\":\"2026-12-16 09:00:00\",\"nickName\":\"王阿姨\",\"userNo\":\"U2\",\"commNo\":\"C1\","
			+ "\"viewCount\":\"12\",\"replyCount\":\"1\",\"greatNum\":\"2\",\"status\":\"1\"}";
	/**
	 * Unlike POST, this is a complete answer rather than a bare post object, and it is passed to
	 * reply as it stands.
	 */
	static final String REPLIES = ok("\"dataList\":[{\"no\":\"R1\",\"replyNo\":\"0\",\"userNo\":\"U3\",\"nickName\":\"李叔\","
			+ "\"replyContent\":\"是三楼的\",\"replyTime\":\"2026-12-16 10:00:00\"}]");

	/** Runs the main looper until the end of the list, scrolled to, shows the text. */
	static void waitForEnd(final ListView list, final String text) throws Exception {
		// The check is re-run on each poll, so rows that arrive between polls are scrolled to as
		// well.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Selecting the last position scrolls the list so its final rows get views;
				// without this, texts and row see only the rows already laid out.
				list.setSelection(list.getCount() - 1);
				return texts(list).contains(text);
			}
		});
	}

	/** Waits for a request of the call whose body holds the text, and returns the body. */
	static String awaitSent(final String call, final String text) throws Exception {
		// A one-element array lets the anonymous Callable hand the matching body out, since the
		// locals it captures must be effectively final.
		final String[] found = new String[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Every recorded request is scanned on each poll, so a request sent before this
				// call still counts. The leading slash means only the whole last path segment can
				// match the call name.
				for (RecordedRequest r : requests) {
					String sent = body(r);
					if (r.getPath().endsWith("/" + call) && sent.contains(text)) {
						found[0] = sent;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Clicks a button of the dialog shown last. */
	static void clickInDialog(int id) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(id));
		// Idles the main looper so that any work the click posted runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown row of the list that holds the text. */
	static View row(ListView list, String text) {
		// Only attached children are searched, so a row scrolled out of view is not found; the
		// error lists all text shown to help tell why.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + texts(list));
	}

	static void clickRow(ListView list, String text) {
		View row = row(list, text);
		// performItemClick takes the adapter position, not the child index, because the two differ
		// once the list is scrolled or has header rows.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The neighbour tab of the main screen showing the server's posts. */
	static MainFragmentActivity neighbourTab(String posts) throws Exception {
		// Set before the activity is built, because building it may already ask for the list.
		reply("getNeighborPosts", posts);
		// setup runs the activity through create, start and resume before the tab is clicked.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_neighbor).performClick();
		return main;
	}

	/** A post opened from the neighbour tab, shown as the server gives it. */
	static PostDetailActivity openPost(MainFragmentActivity main, String post) throws Exception {
		reply("getPostDetail", ok("\"post\":" + post));
		reply("getPostReplies", REPLIES);
		ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		// Waits for the author's nickname, which POST and every post derived from it carry, and
		// opens that row.
		waitForText(posts, "王阿姨");
		clickRow(posts, "王阿姨");
		PostDetailActivity detail = next(main);
		waitForText(decor(detail), "楼下有只橘猫");
		return detail;
	}

	static PostDetailActivity openPost(String post) throws Exception {
		// Builds a fresh main screen whose list holds just this post, then opens it.
		return openPost(neighbourTab(ok("\"dataList\":[" + post + "]")), post);
	}

	@Test
	public void listsPostsAndOpensOneWithItsReplies() throws Exception {
		login("U1", "C1");
		PostDetailActivity detail = openPost(POST);
		waitForText(decor(detail), "是三楼的");
		assertTrue(body(awaitRequest("getPostDetail")).contains("\"bbsNo\":\"B1\""));
		String shown = texts(decor(detail));
		assertTrue(shown, shown.contains("王阿姨") && shown.contains("李叔"));
		// Opening the detail sends both a detail request and a view request, each naming post B1.
		assertTrue(body(awaitRequest("viewPost")).contains("\"bbsNo\":\"B1\""));
	}

	@Test
	public void repliesToThePostAndToAReply() throws Exception {
		login("U1", "C1");
		PostDetailActivity detail = openPost(POST);
		click(detail, R.id.post_detail_ll_pinglun);
		// Confirming an empty box is checked right away with no wait, so the warning toast is
		// shown during the click itself.
		click(detail, R.id.dialog_reply_btn_ok);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		reply("replyToPost", ok(""));
		// After the reply is posted, the list adds R9 by U1, appended by replacing the closing }]
		// of REPLIES. R9 is the reply deleted at the end of this test.
		reply("getPostReplies", REPLIES.replace("}]", "},{\"no\":\"R9\",\"replyNo\":\"0\",\"userNo\":\"U1\","
				+ "\"nickName\":\"我\",\"replyContent\":\"我家的\",\"replyTime\":\"2026-12-16 11:00:00\"}]"));
		type(detail, R.id.dialog_reply_et_text, "我家的");
		click(detail, R.id.dialog_reply_btn_ok);
		String sent = body(awaitRequest("replyToPost"));
		assertTrue(sent, sent.contains("\"bbsNo\":\"B1\"") && sent.contains("\"content\":\"我家的\"")
				&& sent.contains("\"bbsUserNo\":\"U2\""));
		waitForToast("回复原帖成功！");

		ListView replies = (ListView) detail.findViewById(R.id.postDetail_lv_comment);
		waitForText(replies, "是三楼的");
		click(row(replies, "是三楼的").findViewById(R.id.item_comment_iv_reply));
		// Refused, so the screen must report that the reply failed.
		reply("replyToReply", refused("评论已删除"));
		type(detail, R.id.dialog_reply_et_text, "谢谢");
		click(detail, R.id.dialog_reply_btn_ok);
		sent = body(awaitRequest("replyToReply"));
		assertTrue(sent, sent.contains("\"replyNo\":\"R1\"") && sent.contains("\"replationNo\":\"U3\""));
		waitForToast("评论失败！");

		// R9 is the second reply, so the list is scrolled to its end first.
		waitForEnd(replies, "我家的");
		reply("deleteReply", ok(""));
		// The delete control appears on the row of the user's own reply and asks for confirmation
		// in a dialog.
		click(row(replies, "我家的").findViewById(R.id.item_comment_tv_del));
		clickInDialog(R.id.dialog_info_btn_ok);
		assertTrue(body(awaitRequest("deleteReply")).contains("\"replyNo\":\"R9\""));
		waitForToast("删除成功");
	}

	@Test
	public void backHidesAnEmptyReplyBoxAndLeavesThePostOpen() throws Exception {
		login("U1", "C1");
		PostDetailActivity detail = openPost(POST);
		click(detail, R.id.post_detail_ll_pinglun);
		MyEditText box = (MyEditText) detail.findViewById(R.id.dialog_reply_et_text);
		box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(detail.findViewById(R.id.dialog_reply_ll_bottom).isShown());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void likesAPostAndTheListFollows() throws Exception {
		login("U1", "C1");
		MainFragmentActivity main = neighbourTab(ok("\"dataList\":[" + POST + "]"));
		PostDetailActivity detail = openPost(main, POST);
		// The tab's list answer changes to 3 likes before the like is sent, so whatever refresh
		// the main screen makes afterwards shows 3.
		reply("getNeighborPosts", ok("\"dataList\":[" + POST.replace("\"greatNum\":\"2\"", "\"greatNum\":\"3\"") + "]"));
		reply("greatBbs", ok("\"greatNum\":\"3\""));
		click(detail, R.id.post_detail_ll_great);
		assertTrue(body(awaitRequest("greatBbs")).contains("\"bbsNo\":\"B1\""));
		final ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3".equals(((TextView) row(posts, "楼下有只橘猫").findViewById(R.id.neighbor_item_tv_like)).getText()
						.toString());
			}
		});
		// Once the post is liked, the detail hides its like control.
		assertEquals(View.GONE, detail.findViewById(R.id.post_detail_ll_great).getVisibility());
	}

	@Test
	public void likesAndCommentsOnAPostOfTheList() throws Exception {
		login("U1", "C1");
		// Stores the permissions value and sets the checkHouseAuth answer, the same setup
		// NeighborWriteTest.addMenu makes before it uses the main screen's actions.
		Utils.setCfg(context(), "user_info", "permissions", "0");
		reply("checkHouseAuth", ok(""));
		MainFragmentActivity main = neighbourTab(ok("\"dataList\":[" + POST + "]"));
		final ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		waitForText(posts, "楼下有只橘猫");
		// the server's list from now on, should the tab's own refresh come late
		reply("getNeighborPosts", ok("\"dataList\":[" + POST.replace("\"greatNum\":\"2\"", "\"greatNum\":\"3\"") + "]"));
		reply("greatBbs", ok("\"greatNum\":\"3\""));
		// Liking from the list row sends the same greatBbs call as liking from the detail.
		click(row(posts, "楼下有只橘猫").findViewById(R.id.neighbor_item_iv_like));
		assertTrue(body(awaitRequest("greatBbs")).contains("\"bbsNo\":\"B1\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3".equals(((TextView) row(posts, "楼下有只橘猫").findViewById(R.id.neighbor_item_tv_like)).getText()
						.toString());
			}
		});
		click(row(posts, "楼下有只橘猫").findViewById(R.id.neighbor_img_comment));
		// An empty comment gets the warning from the string resource, not a literal.
		click(main, R.id.dialog_reply_btn_ok);
		waitForToast(main.getString(R.string.input_comment_content));
		// The list answer after commenting reports 2 replies and is set before the comment is
		// sent.
		reply("getNeighborPosts", ok("\"dataList\":[" + POST.replace("\"greatNum\":\"2\"", "\"greatNum\":\"3\"")
				.replace("\"replyCount\":\"1\"", "\"replyCount\":\"2\"") + "]"));
		reply("replyToPost", ok(""));
		type(main, R.id.dialog_reply_et_text, "我家的");
		click(main, R.id.dialog_reply_btn_ok);
		String sent = body(awaitRequest("replyToPost"));
		assertTrue(sent, sent.contains("\"bbsNo\":\"B1\"") && sent.contains("\"content\":\"我家的\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(((TextView) row(posts, "楼下有只橘猫").findViewById(R.id.neighbor_tv_comment)).getText()
						.toString());
			}
		});
	}

	@Test
	public void forwardsAPostToTheNeighbours() throws Exception {
		login("U1", "C1");
		PostDetailActivity detail = openPost(POST);
		click(detail, R.id.post_detail_iv_more);
		// The more menu's dialog offers forwarding the post to the neighbours.
		clickInDialog(R.id.postdetail_btn_linli);
		final ZhuanfaPostToNeighborActivity forward = next(detail);
		// The forward screen quotes the post as its title between # marks followed by its content.
		assertTrue(texts(decor(forward)).contains("#谁家的猫#楼下有只橘猫"));
		reply("addZhuanfaPost", ok(""));
		type(forward, R.id.zhuanfa_post_to_neighbor_et_content, "帮忙找主人");
		click(forward, R.id.zhuanfa_post_to_neighbor_btn_send);
		String sent = body(awaitRequest("addZhuanfaPost"));
		// The forward names the original post as no and carries the typed text as content.
		assertTrue(sent, sent.contains("\"no\":\"B1\"") && sent.contains("\"content\":\"帮忙找主人\""));
		started(forward);
		// After sending, the forward screen starts the main screen.
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(forward).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendsAPostToChatPartners() throws Exception {
		login("U1", "C1");
		PostDetailActivity detail = openPost(POST);
		// Set before the share screen opens, because it loads the chat partners as it starts.
		reply("getP2pChats", ChatTest.CHATS);
		click(detail, R.id.post_detail_iv_more);
		clickInDialog(R.id.postdetail_btn_msg);
		SharePostChatListActivity share = next(detail);
		ListView chats = (ListView) share.findViewById(R.id.sharepost_chatlist_xlv);
		waitForText(chats, "王阿姨");
		// Giving with no partner checked only warns.
		click(share, R.id.sharepost_chatlist_btn_give);
		waitForToast("请选择发送对象");
		click(row(chats, "王阿姨").findViewById(R.id.chatlist_item_checked_btn));
		reply("sendPostToUsers", ok(""));
		click(share, R.id.sharepost_chatlist_btn_give);
		clickInDialog(R.id.dialog_info_btn_ok);
		String sent = body(awaitRequest("sendPostToUsers"));
		assertTrue(sent, sent.contains("\"receiverNos\":\"U2\"") && sent.contains("\"postNo\":\"B1\""));
		waitForToast("已发送");
		closes(share);
	}

	@Test
	public void signsUpForAnActivityPost() throws Exception {
		login("U1", "C1");
		// Turns POST into an activity post of type 4 with 20 places and 3 already signed up; the
		// added fields go right after type.
		String act = POST.replace("\"type\":\"0\"", "\"type\":\"4\",\"limitSignup\":\"20\",\"alreadySignup\":\"3\"");
		PostDetailActivity detail = openPost(act);
		reply("applyJoinAct", ok(""));
		// After sign-up, the people list reports a count of 4, which the sign-up tab then shows in
		// its label.
		reply("getJoinActPeopleList", ok("\"page\":{\"count\":\"4\"},\"activitySignUpVOs\":[{\"userNo\":\"U1\","
				+ "\"nickName\":\"小张\",\"signUpTime\":\"1797400000000\"}]"));
		click(detail, R.id.post_detail_ll_baoming);
		assertTrue(body(awaitRequest("applyJoinAct")).contains("\"bbsNo\":\"B1\""));
		waitForToast("报名成功");
		click(detail, R.id.postDetail_rb_baoming);
		waitForText(detail.findViewById(R.id.post_detail_header_lv), "小张");
		assertEquals("报名4", ((TextView) detail.findViewById(R.id.postDetail_rb_baoming)).getText().toString());
	}

	@Test
	public void deletesOnesOwnPost() throws Exception {
		login("U2", "C1");
		PostDetailActivity detail = openPost(POST);
		// The first delete is refused, so the screen must stay open and show the server's message.
		reply("deleteMyPostByNo", refused("帖子不存在"));
		click(detail, R.id.post_detail_iv_delete);
		clickInDialog(R.id.dialog_info_btn_ok);
		assertTrue(body(awaitRequest("deleteMyPostByNo")).contains("\"bbsNo\":\"B1\""));
		waitForToast("帖子不存在");
		assertTrue(!detail.isFinishing());
		// Clears the recorded requests so that awaitRequest waits for the second delete and is not
		// satisfied by the first.
		requests.clear();
		reply("deleteMyPostByNo", ok(""));
		click(detail, R.id.post_detail_iv_delete);
		clickInDialog(R.id.dialog_info_btn_ok);
		awaitRequest("deleteMyPostByNo");
		waitForToast("删除成功");
		// A delete that succeeds closes the detail and sets the application's static flag.
		assertTrue(detail.isFinishing() && MyApplication.isDeletePostFlag);
		// Reset so that the tests which follow do not see the flag already set.
		MyApplication.isDeletePostFlag = false;
	}
}
