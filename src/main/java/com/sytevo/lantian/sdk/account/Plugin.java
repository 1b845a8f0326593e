/*
 * Connects SyteVo's events to the account screens and the server. An event launches QWActivity
 * with a case, onCreate2 opens the matching form, and the forms call back into the public request
 * methods. Each request method runs one PlatformApi call through request and ends in a Done; for
 * logins, the Done registers the user and hands it to loginUser. Products and purchases form a
 * second chain: requestProducts, Play prices in requestProductsSuccess, then purchase,
 * verifyOrder, Play's payment, buyProductSuccess, reportOrder and finally consumeSuccess.
 * pluginInit must run first, because it creates the api, loads the users and registers for events.
 */
package com.sytevo.lantian.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sytevo.lantian.sdk.AuthListener;
import com.sytevo.lantian.sdk.AuthProvider;
import com.sytevo.lantian.sdk.BKProduct;
import com.sytevo.lantian.sdk.DeviceInfoHelper;
import com.sytevo.lantian.sdk.DiscountProductInfo;
import com.sytevo.lantian.sdk.EventHandler;
import com.sytevo.lantian.sdk.KHBillingType;
import com.sytevo.lantian.sdk.LMPlugin;
import com.sytevo.lantian.sdk.LTUser;
import com.sytevo.lantian.sdk.NHWAccountBindDelegate;
import com.sytevo.lantian.sdk.NamedArgs;
import com.sytevo.lantian.sdk.PayInfo;
import com.sytevo.lantian.sdk.PaymentApi;
import com.sytevo.lantian.sdk.QZTradeDelegate;
import com.sytevo.lantian.sdk.SyteVo;
import com.sytevo.lantian.sdk.TBLogoutCallBack;
import com.sytevo.lantian.sdk.YQConstants;
import com.sytevo.lantian.sdk.ZRError;
import com.sytevo.lantian.vhaiw.ptkj.ui.AutomaticLoginFrom;
import com.sytevo.lantian.vhaiw.ptkj.ui.BindFrom;
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.MapCallback;
import com.sytevo.lantian.vhaiw.ptkj.ui.MenuForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.RegisterForm;
import com.sytevo.lantian.vhaiw.ui.ActivityDialog;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The account ("morlia") plugin: opens the login, automatic-login and user-centre screens in
 * QWActivity, runs the PlatformApi calls on a worker thread and answers on the main thread, keeps
 * the stored users (index 0 the latest, at most getMaxAccounts()) and reports every login with the
 * event event.platform.billing.userHasLogged.
 */
public class Plugin implements LMPlugin, EventHandler, QWActivity.ActivityListener, QZTradeDelegate, YQConstants {
    /**
     * These case names are passed to QWActivity.launch and read back in onCreate2 to choose the
     * first form.
     */
    private static final String CASE_LOGIN = "case.morlia.login";
    private static final String CASE_AUTOMATIC = "case.morlia.automatic";
    private static final String CASE_USER_CENTER = "case.morlia.uc";
    /**
     * Cap on the number of stored users, applied in registerUser and in loadUsers.
     */
    private static final int MAX_ACCOUNTS = 6;

    /**
     * Set by pluginInit and null before it runs, so getPluginInstance returns null until init.
     */
    public static Plugin pluginInstance;

    /**
     * Index 0 is the most recent user. persistUsers saves the list in this order and records index
     * 0 as the last user.
     */
    private final ArrayList<LTUser> users = new ArrayList<>();
    /**
     * Posts each request's result back to the main thread, where the forms and listeners run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null when no one is logged in; the user-centre event falls back to the login screen in that
     * case.
     */
    private LTUser currentUser;
    private PlatformApi api;
    private Context context;

    public static Plugin getPluginInstance() {
        return pluginInstance;
    }

    public PlatformApi getApi() {
        return api;
    }

    // ==================== LMPlugin ====================

    @Override
    public String pluginId() {
        return "com.sytevo.lantian.vhaiw.ptkj.Plugin";
    }

    @Override
    public String pluginName() {
        return "morlia";
    }

    @Override
    public String pluginVersion() {
        return null;
    }

    @Override
    public String pluginInVersion() {
        return null;
    }

    @Override
    public boolean pluginInit(Context app) {
        if (app == null) {
            return false;
        }
        // A second init of the same instance returns true without repeating setup. A different
        // instance takes over pluginInstance and sets everything up again.
        if (pluginInstance == this) {
            return true;
        }
        pluginInstance = this;
        // Stores the application context, which outlives the activities the forms run in.
        context = app.getApplicationContext();
        SyteVo sdk = SyteVo.shared();
        api = new PlatformApi();
        String host = sdk.getmRequestHost();
        api.setPlatformServer(host, sdk.getmRequestPort(), host == null ? "" : host, sdk.getmRequestPort());
        String appId = sdk.getValue("mosdk_morlia_app_id");
        api.setAppCredentials(appId == null ? "" : appId, "");
        loadUsers();
        AccountStore.Accessor.migrateLegacyAccounts(context);
        // From here on, SyteVo events reach handleEvent and QWActivity lifecycle calls reach the
        // methods ending in 2.
        sdk.addListener(this);
        QWActivity.addListener(this);
        return true;
    }

    @Override
    public boolean pluginActived(Context app) {
        return false;
    }

    @Override
    public boolean pluginInactived(Context app) {
        return false;
    }

    @Override
    public void pluginOnDestroy(Context context) {
    }

    @Override
    public void pluginDestory() {
        // Undoes the two registrations made in pluginInit. pluginInstance and the stored users are
        // left as they are.
        SyteVo.shared().removeListener(this);
        QWActivity.removeListener(this);
    }

    @Override
    public boolean pluginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean pluginNewIntent(Activity activity, Intent intent) {
        return false;
    }

    // ==================== events ====================

    @Override
    public boolean handleEvent(NamedArgs args) {
        // Null args are not consumed, so dispatch continues to later handlers.
        if (args == null) {
            return false;
        }
        // Each known name returns true, which ends dispatch to later handlers, and unknown names
        // return false. The context or activity is taken from the event's own args and cast
        // without checks.
        switch (args.getName()) {
            case "event.platform.user":
                // The answer is written into the event's own args rather than sent back; it is
                // null when nobody is logged in.
                args.putArg("arg.user", currentUser);
                return true;
            case "event.platform.login":
                QWActivity.Companion.launch((Context) args.getArg("arg.context"), CASE_LOGIN);
                return true;
            case "event.platform.launch.automatic.login.flow":
                QWActivity.Companion.launch((Context) args.getArg("arg.context"), CASE_AUTOMATIC);
                return true;
            case "event.platform.logout":
                logout((Context) args.getArg("arg.context"));
                return true;
            case "event.platform.uc":
                // The user centre needs a logged-in user, so without one the login screen opens
                // instead.
                QWActivity.Companion.launch((Context) args.getArg("arg.activity"), currentUser != null ? CASE_USER_CENTER : CASE_LOGIN);
                return true;
            case "event.platform.products":
                requestProducts((Activity) args.getArg("arg.activity"));
                return true;
            case "event.platform.purcharse":
                // checkPurchaseRecord can trigger this same event name again, which brings a
                // purchase without a server record back here.
                purchase(args);
                return true;
            case "event.platform.purcharse.record":
                checkPurchaseRecord(args);
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears only the current selection and the stored last-user id; the user stays in the users
     * list and on disk. The logout listener receives null as its argument.
     */
    private void logout(Context ctx) {
        currentUser = null;
        AccountStore.Accessor.setLastUser(ctx, "");
        TBLogoutCallBack listener = SyteVo.shared().getLogoutListener();
        if (listener != null) {
            listener.logoutSuccess(null);
        }
    }

    // ==================== QWActivity cases ====================

    @Override
    public boolean onCreate2(QWActivity activity, Bundle savedInstanceState) {
        String type = activity.getCase();
        HashMap<String, Object> args = new HashMap<>();
        // Any case this plugin did not launch returns false and opens no form.
        if (CASE_LOGIN.equals(type)) {
            activity.state(ChangeUserForm.class, args);
        } else if (CASE_AUTOMATIC.equals(type)) {
            activity.state(AutomaticLoginFrom.class, args);
        } else if (CASE_USER_CENTER.equals(type)) {
            args.put("arg.user", currentUser);
            activity.state(MenuForm.class, args);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy2(QWActivity activity) {
    }

    @Override
    public void onPause2(QWActivity activity) {
    }

    @Override
    public void onResume2(QWActivity activity) {
    }

    /**
     * Google and Facebook sign-in started from these screens answer to QWActivity; their plugins
     * get the result through SyteVo.
     */
    @Override
    public boolean onActivityResult2(QWActivity activity, int requestCode, int resultCode, Intent data) {
        return SyteVo.shared().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public boolean onNewIntent2(QWActivity activity, Intent intent) {
        return false;
    }

    @Override
    public void onConfigurationChanged2(QWActivity activity, Configuration newConfig) {
    }

    // ==================== stored users ====================

    public int getUserCount() {
        return users.size();
    }

    /**
     * An out-of-range index gives null instead of throwing.
     */
    public LTUser getUserAt(int index) {
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    public int getMaxAccounts() {
        return MAX_ACCOUNTS;
    }

    public boolean containsUser(String uid) {
        return indexOf(uid) >= 0;
    }

    /**
     * A linear scan by id over a list of at most MAX_ACCOUNTS entries.
     */
    private int indexOf(String uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getID().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Changes only memory: neither the list nor the last user is saved, so the removal lasts only
     * if persistUsers runs afterwards.
     */
    public void removeUser(String uid) {
        int index = indexOf(uid);
        if (index >= 0) {
            users.remove(index);
        }
        // Removing the current user also clears the selection, without calling the logout
        // listener.
        if (currentUser != null && currentUser.getID().equals(uid)) {
            currentUser = null;
        }
    }

    /** Selects the user: it moves to the front of the list, which is saved with it as the last user. */
    public void saveUser(Context ctx, LTUser user) {
        if (user != null) {
            registerUser(ctx, user, false, true, true);
        }
    }

    /**
     * Adds the user, or replaces the stored one with its id: in front when toFront, else at the end.
     * Users past getMaxAccounts() drop from the end.
     */
    public void registerUser(Context ctx, LTUser user, boolean select, boolean persist, boolean toFront) {
        // The old entry is removed first, so each id appears in the list at most once.
        int index = indexOf(user.getID());
        if (index >= 0) {
            users.remove(index);
        }
        if (toFront) {
            users.add(0, user);
        } else {
            // Without toFront, a replaced user returns to its old slot and a new user goes to the
            // end. For example, re-registering b in [a,b,c] removes it to give [a,c], then inserts
            // it at 1 to give [a,b,c] again.
            users.add(index >= 0 ? Math.min(index, users.size()) : users.size(), user);
        }
        // Trimming from the end drops the oldest entries. With 6 users stored and a new user put
        // in front, the sixth one falls off.
        while (users.size() > MAX_ACCOUNTS) {
            users.remove(users.size() - 1);
        }
        // select only sets currentUser; loginUser is what records the last user and reports the
        // login.
        if (select) {
            currentUser = user;
        }
        // persist writes the whole list and makes index 0 the stored last user.
        if (persist) {
            persistUsers(ctx);
        }
    }

    public LTUser registerUserBasic(QWActivity activity, String uid, String name, String token,
                                    boolean select, boolean persist, boolean toFront) {
        // If any part is null, this returns null without registering anything. Otherwise the
        // three-argument LTUser derives the account kind from the suffix on name.
        if (uid == null || name == null || token == null) {
            return null;
        }
        LTUser user = new LTUser(uid, name, token);
        registerUser(activity, user, select, persist, toFront);
        return user;
    }

    /**
     * Writes each stored user as a JSON object whose keys loadUsers reads back into the
     * ten-argument LTUser. The flags that constructor derives are not written.
     */
    public void persistUsers(Context ctx) {
        JSONArray list = new JSONArray();
        try {
            for (LTUser u : users) {
                JSONObject o = new JSONObject();
                o.put("id", u.getID());
                o.put("name", u.getName());
                // A user rebuilt from storage can have a null bindAccount. Putting null would
                // leave the key out, and getString in loadUsers would then throw, so null is
                // written as "".
                o.put("bind", u.getBindAccount() == null ? "" : u.getBindAccount());
                o.put("third", u.getThirdType());
                o.put("token", u.getToken());
                o.put("device", u.getDevice());
                o.put("guest", u.isGuestAccount());
                o.put("facebook", u.getFacebookID());
                o.put("google", u.getGoogleID());
                o.put("modifiers", u.getModifiers());
                list.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountStore.Accessor.setUserList(ctx, list.toString());
        // The last user is always the front of the list, or an empty id when the list is empty.
        AccountStore.Accessor.setLastUser(ctx, users.isEmpty() ? "" : users.get(0).getID());
    }

    private void loadUsers() {
        // Starts from an empty list, so each call replaces whatever was in memory.
        users.clear();
        String saved = AccountStore.Accessor.getUserList(context);
        if (saved.isEmpty()) {
            return;
        }
        try {
            JSONArray list = new JSONArray(saved);
            // Reads at most MAX_ACCOUNTS entries, even if more were saved.
            for (int i = 0; i < list.length() && users.size() < MAX_ACCOUNTS; i++) {
                JSONObject o = list.getJSONObject(i);
                users.add(new LTUser(o.getString("id"), o.getString("name"), o.getString("bind"),
                        o.getString("third"), o.getString("token"), o.getString("device"),
                        o.getBoolean("guest"), o.getString("facebook"), o.getString("google"),
                        o.getInt("modifiers")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LTUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns the same field as getCurrentUser.
     */
    public LTUser getLoggedInUser() {
        return currentUser;
    }

    // ==================== server calls ====================

    private interface Call {
        int run(HashMap<String, Object> result);
    }

    private interface Done {
        void run(int code, HashMap<String, Object> result);
    }

    /** Runs the call on a worker thread; done runs on the main thread with its code and result. */
    private void request(Call call, Done done) {
        // Starts a new thread for every call with no queue, so two requests can finish in either
        // order.
        new Thread(() -> {
            // The call fills this map and returns a code. The same map is handed to done, so done
            // reads exactly what the call stored in it.
            HashMap<String, Object> result = new HashMap<>();
            int code = call.run(result);
            mainHandler.post(() -> done.run(code, result));
        }).start();
    }

    private String deviceId() {
        return DeviceInfoHelper.INSTANCE.getDeviceId(context);
    }

    /** Shows why a request failed and makes the form's buttons usable again. */
    private void showFailure(QWActivity activity, int code, Map<String, Object> result) {
        DeviceInfoHelper helper = DeviceInfoHelper.INSTANCE;
        // Code 500200 shows the server's own message. The other listed codes map to string
        // resources, and any other code shows the unknown-error text.
        if (code == 500200) {
            helper.showError(activity, (String) result.get("message"));
        } else if (code == 100100) {
            helper.showErrorKey(activity, "mosdk_str_i_network_error");
        } else if (code == 100101) {
            helper.showErrorKey(activity, "mosdk_str_i_data_error");
        } else if (code == 100103) {
            helper.showErrorKey(activity, "mosdk_str_i_args_error");
        } else {
            helper.showErrorKey(activity, "mosdk_str_i_unknown_error");
        }
        // Only ChangeUserForm, RegisterForm and BindFrom have their buttons re-enabled; forms of
        // any other type are left untouched.
        ActivityDialog form = activity.getForm();
        if (form instanceof ChangeUserForm) {
            ((ChangeUserForm) form).setAllBtnSendersEnable();
        } else if (form instanceof RegisterForm) {
            ((RegisterForm) form).setAllBtnSendersEnable();
        } else if (form instanceof BindFrom) {
            ((BindFrom) form).setAllBtnSendersEnable();
        }
    }

    /** A login call's answer: the user it names is logged in, or the failure is shown. */
    private Done loginDone(QWActivity activity) {
        // A new Done is built for each request, so each answer is tied to the activity that asked.
        return (code, result) -> {
            if (code != 0) {
                showFailure(activity, code, result);
                return;
            }
            // Reads the user fields that the PlatformApi call stored in the result. If the id,
            // name or token is missing, the five-argument LTUser returns an empty user.
            LTUser user = new LTUser((String) result.get("user.id"), (String) result.get("user.name"),
                    (String) result.get("arg.user.bindaccount"), (String) result.get("arg.user.bind.third.account.type"),
                    (String) result.get("user.token"));
            // registerUser selects the user, puts it first and saves the list; loginUser then
            // records it as the last user and reports the login.
            registerUser(activity, user, true, true, true);
            loginUser(activity, user);
        };
    }

    public void requestLogin(QWActivity activity, String account, String passwordMd5) {
        // The device id is read on the calling thread before the worker starts.
        String device = deviceId();
        // passwordMd5 is forwarded as given; this class never hashes it.
        request(r -> api.loginAccount(r, account, passwordMd5, device), loginDone(activity));
    }

    public void requestTokenLogin(QWActivity activity, LTUser user) {
        requestTokenLogin(activity, user, false);
    }

    /**
     * Logs the stored user in by its token. When an automatic login fails, the login screen opens
     * with the account filled in.
     */
    public void requestTokenLogin(QWActivity activity, LTUser user, boolean automatic) {
        // The normal login answer runs first, so on failure the error shows before the login form
        // replaces the screen.
        Done login = loginDone(activity);
        request(r -> api.loginWithSession(r, user), (code, result) -> {
            login.run(code, result);
            if (code != 0 && automatic) {
                HashMap<String, Object> args = new HashMap<>();
                // The login form receives the stored account name under arg.user.name.
                args.put("arg.user.name", user.getName());
                activity.state(ChangeUserForm.class, args);
            }
        });
    }

    public void guestLogin(QWActivity activity) {
        String device = deviceId();
        request(r -> api.loginVisitor(r, device), (code, result) -> {
            // Only a successful guest login records the guest id. A failure still goes through
            // loginDone, which shows the error.
            if (code == 0) {
                AccountStore.Accessor.setGuestAccountId(activity, (String) result.get("user.id"));
            }
            loginDone(activity).run(code, result);
        });
    }

    /**
     * Starts the provider's sign-in; its answer comes to the form that set itself as the provider's
     * AuthListener.
     */
    public void startAuth(QWActivity activity, AuthProvider auth) {
        if (auth == null) {
            return;
        }
        // Providers look the activity up under different keys, so it is stored under all three.
        HashMap<String, Object> args = new HashMap<>();
        args.put("arg.fragment.activity", activity);
        args.put("arg.activity", activity);
        args.put("arg.context", activity);
        if ("auth.facebook".equals(auth.authId())) {
            // Facebook's login: login() with no activity only registers its result callback, and
            // requestPermissions reuses a usable token or opens Facebook's login screen.
            auth.login(new HashMap<>());
            auth.requestPermissions(args);
        } else {
            auth.login(args);
        }
    }

    public void startAuthFlow(QWActivity activity, AuthProvider provider) {
        startAuthFlow(activity, provider, false);
    }

    /** Logs into the platform with the token of a provider whose sign-in succeeded. */
    public void startAuthFlow(QWActivity activity, AuthProvider provider, boolean automatic) {
        // Facebook sends its user id in two arguments along with its access token. Any other
        // provider is treated as Google and sends only its id token.
        if ("auth.facebook".equals(provider.authId())) {
            // The token getters are read on the main thread before the request starts, and a null
            // value is forwarded as is.
            String userId = provider.getUserId();
            String token = provider.getAccessToken();
            request(r -> api.loginFacebook(r, userId, userId, token), loginDone(activity));
        } else {
            String idToken = provider.getIdToken();
            request(r -> api.loginGoogle(r, idToken), loginDone(activity));
        }
    }

    public void notifyLoginCancelled() {
        // Does nothing when no login listener is set.
        if (SyteVo.shared().getLoginListener() != null) {
            SyteVo.shared().getLoginListener().loginCancelled();
        }
    }

    public void requestQuickAccount(QWActivity activity, MapCallback callback) {
        // Unlike the other requests, this one logs no one in. The result goes to the callback with
        // the code under arg.return and the activity under arg.activity, and the callback decides
        // what happens next.
        request(api::registerRandomAccount, (code, result) -> {
            HashMap<String, Object> map = new HashMap<>(result);
            map.put("arg.return", code);
            map.put("arg.activity", activity);
            callback.onResult(map);
        });
    }

    public void requestJoinWithToken(QWActivity activity, String account, String passwordMd5, String email) {
        String device = deviceId();
        // A successful registration logs the new account in through loginDone, just like a
        // password login.
        request(r -> api.registerAccount(r, account, passwordMd5, email, device), loginDone(activity));
    }

    public void requestJoinAccount(QWActivity activity, String account, String passwordMd5, String phone, String areaCode) {
        String device = deviceId();
        // Works the same way as requestJoinWithToken, but registers with a phone number and area
        // code instead of an email.
        request(r -> api.registerPhoneAccount(r, account, passwordMd5, phone, areaCode, device), loginDone(activity));
    }

    public void bindAccount(QWActivity activity, String userId, String account, String passwordMd5, String email) {
        String device = deviceId();
        // userId names the account being bound; bindDone uses it to find the stored user to
        // replace.
        request(r -> api.bindAccount(r, userId, account, passwordMd5, email, device), bindDone(activity, userId));
    }

    public void requestBindWithThirdParty(QWActivity activity, String userId, String account, String passwordMd5,
                                          String phone, String areaCode) {
        String device = deviceId();
        request(r -> api.bindPhoneAccount(r, userId, account, passwordMd5, phone, areaCode, device), bindDone(activity, userId));
    }

    /** A bind's answer: the bound account replaces the stored user and the bind delegate is told. */
    private Done bindDone(QWActivity activity, String userId) {
        return (code, result) -> {
            // The delegate is read when the answer arrives, not when the request starts.
            NHWAccountBindDelegate delegate = SyteVo.shared().getBindDelegate();
            if (code != 0) {
                showFailure(activity, code, result);
                if (delegate != null) {
                    delegate.bindFailure(new ZRError(code, (String) result.get("message")));
                }
                return;
            }
            int index = indexOf(userId);
            // When userId is not in the list, the current user supplies the device and guest flag.
            // If there is no current user either, the device is empty and the guest flag is false.
            LTUser old = index >= 0 ? users.get(index) : currentUser;
            // The eight-argument LTUser parses the suffix on user.name, so the bound account's
            // kind comes from the server's name. modifiers restarts at 0.
            LTUser bound = new LTUser((String) result.get("user.id"), (String) result.get("user.name"),
                    (String) result.get("user.token"), old != null ? old.getDevice() : "",
                    old != null && old.isGuestAccount(), (String) result.get("user.facebook"),
                    (String) result.get("user.google"), 0);
            // The old entry is removed under its old id, because the server's user.id can differ
            // from it.
            if (index >= 0) {
                users.remove(index);
            }
            // The bound user becomes current only if the bound account was the current one. Either
            // way it goes to the front and the list is saved.
            registerUser(activity, bound, currentUser != null && currentUser.getID().equals(userId), true, true);
            if (delegate != null) {
                delegate.bindSuccess(bound);
            }
            // Goes back to the previous form when there is one; otherwise the activity is
            // dismissed.
            if (activity.canBack()) {
                activity.back();
            } else {
                activity.dismiss();
            }
        };
    }

    /** The statistic dotName for hytracker; blocking, so callers run it on their own thread. */
    public int authenticate(Map<String, Object> result, String dotName) {
        return api.reportDot(result, dotName);
    }

    // ==================== products and purchases ====================

    private BKProduct[] storeProducts;
    /**
     * activeProduct, activeActivity and reportedPurchase track one purchase in progress across the
     * billing callbacks. A second purchase started before consumeSuccess replaces them.
     */
    private BKProduct activeProduct;
    private Activity activeActivity;
    private Map<String, Object> reportedPurchase;

    private QZTradeDelegate tradeListener() {
        return SyteVo.shared().getTradeListener();
    }

    /**
     * The SDK's products (the asset that resourceloader read, else the server's list), priced by
     * Google Play when its billing is there; the discounts go to wyzf.
     */
    private void requestProducts(Activity activity) {
        // Locale and user id are read on the main thread before the request starts.
        String locale = SyteVo.shared().getLocale();
        String[] channels = {"gp"};
        String uid = currentUser == null ? null : currentUser.getID();
        request(r -> {
            // The SDK's own list is tried first. If that fails, the result map is cleared so
            // nothing from the first attempt mixes into the server list's answer.
            int code = api.loadSdkProducts(this, r, channels, locale, null, uid);
            if (code != 0) {
                r.clear();
                code = api.loadProductList(this, r, channels, locale, null, uid);
            }
            HashMap<String, Object> discounts = new HashMap<>();
            // Prices are fetched whatever the product lists returned, and this never changes the
            // code. Their products go under "discounts" only when the fetch succeeds.
            if (api.fetchProductPrices(this, discounts, channels, locale, null, uid) == 0) {
                r.put("discounts", discounts.get("products"));
            }
            return code;
        }, (code, result) -> {
            // The discount event fires even when both product lists failed.
            if (result.get("discounts") != null) {
                NamedArgs event = new NamedArgs(this, "event.platform.get.discountinfor.success");
                event.putArg("arg.discount.infor", result.get("discounts"));
                SyteVo.shared().trigger(event);
            }
            QZTradeDelegate listener = tradeListener();
            if (code != 0) {
                if (listener != null) {
                    listener.requestProductsFailure(new ZRError(code, (String) result.get("message")));
                }
                return;
            }
            // Kept so that requestProductsSuccess can merge Play's answer with these entries.
            storeProducts = (BKProduct[]) result.get("products");
            PaymentApi billing = SyteVo.shared().getBilling(KHBillingType.gp);
            // Without Google Play billing, the products go to the game unpriced. With it, the
            // answer comes back to this plugin's requestProductsSuccess or requestProductsFailure.
            if (billing == null) {
                if (listener != null) {
                    listener.requestProductsSuccess(storeProducts);
                }
            } else {
                // This plugin becomes the delegate before the query, so Play's answer comes here
                // instead of going straight to the game.
                billing.setTradeDelegate(this);
                billing.queryProducts(activity, storeProducts);
            }
        });
    }

    /** Google Play's prices for the SDK's products: each product it knows takes its price. */
    @Override
    public void requestProductsSuccess(BKProduct[] products) {
        // Keeps the SDK's order and count. For example, if the store list is [p1, p2] and Play
        // knows only p2, the result is [p1, p2 rebuilt from Play's fields with p2's internal
        // number].
        ArrayList<BKProduct> priced = new ArrayList<>();
        // A null storeProducts gives an empty product array.
        for (BKProduct store : storeProducts == null ? new BKProduct[0] : storeProducts) {
            BKProduct found = store;
            for (BKProduct gp : products) {
                if (gp.getIdentifier().equals(store.getIdentifier())) {
                    found = new BKProduct(gp.getIdentifier(), gp.getType(), gp.getLocale(), gp.getName(), gp.getDescription(),
                            gp.getPri(), gp.getCurrencyCode(), gp.getCurrencySymbol(), gp.getPAmountMicros(), store.getInternalNumber());
                }
            }
            priced.add(found);
        }
        QZTradeDelegate listener = tradeListener();
        if (listener != null) {
            listener.requestProductsSuccess(priced.toArray(new BKProduct[0]));
        }
    }

    @Override
    public void requestProductsFailure(ZRError error) {
        QZTradeDelegate listener = tradeListener();
        if (listener != null) {
            listener.requestProductsFailure(error);
        }
    }

    /** A Google Play purchase: the server's order, Play's payment, the report, then the consume. */
    private void purchase(NamedArgs args) {
        Activity activity = (Activity) args.getArg("arg.activity");
        BKProduct product = (BKProduct) args.getArg("arg.product");
        PaymentApi billing = SyteVo.shared().getBilling(KHBillingType.gp);
        QZTradeDelegate listener = tradeListener();
        // When nobody is logged in or Play billing is missing, the purchase fails with 300301
        // before anything starts.
        if (currentUser == null || billing == null) {
            if (listener != null) {
                listener.buyProductFailure(new ZRError(300301, currentUser == null ? "Not logged in" : "Google Play billing is not set up"));
            }
            return;
        }
        PayInfo payInfo = new PayInfo("", currentUser.getID(), deviceId(), api.getAppName(),
                (String) args.getArg("arg.server"), (String) args.getArg("arg.role"), product,
                (String) args.getArg("arg.extra.1"), (String) args.getArg("arg.extra.2"), "");
        // Remembered for consumeSuccess, which adds the product to the game's result and to the
        // end event.
        activeProduct = product;
        activeActivity = activity;
        NamedArgs start = new NamedArgs(this, "event.platform.billing.start");
        start.putArg("arg.channel", "gp");
        start.putArg("arg.product", product);
        start.putArg("arg.context", activity);
        // billing.start fires before the server order, so a failed order still follows a start
        // event but gets no end event.
        SyteVo.shared().trigger(start);
        // Play's payment opens only after the server accepts the order. This plugin becomes the
        // delegate first, so Play's result comes back to buyProductSuccess or buyProductFailure.
        request(r -> api.verifyOrder(r, payInfo), (code, result) -> {
            if (code != 0) {
                buyProductFailure(new ZRError(code, (String) result.get("message")));
                return;
            }
            billing.setTradeDelegate(this);
            billing.startPayment(activity, payInfo);
        });
    }

    /** Play has been paid: the server is told, then the purchase is consumed. */
    @Override
    public void buyProductSuccess(Map<String, Object> purchase) {
        // Copied on the main thread and merged into the worker's map, so reportOrder sees the
        // purchase fields.
        HashMap<String, Object> report = new HashMap<>(purchase);
        request(r -> {
            r.putAll(report);
            return api.reportOrder(r);
        }, (code, result) -> {
            if (code != 0) {
                buyProductFailure(new ZRError(code, (String) result.get("message")));
                return;
            }
            // Kept for consumeSuccess, which passes these fields to the game instead of the
            // consume result.
            reportedPurchase = report;
            PaymentApi billing = SyteVo.shared().getBilling(KHBillingType.gp);
            if (billing != null) {
                // The game is not told of the purchase here; it hears of it only in
                // consumeSuccess.
                billing.release();
            }
        });
    }

    @Override
    public void buyProductFailure(ZRError error) {
        QZTradeDelegate listener = tradeListener();
        if (listener != null) {
            listener.buyProductFailure(error);
        }
        // Clears only the product; activeActivity and reportedPurchase keep their values until the
        // next purchase or consume.
        activeProduct = null;
    }

    /**
     * The purchase is consumed: the game hears of it, with the server's order and the product, and
     * the billing end is announced.
     */
    @Override
    public void consumeSuccess(Map<String, ?> result) {
        QZTradeDelegate listener = tradeListener();
        // If reportOrder succeeded, the game gets those fields plus arg.product; otherwise it gets
        // the consume result's fields.
        HashMap<String, Object> bought = new HashMap<>(reportedPurchase != null ? reportedPurchase : result);
        if (activeProduct != null) {
            bought.put("arg.product", activeProduct);
        }
        if (listener != null) {
            listener.buyProductSuccess(bought);
            listener.consumeSuccess(result);
        }
        NamedArgs end = new NamedArgs(this, "event.platform.billing.end");
        // Channel and order are read from the merged map, so they are null when neither source had
        // them.
        end.putArg("arg.channel", bought.get("arg.channel"));
        end.putArg("arg.order", bought.get("arg.order"));
        end.putArg("arg.product", activeProduct);
        // Falls back to the application context when no activity was recorded.
        end.putArg("arg.context", activeActivity != null ? activeActivity : context);
        SyteVo.shared().trigger(end);
        // Cleared last, so the callbacks and event above still see the purchase.
        activeProduct = null;
        reportedPurchase = null;
    }

    @Override
    public void consumeFailure(ZRError error) {
        QZTradeDelegate listener = tradeListener();
        if (listener != null) {
            listener.consumeFailure(error);
        }
    }

    /**
     * Whether the player has bought through the server before decides the route: the web
     * payment, else Google Play. The server is asked once per user.
     */
    private void checkPurchaseRecord(NamedArgs args) {
        // With nobody logged in, the server is asked with an empty userid.
        String uid = currentUser == null ? "" : currentUser.getID();
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", uid);
        request(r -> api.checkQualification(r, params), (code, result) -> {
            if (code != 0) {
                buyProductFailure(new ZRError(code, (String) result.get("message")));
                return;
            }
            AccountStore.Accessor.setShouldGetPtRecordFromServer(context, false, uid);
            // Only Integer 1 counts as a record. A 1 of any other type means no record, so the
            // Play route is taken.
            boolean hasRecord = Integer.valueOf(1).equals(result.get("hasRecord"));
            // Without a record, the event re-enters handleEvent as event.platform.purcharse and
            // starts purchase with the same args.
            NamedArgs next = new NamedArgs(this, hasRecord ? "event.platform.wyzf.start" : "event.platform.purcharse");
            // Copies only these named args; any other args on the original event are not passed
            // on.
            for (String name : new String[]{"arg.activity", "arg.product", "arg.product.number", "arg.server", "arg.role", "arg.extra.1", "arg.extra.2"}) {
                next.putArg(name, args.getArg(name));
            }
            SyteVo.shared().trigger(next);
        });
    }

    // ==================== login completion ====================

    /** The user is now current; the tips the config asks for come first, then the login is reported. */
    public void loginUser(QWActivity activity, LTUser user) {
        // currentUser and the last user are set before the tips appear, so both hold while the
        // tips are showing.
        currentUser = user;
        AccountStore.Accessor.setLastUser(activity, user.getID());
        // A true result from showUpdatelTips means it has taken over, and onUserLoggedIn is not
        // called here.
        if (!SyteVo.shared().showUpdatelTips(activity, user)) {
            onUserLoggedIn(activity, user);
        }
    }

    public void onUserLoggedIn(QWActivity activity, LTUser user) {
        // Handlers read the activity from arg.activity and the user from arg.user.
        NamedArgs event = new NamedArgs(this, "event.platform.billing.userHasLogged");
        event.putArg("arg.activity", activity);
        event.putArg("arg.user", user);
        SyteVo.shared().trigger(event);
    }
}
