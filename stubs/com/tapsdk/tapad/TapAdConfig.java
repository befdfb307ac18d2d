// Stand-in for the ad SDK: the media config that init checks.
package com.tapsdk.tapad;

public final class TapAdConfig {
    long mediaId;
    String mediaName;
    String mediaKey;

    public static final class Builder {
        private final TapAdConfig config = new TapAdConfig();

        public Builder withMediaId(long mediaId) { config.mediaId = mediaId; return this; }

        public Builder withMediaName(String mediaName) { config.mediaName = mediaName; return this; }

        public Builder withMediaKey(String mediaKey) { config.mediaKey = mediaKey; return this; }

        // The stand-in has no debug output and reads no device data, so these only chain.
        public Builder enableDebug(boolean enable) { return this; }

        public Builder withCustomController(TapAdCustomController controller) { return this; }

        public TapAdConfig build() { return config; }
    }
}
