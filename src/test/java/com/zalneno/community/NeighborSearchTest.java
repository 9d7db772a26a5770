/*
 * Drives the post search screen and the user's own replies and posts screens through the app's
 * interface, answering each server call with canned JSON and then checking both the text shown and
 * the request bodies the app sent. searchScreen and search are the shared steps: the first logs
 * in, opens the neighbour tab with an empty post list and follows its search icon, and the second
 * types the words and presses Enter to send the search. Each test sets the answers for the calls
 * it expects before the action that sends them, because a click may send its request at once.
 */
package com.zalneno.community;

import static com.zalneno.community.NeighborTest.POST;
import static com.zalneno.community.NeighborTest.REPLIES;
import static com.zalneno.community.NeighborTest.clickRow;
import static com.zalneno.community.NeighborTest.decor;
import static com.zalneno.community.NeighborTest.neighbourTab;
import static com.zalneno.community.NeighborTest.waitForEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/**
 * Finding posts, from the neighbour tab's search icon; one's own posts and replies, from its
 * message icon.
 */
public class NeighborSearchTest extends ServerTest {

	/**
	 * The neighbour tab gets an empty post list, so nothing on it can be mistaken for a search
	 * result; the screen handed back is the one the search icon started.
	 */
	static SearchPostActivity searchScreen() throws Exception {
		login("U1", "C1");
		MainFragmentActivity main = neighbourTab(ok("\"dataList\":[]"));
		click(main, R.id.neighbor_iv_serch);
		return next(main);
	}

	static void search(SearchPostActivity search, String words) {
		EditText input = (EditText) search.findViewById(R.id.search_post_et_search);
		input.setText(words);
		// Only a key-down Enter is dispatched, and these tests rely on it alone to start the
		// search.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchesPostsByWordsAndOpensOne() throws Exception {
		SearchPostActivity search = searchScreen();
		// The answers for the search, the post's detail and its replies are all set before typing,
		// because opening a found row asks for the detail and then the replies.
		reply("searchPostByInput", ok("\"dataList\":[" + POST + "],\"page\":{\"end\":\"\"}"));
		reply("getPostDetail", ok("\"post\":" + POST));
		reply("getPostReplies", REPLIES);
		search(search, "橘猫");
		String sent = body(awaitRequest("searchPostByInput"));
		// The first search asks for the page starting at 0, with the typed words sent as content.
		assertTrue(sent, sent.contains("\"content\":\"橘猫\"") && sent.contains("\"start\":\"0\""));
		ListView results = (ListView) search.findViewById(R.id.search_post_xlv_post);
		waitForText(results, "楼下有只橘猫");
		clickRow(results, "楼下有只橘猫");
		PostDetailActivity detail = next(search);
		// The reply text comes from REPLIES, so seeing it shows that both follow-up calls were
		// answered.
		waitForText(decor(detail), "是三楼的");
	}

	@Test
	public void aFoundEnvelopePostWithoutItsKindStillShowsItsShop() throws Exception {
		SearchPostActivity search = searchScreen();
		// A type 3 post whose content packs four parts joined by $$. The row must still show the
		// last part, the shop name, next to the title.
		reply("searchPostByInput", ok("\"dataList\":[{\"no\":\"B2\",\"type\":\"3\",\"title\":\"新年红包\","
				+ "\"content\":\"A1$$2026-12-01 00:00:00~2026-12-31 00:00:00$$红包帖$$阳光超市\",\"patternNo\":\"1\","
				+ "\"time\":\"2026-12-16 09:00:00\",\"nickName\":\"物业\",\"userNo\":\"U9\",\"viewCount\":\"1\",\"replyCount\":\"0\"}],\"page\":{\"end\":\"\"}"));
		search(search, "红包");
		ListView results = (ListView) search.findViewById(R.id.search_post_xlv_post);
		waitForText(results, "阳光超市");
		assertTrue(texts(results).contains("新年红包"));
	}

	@Test
	public void aFailedSearchShowsNothingFound() throws Exception {
		SearchPostActivity search = searchScreen();
		// A refused search shows the server's message as a toast and swaps the result list for the
		// no-data view.
		reply("searchPostByInput", refused("搜索太频繁"));
		search(search, "橘猫");
		waitForToast("搜索太频繁");
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_post_tv_nodata).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_post_xlv_post).getVisibility());
	}

	@Test
	public void listsThePostsOfACategory() throws Exception {
		SearchPostActivity search = searchScreen();
		reply("getNeighborPostsByType", ok("\"dataList\":[" + POST + "]"));
		click(search, R.id.search_post_iv_car);
		SearchPostResActivity found = next(search);
		waitForText(decor(found), "楼下有只橘猫");
		// The car icon's category is asked for as the two types 1 and 2, joined by a comma.
		assertTrue(body(awaitRequest("getNeighborPostsByType")).contains("\"type\":\"1,2\""));
	}

	@Test
	public void listsOnesRepliesAndAnswersOne() throws Exception {
		login("U1", "C1");
		MainFragmentActivity main = neighbourTab(ok("\"dataList\":[]"));
		// Reply R2 by U3 answers reply R1 on post B1. The answer sent back must name that post,
		// that reply and its author.
		reply("getMyReplies", ok("\"dataList\":[{\"no\":\"R2\",\"bbsNo\":\"B1\",\"userNo\":\"U3\",\"nickName\":\"李叔\","
				+ "\"relationName\":\"我\",\"replyNo\":\"R1\",\"replyContent\":\"猫找到了吗\",\"bbsContent\":\"楼下有只橘猫\","
				+ "\"replyTime\":\"2026-12-16 10:00:00\"}]"));
		click(main, R.id.neighbor_frg_iv_goto_msg);
		UserMsgActivity messages = next(main);
		click(messages, R.id.msg_linearLayout_reply);
		ReplyActivity replies = next(messages);
		ListView list = (ListView) replies.findViewById(R.id.reply_xlist);
		waitForText(list, "猫找到了吗");
		// Each row has its own reply button, which opens the reply box shared by the whole screen.
		click(NeighborTest.row(list, "猫找到了吗").findViewById(R.id.item_reply_btn_reply));
		// Confirming an empty box only warns, and at that point no replyToReply answer is set yet.
		click(replies, R.id.dialog_reply_btn_ok);
		waitForToast("内容不能为空");
		reply("replyToReply", ok(""));
		type(replies, R.id.dialog_reply_et_text, "找到了");
		click(replies, R.id.dialog_reply_btn_ok);
		String sent = body(awaitRequest("replyToReply"));
		// replationNo carries the replier's user number U3, while replyNo carries the reply R2
		// being answered.
		assertTrue(sent, sent.contains("\"bbsNo\":\"B1\"") && sent.contains("\"replyNo\":\"R2\"")
				&& sent.contains("\"replationNo\":\"U3\"") && sent.contains("\"content\":\"找到了\""));
		waitForToast("评论成功");
	}

	@Test
	public void listsOnesPostsAndOpensOne() throws Exception {
		// Logs in as U2, the author of POST, so the list holds the user's own posts and the detail
		// offers a delete button.
		login("U2", "C1");
		MainFragmentActivity main = neighbourTab(ok("\"dataList\":[]"));
		reply("getUserPosts", ok("\"dataList\":[" + POST + "]"));
		reply("getPostDetail", ok("\"post\":" + POST));
		reply("getPostReplies", REPLIES);
		click(main, R.id.neighbor_frg_iv_goto_msg);
		UserMsgActivity messages = next(main);
		click(messages, R.id.msg_linearLayout_mypublic);
		MyPostActivity mine = next(messages);
		ListView list = (ListView) mine.findViewById(R.id.mypost_listview);
		waitForText(list, "楼下有只橘猫");
		assertTrue(body(awaitRequest("getUserPosts")).contains("\"userNo\":\"U2\""));
		clickRow(list, "楼下有只橘猫");
		PostDetailActivity detail = next(mine);
		waitForText(decor(detail), "是三楼的");
		// The delete button shows because the viewer wrote the post.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.post_detail_iv_delete).getVisibility());
	}

	@Test
	public void pagesThroughOnesPosts() throws Exception {
		login("U2", "C1");
		StringBuilder page = new StringBuilder();
		// Builds ten posts, B10 to B19, whose times run from 09:10:00 to 09:19:00 and whose
		// contents are 帖子10 to 帖子19. The first item gets no comma, so the JSON array stays valid.
		for (int i = 10; i < 20; i++) {
			page.append(i == 10 ? "" : ",").append(POST.replace("B1", "B" + i).replace("09:00:00", "09:" + i + ":00")
					.replace("楼下有只橘猫", "帖子" + i));
		}
		reply("getUserPosts", ok("\"dataList\":[" + page + "]"));
		MainFragmentActivity main = neighbourTab(ok("\"dataList\":[]"));
		click(main, R.id.neighbor_frg_iv_goto_msg);
		UserMsgActivity messages = next(main);
		click(messages, R.id.msg_linearLayout_mypublic);
		MyPostActivity mine = next(messages);
		ListView list = (ListView) mine.findViewById(R.id.mypost_listview);
		waitForText(list, "帖子10");
		// Set before the more row is clicked: the next page holds only POST, after which the list
		// stops offering more.
		reply("getUserPosts", ok("\"dataList\":[" + POST + "]"));
		// The more row sits below the ten posts, so the list has to be scrolled to the end before
		// the row exists as a view.
		waitForEnd(list, "查看更多");
		click(NeighborTest.row(list, "查看更多"));
		// the next page is asked for before the last post's time
		NeighborTest.awaitSent("getUserPosts", "\"lastTime\":\"2026-12-16 09:19:00\"");
		waitForEnd(list, "楼下有只橘猫");
		// After the short second page, the more row is gone from the list.
		assertTrue(!texts(list).contains("查看更多"));
	}
}
