/*
 * Runs once after the next layout pass of the waiting task's layout. It stores the measured width
 * and height through the game's settings, draws the memorize board into the layout, then
 * unregisters itself so later layouts don't redraw.
 */
package com.belrorex.memospeed.game;

import android.view.ViewTreeObserver;

	class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
		
		final LayoutWaitTask waiter;

		LayoutSizeListener(LayoutWaitTask task) {
			waiter = task;
		}

		@Override
		public void onGlobalLayout() {
			final int layoutWidth = waiter.layout.getWidth();
			final int layoutHeight = waiter.layout.getHeight();
			waiter.game.settings.setBubbleAreaWidth(layoutWidth);
			waiter.game.settings.setBubbleAreaHeight(layoutHeight);
			waiter.game.drawMemorizeBoard(waiter.layout);
			waiter.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
