// Stand-in for the AIHelp customer-service SDK: how the conversation screen opens.
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    public final ConversationIntent intent;
    public final boolean alwaysShowHumanSupportButton;
    public final String welcomeMessage;

    private ConversationConfig(Builder b) {
        intent = b.intent;
        alwaysShowHumanSupportButton = b.alwaysShowHumanSupportButton;
        welcomeMessage = b.welcomeMessage;
    }

    public static class Builder {
        private ConversationIntent intent = ConversationIntent.BOT_SUPPORT;
        private boolean alwaysShowHumanSupportButton;
        private String welcomeMessage;

        public Builder setConversationIntent(ConversationIntent intent) {
            this.intent = intent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            this.alwaysShowHumanSupportButton = show;
            return this;
        }

        public Builder setWelcomeMessage(String message) {
            this.welcomeMessage = message;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
