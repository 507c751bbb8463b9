/*
 * Stand-in for Urban Airship's config options (a push service, not rebuilt here).
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public boolean inProduction;
    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String gcmSender;
    public int notificationIcon;

    /** The key of the chosen environment. */
    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }

    public static class Builder {
        private final AirshipConfigOptions options = new AirshipConfigOptions();

        public Builder setInProduction(boolean inProduction) {
            options.inProduction = inProduction;
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            options.developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            options.developmentAppSecret = secret;
            return this;
        }

        public Builder setProductionAppKey(String key) {
            options.productionAppKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            options.productionAppSecret = secret;
            return this;
        }

        public Builder setGcmSender(String sender) {
            options.gcmSender = sender;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            options.notificationIcon = icon;
            return this;
        }

        /**
         * Returns the builder's own object each time, so setter calls after build still change
         * options already built; the real builder makes a new object.
         */
        public AirshipConfigOptions build() {
            return options;
        }
    }
}
