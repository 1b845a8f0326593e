// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.share.model;

public class GameRequestContent {
    public final String title;
    public final String message;
    public final String to;

    private GameRequestContent(Builder b) {
        title = b.title;
        message = b.message;
        to = b.to;
    }

    public static class Builder {
        private String title;
        private String message;
        private String to;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
