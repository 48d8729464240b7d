package com.solrenor.lib;

import com.solrenor.lib.utils.Config;

/**
 * Switches of the chat UI, kept in the shared settings store.
 */
public class FIMKitConfigs {

    private static final FIMKitConfigs CONFIGS = new FIMKitConfigs();

    private final GeneralConfig generalConfig = new GeneralConfig();

    public static FIMKitConfigs getConfigs() {
        return CONFIGS;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public static class GeneralConfig {

        /**
         * Red packets in chat are off once SHOW_CHAT_HB is set, as in the live room.
         */
        public boolean isShowRedPack() {
            return !Config.getBoolean("SHOW_CHAT_HB", false);
        }

        public boolean isSupportAVCall() {
            return Config.getBoolean("SUPPORT_AV_CALL", true);
        }
    }
}
