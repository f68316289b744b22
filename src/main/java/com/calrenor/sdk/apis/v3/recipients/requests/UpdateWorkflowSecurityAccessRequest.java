/*
 * Builds the JSON body that turns recipient authentication and the opening window on or off. A
 * caller creates the nested objects, fills them through setters and attaches them to the top
 * object. Nothing is read back, because no class here has a getter. Each level carries its own
 * enabled flag, and setting one flag does not change any other.
 */
package com.calrenor.sdk.apis.v3.recipients.requests;

/**
 * Body of the PUT that sets how a recipient must authenticate to open the package and when they
 * may open it (apply_to_all: for every recipient). Gson writes it whole, so the field names are
 * the JSON keys.
 */
public class UpdateWorkflowSecurityAccessRequest {
    /**
     * This is a primitive, so it is always present in the JSON. It goes out as false unless
     * setApplyToAll(true) was called.
     */
    private boolean apply_to_all;
    /**
     * This stays null when its setter is never called. Under Gson's default settings a null field
     * is left out of the body rather than sent as null.
     */
    private Authentication authentication;
    private AccessDuration access_duration;

    public void setApplyToAll(boolean apply_to_all) {
        this.apply_to_all = apply_to_all;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public void setAccessDuration(AccessDuration access_duration) {
        this.access_duration = access_duration;
    }

    /**
     * A password or an SMS code, whichever has enabled set.
     */
    public static class Authentication {
        /**
         * Like every boolean in this body, it can never be absent: a flag that was never set is
         * sent as false.
         */
        private boolean enabled;
        private Password password;
        private SmsOtp sms_otp;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPassword(Password password) {
            this.password = password;
        }

        public void setSmsOtp(SmsOtp sms_otp) {
            this.sms_otp = sms_otp;
        }

        public static class Password {
            private boolean enabled;
            /**
             * This is sent as plain text inside the body.
             */
            private String user_password;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setUserPassword(String user_password) {
                this.user_password = user_password;
            }
        }

        public static class SmsOtp {
            private boolean enabled;
            private String mobile_number;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setMobileNumber(String mobile_number) {
                this.mobile_number = mobile_number;
            }
        }
    }

    /**
     * Between two dates, or for a number of days, whichever has enabled set.
     */
    public static class AccessDuration {
        private boolean enabled;
        private DurationByDate duration_by_date;
        private DurationByDays duration_by_days;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setDurationByDate(DurationByDate duration_by_date) {
            this.duration_by_date = duration_by_date;
        }

        public void setDurationByDays(DurationByDays duration_by_days) {
            this.duration_by_days = duration_by_days;
        }

        public static class DurationByDate {
            private boolean enabled;
            private Duration duration;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setDuration(Duration duration) {
                this.duration = duration;
            }

            /**
             * It has the same simple name as DurationByDays.Duration, so code outside must qualify
             * it, e.g. new AccessDuration.DurationByDate.Duration().
             */
            public static class Duration {
                /**
                 * Both date-times are passed through as given; no format is checked here.
                 */
                private String start_date_time;
                private String end_date_time;

                public void setStartDateTime(String start_date_time) {
                    this.start_date_time = start_date_time;
                }

                public void setEndDateTime(String end_date_time) {
                    this.end_date_time = end_date_time;
                }
            }
        }

        public static class DurationByDays {
            private boolean enabled;
            private Duration duration;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setDuration(Duration duration) {
                this.duration = duration;
            }

            public static class Duration {
                /**
                 * The count of days is held as text, such as "7", not as a number.
                 */
                private String total_days;

                public void setTotalDays(String total_days) {
                    this.total_days = total_days;
                }
            }
        }
    }
}
