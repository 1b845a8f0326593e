// Stand-in for the AIHelp customer-service SDK: the player's user info.
package net.aihelp.config;

public class UserConfig {
    public final String userId;
    public final String serverId;
    public final String userName;

    private UserConfig(Builder b) {
        userId = b.userId;
        serverId = b.serverId;
        userName = b.userName;
    }

    public static class Builder {
        private String userId;
        private String serverId;
        private String userName;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
