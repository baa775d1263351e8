package com.amazon.whisperjoin.deviceprovisioningservice;

public final class R {
    public static final class anim {
        public static final int delay_fade_anim = 2130771999;

        private anim() {
        }
    }

    public static final class id {
        public static final int apimageview = 2131361884;
        public static final int apparentlayout = 2131361885;
        public static final int approgressbar = 2131361886;
        public static final int apspinner_progressbar = 2131361887;
        public static final int apwebview = 2131361888;
        public static final int authchallengehandleactivitywebview = 2131361893;
        public static final int enrollwebview = 2131362091;
        public static final int signupandenrollwebview = 2131362534;

        private id() {
        }
    }

    public static final class integer {
        public static final int config_maskLocaleOrientationKeyboardKeyboardHiddenLayoutDirectionScreenSize = 2131427334;

        private integer() {
        }
    }

    public static final class layout {
        public static final int apwebviewlayout = 2131558429;
        public static final int authchallengehandleactivitylayout = 2131558430;
        public static final int enrollwebviewlayout = 2131558466;
        public static final int signupandenrollwebviewlayout = 2131558570;

        private layout() {
        }
    }

    private R() {
    }
}
