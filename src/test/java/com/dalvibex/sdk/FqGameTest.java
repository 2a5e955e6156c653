/*
 * Runs FqGame end to end under Robolectric. setUp clears the SDK's static singletons and flags,
 * starts a new SdkServer and registers a user listener that writes each callback as text into
 * events. Tests then call the public API, wait for an expected event string, and check dialogs,
 * started intents, shared preferences and what the server kept. Network replies arrive as posts to
 * the main looper, so every wait also idles that looper.
 */
package com.dalvibex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dalvibex.sdk.activity.PayActivity;
import com.dalvibex.sdk.bean.PaymentInfo;
import com.dalvibex.sdk.bean.RoleInfo;
import com.dalvibex.sdk.impl.InitImpl;
import com.dalvibex.sdk.impl.LoginImpl;
import com.dalvibex.sdk.impl.PassInfoImpl;
import com.dalvibex.sdk.impl.PayImpl;
import com.dalvibex.sdk.listeners.InitCallBackListener;
import com.dalvibex.sdk.listeners.UserCallBackListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** FqGame called as a game's Activity calls it, against the YSDK and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FqGameTest {
	/**
	 * Every listener appends here, so one list shows the order of all callbacks, such as "login
	 * 10001 fq10001 <password>" followed by "logout".
	 */
	private final List<String> events = new ArrayList<>();
	private final InitCallBackListener initListener = (code, msg) -> events.add("init " + code + " " + msg);
	private SdkServer server;
	private Activity activity;
	private FqGame game;

	@Before
	public void setUp() throws Exception {
		// Statics outlive a test in the same JVM, so each is cleared; getInstance then builds
		// fresh objects and both flags start false.
		FqGame.instance = null;
		InitImpl.instance = null;
		LoginImpl.instance = null;
		PayImpl.instance = null;
		PassInfoImpl.instance = null;
		FqGame.hasInit = false;
		FqGame.hasLogin = false;
		// YSDKApi keeps a listener, a login and a paid flag between tests; resetting them stops an
		// earlier test's login from changing this one.
		YSDKApi.setUserListener(null);
		YSDKApi.logout();
		YSDKApi.setPaid(false);
		server = SdkServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		game = FqGame.getInstance(activity);
		game.setUserListener(activity, new UserCallBackListener() {
			@Override
			public void onLoginSuccess(int uid, int tstamp, String sign, String username, String password) {
				events.add("login " + uid + " " + username + " " + password);
			}

			@Override
			public void onLoginFailed(String msg) {
				events.add("failed " + msg);
			}

			@Override
			public void onLogout() {
				events.add("logout");
			}
		});
	}

	@After
	public void tearDown() {
		// Frees port 443 so that the next test's start can bind it.
		server.stop();
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s. The condition is checked first, so one that is
		// already met returns without sleeping, and each round idles the main looper so posted
		// HTTP callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a timeout fails with the events seen so far.
		assertTrue("timed out; events: " + events, done.getAsBoolean());
	}

	private void await(String event) throws InterruptedException {
		await(() -> events.contains(event));
	}

	private void init() throws InterruptedException {
		game.initSdk(activity, initListener);
		await("init 1 初始化成功");
		// Cleared so each test's later assertions see only its own events.
		events.clear();
	}

	private SdkServer.User loginQQ() throws InterruptedException {
		game.login(activity);
		shadowOf(dialog()).clickOnItem(0);
		await(() -> FqGame.hasLogin);
		// The first kept user; only one exists after a single login on a fresh server.
		return server.users.values().iterator().next();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		// Idles so the work the click posted to the main looper runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("fqgame_sdk_info", Context.MODE_PRIVATE);
	}

	private void pay(String exinfo, int amount) {
		// count is ten times amount and serverId is 1; the callback records "pay 10" or "pay 11".
		game.pay(activity, new PaymentInfo(amount, amount * 10, exinfo, 1, "勇者"), code -> events.add("pay " + code));
	}

	@Test
	public void initStoresTheServiceUrls() throws Exception {
		init();
		assertTrue(FqGame.hasInit);
		assertEquals("http://api.example/v3/page/gift", prefs().getString("giftUrl", null));
		assertEquals("800054321", prefs().getString("platform_qq", null));
		// 1001 is stored from the channelAdId meta-data and is the one channel the server knows.
		assertEquals(1001, prefs().getInt("channel_ad_id", 0));
	}

	@Test
	public void initFailsWithTheServersMessageOrOnANetworkError() throws Exception {
		// With no known channels the server refuses init, and its msg must reach the init
		// callback.
		server.channels.clear();
		game.initSdk(activity, initListener);
		await("init 0 渠道不存在");
		// With the server gone, the request fails at the network level.
		server.stop();
		game.initSdk(activity, initListener);
		await("init 0 未知错误3");
		// Restarted so tearDown has a running server to stop.
		server = SdkServer.start();
		assertFalse(FqGame.hasInit);
	}

	@Test
	public void aRequiredUpdateHoldsInitAndAnOptionalOneCanWait() throws Exception {
		server.update = 2;
		// Any version other than the game's makes the update apply.
		server.updateVersion = "2.0.0";
		server.updateNotice = "新版本已发布";
		server.updateUrl = "http://api.example/download/game.apk";
		game.initSdk(activity, initListener);
		await(() -> dialog() != null);
		assertEquals("新版本已发布", message());
		click(AlertDialog.BUTTON_POSITIVE);
		// The update button starts a view intent for updateUrl but leaves the dialog showing.
		assertEquals(server.updateUrl, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(dialog().isShowing());
		assertFalse(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		// A required update never calls the init listener.
		assertTrue(events.isEmpty());
		assertFalse(FqGame.hasInit);

		server.update = 1;
		game.initSdk(activity, initListener);
		// Waits for the new optional dialog, because the required one stays the latest until the
		// second answer arrives.
		await(() -> dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[init 1 初始化成功]", events.toString());
		assertTrue(FqGame.hasInit);
	}

	@Test
	public void loginThroughQQThenLogout() throws Exception {
		init();
		SdkServer.User user = loginQQ();
		// The first user gets uid 10001 and name fq10001, and the password arrives as the plain
		// text the server holds.
		assertEquals("[login 10001 fq10001 " + user.password + "]", events.toString());
		// The server keys users as account type, a colon, then the YSDK uid.
		assertTrue(server.users.keySet().iterator().next().startsWith("qq:"));
		game.logout(activity);
		assertEquals("logout", events.get(1));
		assertFalse(FqGame.hasLogin);
	}

	@Test
	public void loginBeforeInitOrLogoutBeforeLogin() {
		game.logout(activity);
		// Logout before any login sends no callback.
		assertTrue(events.isEmpty());
		game.login(activity);
		assertEquals("[failed 请先初始化sdk]", events.toString());
		game.setUserListener(activity, null);
		game.login(activity);
		// With the listener set to null, a second login before init reports nothing and does not
		// throw.
		assertEquals(1, events.size());
	}

	@Test
	public void loginAfterTheActivityIsRecreatedShowsItsDialogsOnTheNewOne() throws Exception {
		init();
		Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
		game.login(recreated);
		// The dialog's base context must be the Activity given to login, not the one given to
		// getInstance.
		assertSame(recreated, ((ContextWrapper) dialog().getContext()).getBaseContext());
		shadowOf(dialog()).clickOnItem(0);
		await(() -> FqGame.hasLogin);
		assertSame(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void aYsdkFailureFlagFailsTheLogin() throws Exception {
		init();
		// Makes the next YSDK login fail with that flag.
		YSDKApi.failNextLogin(1002);
		game.login(activity);
		shadowOf(dialog()).clickOnItem(0);
		// No wait here, so the failure must be reported within the click itself.
		assertEquals("[failed QQ登录失败，请重试]", events.toString());
	}

	@Test
	public void aKeptYsdkLoginLogsInByItselfAfterTheCountdown() throws Exception {
		// A login that YSDK keeps from before init makes login show the countdown instead of the
		// chooser.
		YSDKApi.login(ePlatform.WX);
		init();
		game.login(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// Kept in a variable, because later dialogs replace the latest one.
		AlertDialog countdown = dialog();
		await(() -> FqGame.hasLogin);
		assertEquals("正在登录,请稍后(0s)",
				((TextView) countdown.findViewById(R.id.fq_timer_text)).getText().toString());
		assertTrue(events.get(0).startsWith("login 10001 fq10001 "));
		assertTrue(server.users.keySet().iterator().next().startsWith("wx:"));
	}

	@Test
	public void theCountdownsSwitchButtonOpensTheLoginDialog() throws Exception {
		YSDKApi.login(ePlatform.QQ);
		init();
		game.login(activity);
		shadowOf(Looper.getMainLooper()).idle();
		dialog().findViewById(R.id.fq_switch).performClick();
		assertEquals("QQ登录", shadowOf(dialog()).getItems()[0].toString());
		shadowOf(dialog()).clickOnItem(1);
		await(() -> FqGame.hasLogin);
		// Only one event, so the countdown must not also log in.
		assertEquals(1, events.size());
	}

	@Test
	public void anExpiredYsdkLoginShowsTheDialogThatLogsOut() throws Exception {
		init();
		loginQQ();
		YSDKApi.failNextLogin(3100);
		// An expired flag on a YSDK login made outside FqGame must still bring up the SDK's
		// dialog.
		YSDKApi.login(ePlatform.QQ);
		assertEquals("登录已失效，请重新登录", message());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("logout", events.get(events.size() - 1));
		assertFalse(FqGame.hasLogin);
	}

	@Test
	public void payIsReportedAsYsdkAnswers() throws Exception {
		init();
		loginQQ();
		pay("order-1", 6);
		// After setPaid(false) YSDK reports no payment, and the server records nothing.
		await("pay 11");
		assertTrue(server.paidExinfos.isEmpty());
		YSDKApi.setPaid(true);
		pay("order-1", 6);
		await("pay 10");
		assertTrue(server.paidExinfos.contains("order-1"));
		events.clear();
		// The same exinfo again: the server answers that it is already paid, so the paid dialog
		// shows the amount.
		pay("order-1", 6);
		await("pay 10");
		assertEquals("金额为6元的订单已支付成功", message());
	}

	@Test
	public void payOpensTheSdksPayScreenWhenTheServerSwitches() throws Exception {
		init();
		loginQQ();
		// can_switch 1 makes pay start PayActivity with the order as an extra.
		server.canSwitch = 1;
		pay("order-2", 30);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the captured intent, so the screen reads the same payment_info extra.
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("充值金额：30元\n角色：勇者",
				((TextView) screen.findViewById(R.id.fq_pay_info)).getText().toString());
		screen.findViewById(R.id.fq_pay_close).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(events.contains("pay 11"));
	}

	@Test
	public void payRefusedByTheServer() throws Exception {
		init();
		loginQQ();
		// The server refuses an amount of 0; pay reports 11 and shows no dialog.
		pay("order-3", 0);
		await("pay 11");
		assertFalse(dialog().isShowing());
		events.clear();
		// A token the server does not know makes it answer that the login has expired.
		prefs().edit().putString("token", "unknown").commit();
		pay("order-3", 6);
		await("pay 11");
		assertEquals("登录已失效，请重新登录", message());
	}

	@Test
	public void roleInfoIsKeptByTheServerOrTheLoginHasExpired() throws Exception {
		init();
		SdkServer.User user = loginQQ();
		game.setGameRoleInfo(activity, new RoleInfo("r1", 3, "三区", "勇者", 12));
		await(() -> server.roles.containsKey(user.userid));
		assertEquals("勇者", server.roles.get(user.userid).getString("role_name"));
		assertEquals(12, server.roles.get(user.userid).getInt("role_leve"));
		// An unknown token must bring up the expired-login dialog instead.
		prefs().edit().putString("token", "unknown").commit();
		game.setGameRoleInfo(activity, new RoleInfo("r1", 3, "三区", "勇者", 13));
		await(() -> dialog().isShowing() && "登录已失效，请重新登录".equals(message()));
	}

	@Test
	public void exitAsksAfterInitAndNotBefore() throws Exception {
		// Before init, exit is reported at once, without a dialog.
		game.exitSDK(activity, (code, msg) -> events.add("exit " + code + " " + msg));
		assertEquals("[exit 6 exit game]", events.toString());
		init();
		events.clear();
		game.exitSDK(activity, (code, msg) -> events.add("exit " + code + " " + msg));
		assertTrue(events.isEmpty());
		// After init, exit waits for the confirm button.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[exit 6 exit game]", events.toString());
	}
}
