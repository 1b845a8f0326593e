// Stand-in for the AIHelp customer-service SDK: how the FAQ screen opens.
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig {
    public final ShowConversationMoment moment;
    public final ConversationConfig conversationConfig;

    private FaqConfig(Builder b) {
        moment = b.moment;
        conversationConfig = b.conversationConfig;
    }

    public static class Builder {
        private ShowConversationMoment moment = ShowConversationMoment.AFTER_MARKING_UNHELPFUL;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.moment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig config) {
            this.conversationConfig = config;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
