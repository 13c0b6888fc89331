package com.quatelix.ghostparty.en.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int sdkicon = 0x7f060096;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0c001b;
        public static final int yh_facebook_app_id = 0x7f0c005e;
        public static final int yh_facebook_login_protocol_scheme = 0x7f0c005f;
        public static final int yh_google_server_client_id = 0x7f0c0060;

        private string() {

        }
    }
}
