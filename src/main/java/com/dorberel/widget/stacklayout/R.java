package com.dorberel.widget.stacklayout;

public final class R {
    public static final class attr {
        public static final int best_width_from_parent = 0x7f010000;
        public static final int fixed = 0x7f010001;
        public static final int need_shadow = 0x7f010002;
        public static final int anchorsList = 0x7f010003;
        public static final int anchor_index_for_open = 0x7f010004;
    }
    public static final class drawable {
        public static final int photo_shadow=0x7f020033;
    }
    public static final class id {
        public static final int stackLayout=0x7f050000;
        public static final int bottom=0x7f05000c;
        public static final int left=0x7f05000d;
        public static final int right=0x7f05000e;
        public static final int top=0x7f05000f;
    }
    public static final class styleable {
        /** Attributes that can be used with a StackLayoutParams.
           @see #StackLayoutParams_anchor_index_for_open
           @see #StackLayoutParams_anchorsList
           @see #StackLayoutParams_best_width_from_parent
           @see #StackLayoutParams_fixed
           @see #StackLayoutParams_need_shadow
         */
        public static final int[] StackLayoutParams = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.dorberel.widget.stacklayout.R.attr#anchor_index_for_open}
          attribute's value can be found in the {@link #StackLayoutParams} array.
         */
        public static final int StackLayoutParams_anchor_index_for_open = 4;
        /**
          <p>This symbol is the offset where the {@link com.dorberel.widget.stacklayout.R.attr#anchorsList}
          attribute's value can be found in the {@link #StackLayoutParams} array.
         */
        public static final int StackLayoutParams_anchorsList = 3;
        /**
          <p>This symbol is the offset where the {@link com.dorberel.widget.stacklayout.R.attr#best_width_from_parent}
          attribute's value can be found in the {@link #StackLayoutParams} array.
         */
        public static final int StackLayoutParams_best_width_from_parent = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorberel.widget.stacklayout.R.attr#fixed}
          attribute's value can be found in the {@link #StackLayoutParams} array.
         */
        public static final int StackLayoutParams_fixed = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorberel.widget.stacklayout.R.attr#need_shadow}
          attribute's value can be found in the {@link #StackLayoutParams} array.
         */
        public static final int StackLayoutParams_need_shadow = 2;
    };
}
