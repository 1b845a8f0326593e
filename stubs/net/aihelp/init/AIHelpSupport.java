// Stand-in for the AIHelp customer-service SDK (net.aihelp). init reports readiness to the callback
// on the main looper, as the SDK does once it has started; the screens asked for ("faq" or
// "conversation", with their config) and the user info given are recorded in memory, and nothing
// is shown or sent to a network.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.List;

public class AIHelpSupport {
    private static OnAIHelpInitializedCallback callback;
    private static boolean initialized;
    /** The screens shown, oldest first: "faq" or "conversation". */
    public static final List<String> shown = new ArrayList<>();
    public static FaqConfig lastFaqConfig;
    public static ConversationConfig lastConversationConfig;
    public static UserConfig userConfig;
    public static String appId;

    public static void init(Context context, String appKey, String domain, String id) {
        appId = id;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) {
                callback.onAIHelpInitialized();
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback cb) {
        callback = cb;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    public static void showConversation(ConversationConfig config) {
        if (initialized) {
            lastConversationConfig = config;
            shown.add("conversation");
        }
    }

    public static void showAllFAQSections(FaqConfig config) {
        if (initialized) {
            lastFaqConfig = config;
            shown.add("faq");
        }
    }
}
