/*
 * When run, registers a LayoutSizeListener on the layout, so the board is drawn only after the
 * layout has real dimensions.
 */
package com.belrorex.memospeed.game;

import android.widget.RelativeLayout;

	class LayoutWaitTask implements Runnable {
		
		final GameActivity game;
		final RelativeLayout layout;
		
		LayoutWaitTask(GameActivity g, RelativeLayout r) {
			game = g;
			layout = r;
		}
		
		@Override
		public void run() {
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener(this));
		}
	}
