/*
 * Holds the branding palette: a colors object with thirteen level keys, one getter for each. Each
 * value is kept exactly as sent, and nothing here parses or checks it, so a missing level reads as
 * null and must be handled before the text is turned into a colour.
 */
package com.calrenor.sdk.apis.v3.branding;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Branding colours, thirteen levels, each a "#RRGGBB" string.
 */
public class BrandingResponse extends Response implements Serializable {
    /**
     * Null when the body has no colors key, so getColors() must be checked before any level is
     * read.
     */
    private Colors colors;

    public Colors getColors() {
        return colors;
    }

    public static class Colors implements Serializable {
        /**
         * Each level maps to its own snake_case key; the levels are independent, and none falls
         * back to another.
         */
        private String level_one;
        private String level_two;
        private String level_three;
        private String level_four;
        private String level_five;
        private String level_six;
        private String level_seven;
        private String level_eight;
        private String level_nine;
        private String level_ten;
        private String level_eleven;
        private String level_twelve;
        private String level_thirteen;

        public String getLevelOne() {
            return level_one;
        }

        public String getLevelTwo() {
            return level_two;
        }

        public String getLevelThree() {
            return level_three;
        }

        public String getLevelFour() {
            return level_four;
        }

        public String getLevelFive() {
            return level_five;
        }

        public String getLevelSix() {
            return level_six;
        }

        public String getLevelSeven() {
            return level_seven;
        }

        public String getLevelEight() {
            return level_eight;
        }

        public String getLevelNine() {
            return level_nine;
        }

        public String getLevelTen() {
            return level_ten;
        }

        public String getLevelEleven() {
            return level_eleven;
        }

        public String getLevelTwelve() {
            return level_twelve;
        }

        public String getLevelThirteen() {
            return level_thirteen;
        }
    }
}
