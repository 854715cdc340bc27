package com.company.smsgateway;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher = 2131165328;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnSave = 2131230818;
        public static int btnStart = 2131230819;
        public static int btnStop = 2131230820;
        public static int inputBaseUrl = 2131230948;
        public static int inputDeviceName = 2131230949;
        public static int inputDeviceToken = 2131230950;
        public static int textLastError = 2131231171;
        public static int textLastMessage = 2131231172;
        public static int textSentToday = 2131231173;
        public static int textServiceStatus = 2131231174;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int btn_save = 2131623972;
        public static int btn_start = 2131623973;
        public static int btn_stop = 2131623974;
        public static int error_missing_settings = 2131623988;
        public static int error_permissions = 2131623989;
        public static int hint_base_url = 2131623994;
        public static int hint_device_name = 2131623995;
        public static int hint_device_token = 2131623996;
        public static int last_error = 2131623999;
        public static int last_message = 2131624000;
        public static int notification_channel = 2131624101;
        public static int notification_sent = 2131624102;
        public static int section_control = 2131624112;
        public static int section_settings = 2131624113;
        public static int sent_today = 2131624114;
        public static int service_running = 2131624115;
        public static int settings_saved = 2131624116;
        public static int status_running = 2131624120;
        public static int status_stopped = 2131624121;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SmsGateway = 2131690100;

        private style() {
        }
    }
}
