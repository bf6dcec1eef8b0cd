/*
 * Robolectric tests of the return-progress, rating and "my ratings" screens, each run against a
 * new ShopServer started in setUp and stopped in tearDown, with logIn called before every test.
 * Order-row tests go through fromRow, which uses OrdersListTest's orders-tab helpers to click a
 * row's button, checks which screen the started intent targets, and builds that screen from the
 * same intent. Ratings-list tests go through myRatings, which waits until the grid holds exactly
 * one rating. Assertions compare what the screens show with the server's records, read back
 * through OrdersState.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.widgets.FlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrdersState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.OrdersListTest.ordersTab;
import static com.dorlalor.business.activitys.OrdersListTest.row;
import static com.dorlalor.business.activitys.OrdersListTest.rows;
import static com.dorlalor.business.activitys.OrdersListTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Return progress and ratings: from the order rows and from "my ratings". */
@RunWith(RobolectricTestRunner.class)
public class OrdersRatingTest {
	private ShopServer server;
	private DemoApplication app;

	@Before
	public void setUp() throws Exception {
		// The server is started before logIn is called, and each test gets its own, so data
		// changed by one test does not carry into the next.
		server = Host.startServer();
		app = DemoApplication.getInstance();
		logIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the server's current record for the order, so a test can check what a submitted screen
	 * changed on the server, such as has_rate.
	 */
	private JSONObject order(String id) {
		return OrdersState.order(server, id);
	}

	/** The screen a row's button opens, started with the intent the row made. */
	private <T extends Activity> T fromRow(String orderId, int button, Class<T> screen) throws Exception {
		final ForderActivity orders = ordersTab();
		// Rows load asynchronously, so the click waits until at least one row exists; before that,
		// row() would have nothing to search.
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, orderId).findViewById(button).performClick();
		Intent intent = started(orders);
		// Checking the component first makes a wrong target fail here with a clear message, not
		// later as a cast or missing-view error.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the very intent the row produced hands the screen whatever extras the row
		// put in it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView; any other view type throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAReturnsProgress() throws Exception {
		final ReturnDetailActivity detail = fromRow(OrdersListTest.RETURNING, R.id.returndetail_btn, ReturnDetailActivity.class);
		// The store name appears only after the screen's request returns, so the test waits on it
		// before it reads the amount and the step list.
		Host.idleUntil(() -> text(detail, R.id.storename).equals("和平北大街店"));
		assertEquals("¥12.80", text(detail, R.id.returnmoney));
		// asked, under review, awaiting pickup
		assertEquals(3, ((ListView) detail.findViewById(R.id.returnlist)).getAdapter().getCount());
	}

	@Test
	public void showsAFreshReturnsProgressAndItsHelp() throws Exception {
		final ReturnDetailFreshActivity detail = fromRow("2000000000003", R.id.returndetail_btn,
				ReturnDetailFreshActivity.class);
		Host.idleUntil(() -> text(detail, R.id.storename).equals("和平北大街店"));
		assertEquals("¥15.60", text(detail, R.id.returnmoney));
		// asked, reviewed, fetched, restocked, refunded
		assertEquals(5, ((ListView) detail.findViewById(R.id.returnlist)).getAdapter().getCount());
		// The help icon must start SignFreshActivity with signtype "1"; building that screen from
		// the intent then checks that it sets up without throwing.
		detail.findViewById(R.id.img_help).performClick();
		Intent help = started(detail);
		assertEquals(SignFreshActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("1", help.getStringExtra("signtype"));
		Robolectric.buildActivity(SignFreshActivity.class, help).setup();
	}

	@Test
	public void ratesAnOrderOnlyWithBothStars() throws Exception {
		final CommentActivity comment = fromRow(OrdersListTest.DONE, R.id.comment_btn, CommentActivity.class);
		Host.idleUntil(() -> text(comment, R.id.staffname).equals("刘师傅"));
		assertEquals(2, ((android.widget.LinearLayout) comment.findViewById(R.id.goodslayout)).getChildCount());
		((RatingBar) comment.findViewById(R.id.staffBar)).setRating(4);
		// Only the staff bar is set here, so the screen must refuse the submit and show the
		// both-stars toast, with nothing sent.
		comment.findViewById(R.id.submit).performClick();
		assertEquals("请您给骑士和门店评星", ShadowToast.getTextOfLatestToast());

		((RatingBar) comment.findViewById(R.id.storebar)).setRating(5);
		((TextView) comment.findViewById(R.id.commentedit)).setText("很快");
		// With both bars set, the submit goes through; the screen finishing and has_rate becoming
		// "1" on the server show that the rating was stored.
		comment.findViewById(R.id.submit).performClick();
		Host.idleUntil(comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order(OrdersListTest.DONE).optString("has_rate"));
	}

	@Test
	public void ratesAFreshOrderWithItsTags() throws Exception {
		final CommentFreshActivity comment = fromRow(OrdersListTest.FRESH_DONE, R.id.comment_btn, CommentFreshActivity.class);
		// The three goods tags arrive with the screen's data, so waiting for them also ensures the
		// staff tags and the staff name can be read.
		Host.idleUntil(() -> ((FlowLayout) comment.findViewById(R.id.rl_good)).getChildCount() == 3);
		assertEquals(2, ((FlowLayout) comment.findViewById(R.id.rl_staff)).getChildCount());
		assertEquals("刘师傅", text(comment, R.id.staffname));
		// the goods line, from the goods record
		View line = ((android.widget.LinearLayout) comment.findViewById(R.id.goodslayout)).getChildAt(0);
		assertEquals("一级-烟台-红富士苹果(果径80mm)", ((TextView) line.findViewById(R.id.goodsname)).getText().toString());
		((FlowLayout) comment.findViewById(R.id.rl_staff)).getChildAt(0).performClick();
		((RatingBar) comment.findViewById(R.id.staffBar)).setRating(5);
		((RatingBar) comment.findViewById(R.id.storebar)).setRating(4);
		// A staff tag plus staff and store stars are still not enough, because goodBar is unset;
		// the "请您评星" toast shows the refusal.
		comment.findViewById(R.id.submit).performClick();
		assertEquals("请您评星", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.goodBar)).setRating(5);
		comment.findViewById(R.id.submit).performClick();
		Host.idleUntil(comment::isFinishing);
		assertEquals("1", order(OrdersListTest.FRESH_DONE).optString("has_rate"));
	}

	/** My ratings, opened as MyActivity opens it. */
	private MyCommentActivity myRatings() throws Exception {
		// The adapter is only set once the list loads, so the null check must come before getCount
		// or polling would throw.
		Intent intent = new Intent(app, MyCommentActivity.class).putExtra("sex", "1");
		final MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class, intent).setup().get();
		Host.idleUntil(() -> grid(mine).getAdapter() != null && grid(mine).getAdapter().getCount() == 1);
		return mine;
	}

	private static GridView grid(Activity a) {
		// PullToRefreshGridView wraps the real GridView; the adapter and getView calls belong to
		// the inner view that getRefreshableView returns.
		return ((PullToRefreshGridView) a.findViewById(R.id.warelist)).getRefreshableView();
	}

	@Test
	public void listsMyRatingsWithTheStoresReply() throws Exception {
		MyCommentActivity mine = myRatings();
		// Passing a null convertView makes the adapter bind a fresh row, just as the grid would
		// for its first visible item.
		View row = grid(mine).getAdapter().getView(0, null, grid(mine));
		assertEquals("送货很快，牛奶很新鲜", ((TextView) row.findViewById(R.id.msg)).getText().toString());
		assertEquals("和平北大街店", ((TextView) row.findViewById(R.id.cvs_name)).getText().toString());
		assertEquals("感谢您的支持，欢迎再次光临", ((TextView) row.findViewById(R.id.tv_feedback)).getText().toString());
	}

	@Test
	public void deletesARatingAfterConfirming() throws Exception {
		final MyCommentActivity mine = myRatings();
		grid(mine).getAdapter().getView(0, null, grid(mine)).findViewById(R.id.layout_delete).performClick();
		// The delete button only opens a confirm dialog; the rating is removed only after
		// tv_confirm_delete is clicked in that dialog's window.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> grid(mine).getAdapter().getCount() == 0);
		// Asking /myrateinfo directly with the session shows the deletion reached the server, not
		// just the local list: total must be "0".
		JSONObject left = OrdersState.post(server, app.getTuuuu_session_id(), "/myrateinfo", "{\"page\":\"0\"}");
		assertEquals("0", left.optString("total"));
	}

	@Test
	public void sharesARating() throws Exception {
		final MyCommentActivity mine = myRatings();
		grid(mine).getAdapter().getView(0, null, grid(mine)).findViewById(R.id.layout_share).performClick();
		// The share start happens asynchronously; peekNextStartedActivity waits without consuming
		// it, so started() can still take the intent afterwards.
		Host.idleUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent share = started(mine);
		assertEquals(CommentShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("url").startsWith("http"));
		CommentShareActivity screen = Robolectric.buildActivity(CommentShareActivity.class, share).setup().get();
		assertEquals("门店评分：5星", text(screen, R.id.warescore));
		assertEquals("送货很快，牛奶很新鲜", text(screen, R.id.commentText));
	}
}
