package com.jaltato.customview;

public final class R {
	public static final class attr {
		public static final int rll_bg = 0x7f0100ef;
		public static final int rll_textcolor = 0x7f0100f0;
		public static final int rll_header_progress = 0x7f0100f1;
		public static final int rll_header_progress_size = 0x7f0100f3;
		public static final int rll_header_arrow_width = 0x7f0100f4;
		public static final int rll_header_arrow_height = 0x7f0100f5;
		public static final int rll_header_title_size = 0x7f0100f6;
		public static final int rll_header_subtitle_size = 0x7f0100f7;
		public static final int rll_header_content_margin = 0x7f0100f8;
		public static final int rll_header_hint_normal = 0x7f0100f9;
		public static final int rll_header_hint_ready = 0x7f0100fa;
		public static final int rll_header_hint_loading = 0x7f0100fb;
		public static final int rll_header_last_time = 0x7f0100fc;
		public static final int rll_header_time_justnow = 0x7f0100fd;
		public static final int rll_header_time_minutes = 0x7f0100fe;
		public static final int rll_header_time_hours = 0x7f0100ff;
		public static final int rll_header_time_days = 0x7f010100;
		public static final int rll_header_height = 0x7f010101;
		public static final int rll_footer_content_margin = 0x7f010102;
		public static final int rll_footer_progress_size = 0x7f010103;
		public static final int rll_footer_title_size = 0x7f010104;
		public static final int rll_footer_progress = 0x7f010105;
		public static final int rll_footer_hint_normal = 0x7f010106;
		public static final int rll_footer_hint_ready = 0x7f010107;
		public static final int rll_footer_hint_loading = 0x7f010108;
		public static final int rll_footer_no_more_data = 0x7f010109;
		public static final int rll_footer_height = 0x7f01010a;
		public static final int rll_arrow = 0x7f0100f2;
		public static final int spanCount = 0x7f0100ec;
		public static final int reverseLayout = 0x7f0100ed;
		public static final int layoutManager = 0x7f0100eb;
		public static final int stackFromEnd = 0x7f0100ee;
	}
	public static final class color {
		public static final int rll_layout_bg_color = 0x7f0a0059;
		public static final int rll_text_color = 0x7f0a005a;
	}
	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07005c;
		public static final int rll_footer_content_margin = 0x7f07006b;
		public static final int rll_footer_height = 0x7f07006c;
		public static final int rll_footer_progress_size = 0x7f07006d;
		public static final int rll_footer_title_size = 0x7f07006e;
		public static final int rll_header_arrow_height = 0x7f07006f;
		public static final int rll_header_arrow_width = 0x7f070070;
		public static final int rll_header_content_margin = 0x7f070071;
		public static final int rll_header_height = 0x7f070072;
		public static final int rll_header_progress_size = 0x7f070073;
		public static final int rll_header_subtitle_size = 0x7f070074;
		public static final int rll_header_title_size = 0x7f070075;
	}
	public static final class drawable {
		public static final int rll_arrow = 0x7f020142;
		public static final int rll_progress = 0x7f020143;
	}
	public static final class id {
		public static final int item_touch_helper_previous_elevation = 0x7f0c0005;
		public static final int header_ll_content = 0x7f0c0111;
		public static final int header_rl_content = 0x7f0c0110;
		public static final int header_pb_arrow = 0x7f0c0117;
		public static final int footer_fl_root = 0x7f0c010b;
		public static final int footer_ll_content = 0x7f0c010c;
		public static final int footer_pb = 0x7f0c010d;
		public static final int footer_tv_title = 0x7f0c010e;
		public static final int header_ll_root = 0x7f0c010f;
		public static final int header_rl_left = 0x7f0c0115;
		public static final int header_iv_arrow = 0x7f0c0116;
		public static final int header_tv_time = 0x7f0c0114;
		public static final int header_tv_tip_time = 0x7f0c0113;
		public static final int header_tv_title = 0x7f0c0112;
	}
	public static final class layout {
		public static final int rll_footer_view = 0x7f030062;
		public static final int rll_header_view = 0x7f030063;
	}
	public static final class string {
		public static final int app_name = 0x7f060030;
		public static final int rll_footer_hint_normal = 0x7f0600e6;
		public static final int rll_footer_hint_ready = 0x7f0600e7;
		public static final int rll_footer_hint_loading = 0x7f0600e5;
		public static final int rll_footer_no_more_data = 0x7f0600e8;
		public static final int rll_header_hint_normal = 0x7f0600ea;
		public static final int rll_header_hint_ready = 0x7f0600eb;
		public static final int rll_header_hint_loading = 0x7f0600e9;
		public static final int rll_header_last_time = 0x7f0600ec;
		public static final int rll_header_time_justnow = 0x7f0600ef;
		public static final int rll_header_time_minutes = 0x7f0600f0;
		public static final int rll_header_time_hours = 0x7f0600ee;
		public static final int rll_header_time_days = 0x7f0600ed;
	}
	public static final class styleable {
		public static final int[] RecyclerView = { 0x010100c4, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee };
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#orientation}
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 * @attr name android:orientation
		 */
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;
		/**
		 * Attributes that can be used with a RefreshLoadMoreLayout.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_arrow com.jaltato.customview:rll_arrow}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_bg com.jaltato.customview:rll_bg}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_content_margin com.jaltato.customview:rll_footer_content_margin}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_height com.jaltato.customview:rll_footer_height}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_hint_loading com.jaltato.customview:rll_footer_hint_loading}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_hint_normal com.jaltato.customview:rll_footer_hint_normal}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_hint_ready com.jaltato.customview:rll_footer_hint_ready}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_no_more_data com.jaltato.customview:rll_footer_no_more_data}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_progress com.jaltato.customview:rll_footer_progress}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_progress_size com.jaltato.customview:rll_footer_progress_size}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_footer_title_size com.jaltato.customview:rll_footer_title_size}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_arrow_height com.jaltato.customview:rll_header_arrow_height}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_arrow_width com.jaltato.customview:rll_header_arrow_width}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_content_margin com.jaltato.customview:rll_header_content_margin}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_height com.jaltato.customview:rll_header_height}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_hint_loading com.jaltato.customview:rll_header_hint_loading}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_hint_normal com.jaltato.customview:rll_header_hint_normal}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_hint_ready com.jaltato.customview:rll_header_hint_ready}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_last_time com.jaltato.customview:rll_header_last_time}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_progress com.jaltato.customview:rll_header_progress}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_progress_size com.jaltato.customview:rll_header_progress_size}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_subtitle_size com.jaltato.customview:rll_header_subtitle_size}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_time_days com.jaltato.customview:rll_header_time_days}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_time_hours com.jaltato.customview:rll_header_time_hours}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_time_justnow com.jaltato.customview:rll_header_time_justnow}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_time_minutes com.jaltato.customview:rll_header_time_minutes}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_header_title_size com.jaltato.customview:rll_header_title_size}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RefreshLoadMoreLayout_rll_textcolor com.jaltato.customview:rll_textcolor}</code></td><td></td></tr>
		 * </table>
		 * @see #RefreshLoadMoreLayout_rll_arrow
		 * @see #RefreshLoadMoreLayout_rll_bg
		 * @see #RefreshLoadMoreLayout_rll_footer_content_margin
		 * @see #RefreshLoadMoreLayout_rll_footer_height
		 * @see #RefreshLoadMoreLayout_rll_footer_hint_loading
		 * @see #RefreshLoadMoreLayout_rll_footer_hint_normal
		 * @see #RefreshLoadMoreLayout_rll_footer_hint_ready
		 * @see #RefreshLoadMoreLayout_rll_footer_no_more_data
		 * @see #RefreshLoadMoreLayout_rll_footer_progress
		 * @see #RefreshLoadMoreLayout_rll_footer_progress_size
		 * @see #RefreshLoadMoreLayout_rll_footer_title_size
		 * @see #RefreshLoadMoreLayout_rll_header_arrow_height
		 * @see #RefreshLoadMoreLayout_rll_header_arrow_width
		 * @see #RefreshLoadMoreLayout_rll_header_content_margin
		 * @see #RefreshLoadMoreLayout_rll_header_height
		 * @see #RefreshLoadMoreLayout_rll_header_hint_loading
		 * @see #RefreshLoadMoreLayout_rll_header_hint_normal
		 * @see #RefreshLoadMoreLayout_rll_header_hint_ready
		 * @see #RefreshLoadMoreLayout_rll_header_last_time
		 * @see #RefreshLoadMoreLayout_rll_header_progress
		 * @see #RefreshLoadMoreLayout_rll_header_progress_size
		 * @see #RefreshLoadMoreLayout_rll_header_subtitle_size
		 * @see #RefreshLoadMoreLayout_rll_header_time_days
		 * @see #RefreshLoadMoreLayout_rll_header_time_hours
		 * @see #RefreshLoadMoreLayout_rll_header_time_justnow
		 * @see #RefreshLoadMoreLayout_rll_header_time_minutes
		 * @see #RefreshLoadMoreLayout_rll_header_title_size
		 * @see #RefreshLoadMoreLayout_rll_textcolor
		 */
		public static final int[] RefreshLoadMoreLayout = { 0x7f0100ef, 0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102, 0x7f010103, 0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107, 0x7f010108, 0x7f010109, 0x7f01010a };
		public static final int RefreshLoadMoreLayout_rll_arrow = 3;
		public static final int RefreshLoadMoreLayout_rll_bg = 0;
		public static final int RefreshLoadMoreLayout_rll_footer_content_margin = 19;
		public static final int RefreshLoadMoreLayout_rll_footer_height = 27;
		public static final int RefreshLoadMoreLayout_rll_footer_hint_loading = 25;
		public static final int RefreshLoadMoreLayout_rll_footer_hint_normal = 23;
		public static final int RefreshLoadMoreLayout_rll_footer_hint_ready = 24;
		public static final int RefreshLoadMoreLayout_rll_footer_no_more_data = 26;
		public static final int RefreshLoadMoreLayout_rll_footer_progress = 22;
		public static final int RefreshLoadMoreLayout_rll_footer_progress_size = 20;
		public static final int RefreshLoadMoreLayout_rll_footer_title_size = 21;
		public static final int RefreshLoadMoreLayout_rll_header_arrow_height = 6;
		public static final int RefreshLoadMoreLayout_rll_header_arrow_width = 5;
		public static final int RefreshLoadMoreLayout_rll_header_content_margin = 9;
		public static final int RefreshLoadMoreLayout_rll_header_height = 18;
		public static final int RefreshLoadMoreLayout_rll_header_hint_loading = 12;
		public static final int RefreshLoadMoreLayout_rll_header_hint_normal = 10;
		public static final int RefreshLoadMoreLayout_rll_header_hint_ready = 11;
		public static final int RefreshLoadMoreLayout_rll_header_last_time = 13;
		public static final int RefreshLoadMoreLayout_rll_header_progress = 2;
		public static final int RefreshLoadMoreLayout_rll_header_progress_size = 4;
		public static final int RefreshLoadMoreLayout_rll_header_subtitle_size = 8;
		public static final int RefreshLoadMoreLayout_rll_header_time_days = 17;
		public static final int RefreshLoadMoreLayout_rll_header_time_hours = 16;
		public static final int RefreshLoadMoreLayout_rll_header_time_justnow = 14;
		public static final int RefreshLoadMoreLayout_rll_header_time_minutes = 15;
		public static final int RefreshLoadMoreLayout_rll_header_title_size = 7;
		public static final int RefreshLoadMoreLayout_rll_textcolor = 1;
	}
}
