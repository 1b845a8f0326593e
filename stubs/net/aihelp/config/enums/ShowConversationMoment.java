// Stand-in for the AIHelp customer-service SDK.
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    ALWAYS, AFTER_MARKING_UNHELPFUL
}
