package com.belrorex.memospeed.game;

import android.widget.RelativeLayout;

	class LayoutWaitTask implements Runnable {
		
		final Zegv game;
		final RelativeLayout layout;
		
		LayoutWaitTask(Zegv g, RelativeLayout r) {
			game = g;
			layout = r;
		}
		
		@Override
		public void run() {
			// Width and height are read in a layout listener because they are zero before the
			// layout pass.
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener(this));
		}
	}
