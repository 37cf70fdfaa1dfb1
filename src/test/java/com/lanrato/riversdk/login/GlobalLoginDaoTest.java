/*
 * Exercises GlobalLoginDao, which keeps login state in shared preferences for the application
 * context. One group of tests covers the saved-account list, which keeps at most three entries,
 * replaces an entry in place on a repeated username and skips empty passwords or other login
 * types. The other covers a login answer plus role and binding data read back through the dao's
 * getters and through UserInfo2. Each test starts the SDK with SECRETKEY set first.
 */
package com.lanrato.riversdk.login;

import android.content.Context;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.utils.SharedPrefsUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInfo2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalLoginDaoTest {

    /**
     * One shared instance; the tests rely on its state living in the context's preferences rather
     * than in this field.
     */
    private final GlobalLoginDao dao = GlobalLoginDao.getInstance();
    private Context context;

    @Before
    public void setUp() {
        // The meta value must be in place before TestSdk.start so the started SDK sees it.
        TestSdk.setMeta("SECRETKEY", TestSdk.SECRET_KEY);
        TestSdk.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Renders accounts as "user:password" pairs in list order, space separated; trim drops the
     * trailing space, and an empty list gives "".
     */
    private static String accounts(List<UserInfo> list) {
        StringBuilder text = new StringBuilder();
        for (UserInfo info : list) {
            text.append(info.getUsername()).append(':').append(info.getPassword()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void keepsTheNewestThreeAccountsWithTheirPlainPasswords() {
        dao.saveAccount(context, "anna", "pw-a,1", UserType.NORMAL_TYPE);
        dao.saveAccount(context, "ben", "pw-b", UserType.NORMAL_TYPE);
        dao.saveAccount(context, "cleo", "pw-c", UserType.NORMAL_TYPE);
        // A fourth save drops the oldest entry: anna, ben, cleo, dan leaves dan, cleo, ben, newest
        // first.
        dao.saveAccount(context, "dan", "pw-d", UserType.NORMAL_TYPE);

        assertEquals("dan:pw-d cleo:pw-c ben:pw-b", accounts(dao.getAccounts(context)));
        // getPassword and isAutoLogon follow the latest normal save.
        assertEquals("pw-d", dao.getPassword(context));
        assertTrue(dao.isAutoLogon(context));
        // The raw stored list must not show the plain passwords; passing it as the message prints
        // it when the check fails.
        String stored = SharedPrefsUtils.getString(context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_ACCOUNTS", "");
        assertFalse(stored, stored.contains("pw-"));
    }

    @Test
    public void aChangedPasswordReplacesTheAccountsEntry() {
        dao.saveAccount(context, "mary-ann", "old", UserType.NORMAL_TYPE);
        dao.saveAccount(context, "ben", "pw-b", UserType.NORMAL_TYPE);
        // mary-ann already exists, so her entry takes the new password but keeps its place after
        // ben instead of moving to the front.
        dao.saveAccount(context, "mary-ann", "new", UserType.NORMAL_TYPE);

        assertEquals("ben:pw-b mary-ann:new", accounts(dao.getAccounts(context)));
        // Removal is by username and leaves the other entries in order.
        dao.removeAccount(context, "mary-ann");
        assertEquals("ben:pw-b", accounts(dao.getAccounts(context)));
    }

    @Test
    public void anEmptyPasswordOrOtherLoginTypeStoresNoCredentials() {
        // An empty password is not stored, and a NULL_TYPE login stores no account either, yet the
        // user type string still records NULL_TYPE.
        dao.saveAccount(context, "anna", "", UserType.NORMAL_TYPE);
        dao.saveAccount(context, "ben", "pw-b", UserType.NULL_TYPE);

        assertTrue(dao.getAccounts(context).isEmpty());
        assertEquals("", dao.getPassword(context));
        assertEquals("NULL_TYPE", dao.getUserTypeString(context));
    }

    @Test
    public void storesALoginAnswerAndBindingsThatTheGettersAndUserInfo2Read() throws Exception {
        dao.saveLoginData(context, UserType.NORMAL_TYPE, new JSONObject().put("ID", "u-42")
                .put("LOGIN_ACCOUNT", "guest42").put("BINDING_USER", "anna").put("IS_BINDING", 1)
                .put("GAME_TOKEN", "gt").put("LOGIN_TOKEN", "lt").put("TIMESTAMP", "1700000000")
                .put("DISPLAY_NAME", "Anna"));
        // s7 is read back as the server code and UserInfo2 server id, Hero as the role name.
        dao.setRoleInfo(context, "s7", "r1", "Hero", "12");
        dao.saveUserBindings(context, UserType.NORMAL_TYPE, new JSONObject().put("IS_BIND_FB", "1")
                .put("FB_NAME", "Anna F").put("IS_BIND_HW", "1"));
        // An answer without ID keeps the stored user.
        dao.saveLoginData(context, UserType.NULL_TYPE, new JSONObject().put("LOGIN_ACCOUNT", "x"));

        assertEquals("u-42", dao.getUserId(context));
        assertEquals("gt", dao.getGameToken(context));
        assertEquals("lt", dao.getLoginToken(context));
        assertEquals("1700000000", dao.getLoginTimestamp(context));
        // The later answer without ID also left the user type at NORMAL_TYPE.
        assertEquals(UserType.NORMAL_TYPE, dao.getCurUserType(context));
        assertTrue(dao.isLogonStatus(context));
        // IS_BINDING 1 is what makes isBind true.
        assertTrue(dao.isBind(context));
        assertEquals("Anna", dao.getDisplayName(context));
        assertEquals("s7", dao.getServerCode(context));
        // Binding flags come back as the strings stored, "1" here.
        assertEquals("1", dao.isFbBound(context));
        assertEquals("Anna F", dao.getFbName(context));
        assertEquals("1", dao.isHuaweiBound(context));
        UserInfo2 user = UserInfo2.getInstance();
        // UserInfo2 takes its login account from BINDING_USER, anna, not from LOGIN_ACCOUNT,
        // guest42.
        assertEquals("anna", user.getLoginAccount());
        assertEquals("u-42", user.getUid());
        assertEquals("s7", user.getServerId());
        assertEquals("Hero", user.getRoleName());
    }
}
