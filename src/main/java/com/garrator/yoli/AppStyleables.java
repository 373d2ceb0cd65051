package com.garrator.yoli;

/**
 * Attribute arrays of the app's custom views (declared in res/values/attrs.xml). The views read
 * them by position, so each array keeps the order of its attrs: the attr names sort in index
 * order, which is also the ascending id order obtainStyledAttributes needs.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class Attrs {

        private Attrs() {
        }

        /**
         * 0 ring colour, 1 top padding, 2 radius, 3 stroke width, 4 text size, 5 max,
         * 6 label text size, 7 progress colour.
         */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;

        /** 0 item title. */
        public static final int[] TelescopicItem = R.styleable.TelescopicItem;

        /** 0 height ratio, 1 width ratio. */
        public static final int[] EleImageView = R.styleable.EleImageView;

        /** 0 indicator text style. */
        public static final int[] VerticalRangeSeekBar = R.styleable.VerticalRangeSeekBar;
    }
}
