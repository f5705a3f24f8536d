package logici.omagency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logici.omagency.activity.AddMoneyActivity;
import logici.omagency.activity.LoginActivity;
import logici.omagency.activity.TokenActivity;
import logici.omagency.activity.TokenListActivity;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import standin.FuelServer;

/** Launch, login, logout, menus per role, push (JOBS.md 1-4, 19, 20). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Before
    public void setUp() {
        Steps.server();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchWithNobodyLoggedInOpensLogin() {
        assertEquals(LoginActivity.class, Steps.launch().getClass());
    }

    @Test
    public void launchWhenLoggedInOpensTheHomeOfTheAccess() {
        context().getSharedPreferences("loginpref", 0).edit()
                .putString("is_logged_in", "true").putString("access_id", "7").commit();
        assertEquals(AddMoneyActivity.class, Steps.launch().getClass());
    }

    @Test
    public void counterLoginStoresTheSessionAndSendsThePushToken() {
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = context().getSharedPreferences(FirebaseInstanceIDService.PREFS, 0).getString("fbtoken", null);
        Activity home = Steps.login("counter1", "counter123");
        assertEquals(TokenActivity.class, home.getClass());
        android.content.SharedPreferences prefs = context().getSharedPreferences("loginpref", 0);
        assertEquals("true", prefs.getString("is_logged_in", ""));
        assertEquals("5", prefs.getString("access_id", ""));
        String uid = prefs.getString("user_id", "");
        Steps.await(() -> token.equals(FuelServer.fcmToken(uid)));
    }

    @Test
    public void supportAndPumpLoginsOpenTheirHomes() {
        assertEquals(AddMoneyActivity.class, Steps.login("support1", "support123").getClass());
        assertEquals(TokenListActivity.class, Steps.login("pump1", "pump123").getClass());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() {
        Activity login = Steps.launch();
        Steps.click(login, R.id.login);
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        Steps.type(login, R.id.username, "counter1");
        Steps.type(login, R.id.password, "wrong");
        Steps.click(login, R.id.login);
        Steps.await(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutFromEachRoleMenuClearsTheSession() {
        int[][] roles = {{R.id.logout}, {R.id.logouts}, {R.id.logoutp}};
        String[][] logins = {{"counter1", "counter123"}, {"support1", "support123"}, {"pump1", "pump123"}};
        for (int i = 0; i < roles.length; i++) {
            Activity home = Steps.login(logins[i][0], logins[i][1]);
            shadowOf(home).clickMenuItem(roles[i][0]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertEquals("false", context().getSharedPreferences("loginpref", 0).getString("is_logged_in", ""));
        }
    }

    private static List<String> visibleItems(Activity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(screen.getResources().getResourceEntryName(item.getItemId()));
            }
        }
        Collections.sort(items);
        return items;
    }

    @Test
    public void eachRoleSeesItsMenusAndEveryItemOpensItsScreen() {
        Activity counter = Steps.login("counter1", "counter123");
        assertEquals("[allTokens, logout, refundList, tokenList]", visibleItems(counter).toString());
        assertEquals("[addMoney, allTokens, clearCredits, customerRegister, logout, refundList]",
                visibleItems(Steps.login("counter2", "counter234")).toString());
        assertEquals("[clearCredits, customerRegister, logouts, tokenList]",
                visibleItems(Steps.login("support1", "support123")).toString());
        assertEquals("[logoutp]", visibleItems(Steps.login("pump1", "pump123")).toString());
        String[] screens = {"allTokens:AllTokensActivity", "refundList:RefundListActivity", "tokenList:TokenListActivity"};
        for (String s : screens) {
            Activity home = Steps.login("counter1", "counter123");
            String[] p = s.split(":");
            shadowOf(home).clickMenuItem(home.getResources().getIdentifier(p[0], "id", home.getPackageName()));
            assertEquals("logici.omagency.activity." + p[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pushMessageShowsOneNotificationThatOpensSplash() {
        logici.omagency.FirebaseMessagingService service =
                Robolectric.buildService(logici.omagency.FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Token 101 ready")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Token 102 ready")));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Token 102 ready", shadowOf(shown.get(0)).getContentText().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("logici.omagency.activity.SplashActivity", open.getComponent().getClassName());
    }
}
