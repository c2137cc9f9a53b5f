// Stand-in for the Toutiao ad SDK (an ad service no registry serves, not rebuilt): only what the game
// calls, with a reward video that loads, caches and plays through to close on the main thread.
package com.bytedance.sdk.openadsdk;

/** What an ad request asks for. */
public class AdSlot {
    private String codeId;
    private int rewardAmount;
    private String rewardName;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * setSupportDeepLink, setAdCount, setImageAcceptedSize, setUserID, setOrientation and
         * setMediaExtra drop their values here, unlike the SDK's builder, which keeps them in the
         * slot.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }

    int getRewardAmount() {
        return rewardAmount;
    }

    String getRewardName() {
        return rewardName;
    }
}
