/*
 * Bridges a Unity game and the SyteVo SDK. Unity calls the public do* and reportData methods, and
 * the activity answers by sending "OnMsg" messages to the Unity object named through doBindUObj.
 * SDK callbacks reach Unity through callUnityFunc. Payments need a call order: a successful login
 * requests the store products, requestProductsSuccess stores them in allProducts, and doPay looks
 * products up there. initState holds the SDK init outcome until a Unity object is bound, so that
 * outcome is reported once.
 */
package com.pet.moyasdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.sytevo.lantian.sdk.BKProduct;
import com.sytevo.lantian.sdk.SyteVo;
import com.sytevo.lantian.sdk.LTUser;
import com.sytevo.lantian.sdk.MKShare;
import com.sytevo.lantian.sdk.MKShareDelegate;
import com.sytevo.lantian.sdk.QKInitCallBack;
import com.sytevo.lantian.sdk.QDShareType;
import com.sytevo.lantian.sdk.QYLoginCallBack;
import com.sytevo.lantian.sdk.QZTradeDelegate;
import com.sytevo.lantian.sdk.TLGameLevel;
import com.sytevo.lantian.sdk.TQGameUser;
import com.sytevo.lantian.sdk.ZRError;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHunterActivity extends UnityPlayerActivity implements QYLoginCallBack, MKShareDelegate, QZTradeDelegate, QKInitCallBack {

    private static final String TAG = "MainActivity";
    private String gameObjectName = null;
    /**
     * Init status read by doBindUObj: 1 means no failure seen yet, -1 means initFailure ran, and 0
     * means the status was already reported to Unity.
     */
    private int initState = 1;

    /**
     * Quits the app: moves the task back, finishes, opens the home screen and then kills its own
     * process, so nothing after this call runs.
     */
    public void Exit() {
        this.moveTaskToBack(true);
        finish();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates are registered before super.onCreate creates the Unity player, so SDK
        // callbacks fired during startup already find this activity.
        InitSdk();
        super.onCreate(savedInstanceState);
    }

    void InitSdk() {
        SyteVo sdk = SyteVo.shared();
        sdk.setLoginDelegate(this);
        sdk.setTradeDelegate(this);
        sdk.setShareDelegate(this);
    }

    @Override
    public void initSuccess(SyteVo syteVo) {
    }

    @Override
    public void initFailure(ZRError error) {
        initState = -1;
    }

    public void callUnityFunc(String msg, String json) {
        // Messages are dropped, not queued, until Unity has named a receiving object.
        if (TextUtils.isEmpty(gameObjectName)) return;
        String strMsg;
        // Joins name and payload with ';': msg OnLoginFailed with json "bad" gives
        // "OnLoginFailed;bad", an empty json leaves a trailing ';', and a null json sends the name
        // alone.
        if (json != null) {
            strMsg = msg + ";" + json;
        } else {
            strMsg = msg;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, "OnMsg", strMsg);
    }

    /**
     * Binds the receiving Unity object and reports the init result once; afterwards initState is
     * 0, and later calls only change the name.
     */
    public void doBindUObj(String uoName) {
        gameObjectName = uoName;
        if (initState == -1) {
            callUnityFunc("OnInitFailed", "");
        } else if (initState == 1) {
            JSONObject json = new JSONObject();
            try {
                // underMark is 1 when the SDK game level is TLGameLevel.ONE, otherwise 0.
                json.put("underMark", SyteVo.shared().getSDkGameLevel() == TLGameLevel.ONE ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callUnityFunc("OnInitSuccess", json.toString());
        }
        initState = 0;
    }


    public void doLogin() {
        SyteVo sdk = SyteVo.shared();
        // With no logged-in user, the result arrives later through loginSuccess or loginFailure;
        // otherwise the current user's id and token are sent at once.
        if (!sdk.userHasLogged()) {
            sdk.automaticLogin(MainHunterActivity.this);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("user", sdk.getUser().getID());
                json.put("token", sdk.getUser().getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            callUnityFunc("OnLoginSuccess", json.toString());
        }
    }

    public void doLogout(String url) {
        SyteVo api = SyteVo.shared();
        // The user center is shown only for a logged-in user, but the float window is dismissed in
        // both cases.
        if (api.userHasLogged()) {
            api.presentUserCenter(this);
        }
        api.dismisFloatWindow(this);
    }

    public void doOtherCall(String code) {
        SyteVo api = SyteVo.shared();
        // Codes "1", "2" and "3" open the help center, the sharing flow (only when logged in) and
        // the help conversation; any other code does nothing.
        if (code.equals("1")) {
            api.showAIHelpCenter(MainHunterActivity.this);
        }
        if (code.equals("2")) {
            if (api.userHasLogged()) {
                LTUser user = api.getUser();
                MKShare fb = api.getShare(QDShareType.Facebook);
                fb.showFB(MainHunterActivity.this, user);
            }
        }
        if (code.equals("3")) {
            api.startAIHelpConversation(MainHunterActivity.this);
        }
    }

    /**
     * @param json 支付参数（productId、serverId、roleId、orderId）
     */
    public void doPay(String json) {
        try {
            JSONObject map = new JSONObject(json);
            String productId = map.getString("productId");
            SyteVo api = SyteVo.shared();
            if (api.userHasLogged()) {
                BKProduct product = null;
                // Uses the first product whose identifier equals productId; an unknown id skips
                // the purchase without any message to Unity.
                for (int i = 0; i < allProducts.length; i++) {
                    if (productId.equals(allProducts[i].getIdentifier())) {
                        product = allProducts[i];
                        break;
                    }
                }
                if (null != product) {
                    JSONObject jsonObject = new JSONObject();
                    // getInt needs a numeric serverId, e.g. serverId 7 gives extra {"sid":7},
                    // while the server entry keeps it as a string; a missing key throws
                    // JSONException, caught below, so nothing is bought.
                    jsonObject.put("sid",map.getInt("serverId"));
                    String extra = jsonObject.toString();
                    HashMap<String, String> purchase = new HashMap<>();
                    purchase.put("server",map.getString("serverId"));
                    purchase.put("role",map.getString("roleId"));
                    purchase.put("extra1",extra);
                    purchase.put("extra2",map.getString("orderId"));
                    purchase.put("number","0");
                    api.purchaseProduct(this, product, purchase);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set by reportData type 1 and kept for later calls.
     */
    String roleServer = "";
    String roleName = "";

    public void reportData(String json) {
        try {
            JSONObject map = new JSONObject(json);
            int type = map.getInt("type");
            String eventName = "";
            // Each known type maps to a statistics event name; unknown types return without
            // sending anything.
            switch (type) {
                case 1:
                    eventName = "13-Play";
                    roleServer = map.getString("serverId");
                    roleName = map.getString("drname");
                    String roleId = map.getString("roleId");
                    // Besides naming the event "13-Play", type 1 submits the role to the SDK and
                    // shows the float window for it.
                    SyteVo.shared().submitGameUserInfor(roleServer, roleName, roleId);
                    String lang = SyteVo.shared().getLocale();
                    TQGameUser gameUser = new TQGameUser(roleName, roleServer, lang);
                    SyteVo.shared().presentFloatWindow(this, gameUser);
                    break;
                case 3: // 开始动画
                    eventName = "4-AnimationStart";
                    break;
                case 4: // 动画结束
                    eventName = "5-AnimationEnd";
                    break;
                case 5:
                    eventName = "11-Server";
                    break;
                case 9: // undermark
                    eventName = "9-undermark";
                    break;
                case 10: // language
                    // For example, languageType 2 gives "10-1-language-EN"; values outside 1 to 4
                    // send no event.
                    int languageType = map.getInt("languageType");
                    eventName = "10-1-language";
                    if (languageType == 1) { // 中文
                        eventName = eventName + "-ZH";
                    } else if (languageType == 2) { // 英文
                        eventName = eventName + "-EN";
                    } else if (languageType == 3) {// 繁体
                        eventName = eventName + "-FT";
                    } else if (languageType == 4) {
                        eventName = eventName + "-KR";
                    } else {
                        return;
                    }
                    break;
                case 6:
                    eventName = "12-Loading";
                    break;
                default:
                    return;
            }
            SyteVo.shared().sendCustomEventStatistics(getApplicationContext(), eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result first; when it reports the request as handled, the base class
        // never gets it.
        if (SyteVo.shared().onActivityResult(this, requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SyteVo.shared().onConfigurationChanged(newConfig, this);
    }

    @Override
    public void onShareSuccess() {
    }

    @Override
    public void onShareCancel() {
        // 分享被取消
    }

    @Override
    public void onShareError() {

    }

    @Override
    public void loginSuccess(LTUser user) {
        JSONObject json = new JSONObject();
        try {
            json.put("user", user.getID());
            json.put("token", user.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callUnityFunc("OnLoginSuccess", json.toString());
        // This request is what fills allProducts for doPay; its result comes back through
        // requestProductsSuccess.
        SyteVo.shared().getProductsFromStore(this);
        SyteVo.shared().sendCustomEventStatistics(getApplicationContext(), "8-SDKfinish");
    }

    @Override
    public void loginFailure(ZRError err) {
        // Reaches Unity as "OnLoginFailed;" followed by the error message.
        callUnityFunc("OnLoginFailed", err.getMessage());
    }

    @Override
    public void loginCancelled() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with inactive in onStop, so the SDK knows when the activity is visible.
        SyteVo.shared().active(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SyteVo.shared().inactive(this);
    }

    @Override
    public void consumeSuccess(Map<String, ?> transaction) {
    }

    @Override
    public void consumeFailure(ZRError err) {
    }

    private BKProduct[] allProducts;

    @Override
    public void buyProductSuccess(Map<String, Object> extInfo) {

    }

    @Override
    public void buyProductFailure(ZRError error) {

    }

    @Override
    public void requestProductsSuccess(BKProduct[] products) {
        // The array is copied, so doPay looks products up in this activity's own array.
        allProducts = products.clone();
        String param = "";
        // Each product appends "#id+symbol+price", so the list starts with '#': products a and b
        // give "#a+$+0.99#b+$+1.99", and an empty array sends an empty string.
        for (int i = 0; i < products.length; i++) {
            BKProduct product = products[i];
            param = String.format("%s#%s", param, String.format("%s+%s+%s", product.getIdentifier(), product.getCurrencySymbol(), product.getPri()));
        }
        callUnityFunc("OnGetProductList", param);
    }

    @Override
    public void requestProductsFailure(ZRError error) {

    }

}
