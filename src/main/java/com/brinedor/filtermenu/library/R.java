package com.brinedor.filtermenu.library;

public final class R {
	public static final class attr {
		public static final int fm_centerBottom = 0x7f0101bb;
		public static final int fm_centerHorizontal = 0x7f0101b9;
		public static final int fm_centerLeft = 0x7f0101b6;
		public static final int fm_centerRight = 0x7f0101b7;
		public static final int fm_centerTop = 0x7f0101b8;
		public static final int fm_centerVertical = 0x7f0101ba;
		public static final int fm_collapsedRadius = 0x7f0101b5;
		public static final int fm_expandedRadius = 0x7f0101b4;
		public static final int fm_primaryColor = 0x7f0101b2;
		public static final int fm_primaryDarkColor = 0x7f0101b3;
		public static final int fm_sweepAngle = 0x7f0101bc;
	}
	public static final class drawable {
		public static final int bg_circle_pressed = 0x7f02005e;
		public static final int bg_menu_item = 0x7f020060;
		public static final int ic_cancel = 0x7f020136;
	}
	public static final class layout {
		public static final int menu_item = 0x7f04009e;
	}
	public static final class styleable {
		public static final int[] FilterMenuLayout = {
			0x7f0101b2, 0x7f0101b3, 0x7f0101b4, 0x7f0101b5,
			0x7f0101b6, 0x7f0101b7, 0x7f0101b8, 0x7f0101b9,
			0x7f0101ba, 0x7f0101bb, 0x7f0101bc
		};
		public static final int FilterMenuLayout_fm_centerBottom = 9;
		public static final int FilterMenuLayout_fm_centerHorizontal = 7;
		public static final int FilterMenuLayout_fm_centerLeft = 4;
		public static final int FilterMenuLayout_fm_centerRight = 5;
		public static final int FilterMenuLayout_fm_centerTop = 6;
		public static final int FilterMenuLayout_fm_centerVertical = 8;
		public static final int FilterMenuLayout_fm_collapsedRadius = 3;
		public static final int FilterMenuLayout_fm_expandedRadius = 2;
		public static final int FilterMenuLayout_fm_primaryColor = 0;
		public static final int FilterMenuLayout_fm_primaryDarkColor = 1;
		public static final int FilterMenuLayout_fm_sweepAngle = 10;
	}
}
