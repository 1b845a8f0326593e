// Stand-in for the AIHelp customer-service SDK: told once the SDK is ready.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
