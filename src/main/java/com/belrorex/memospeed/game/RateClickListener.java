/*
 * Handles the rate-now button: it closes the dialog, stores the rating flag so showRatePromptIfDue
 * stops asking, then opens this app's store page.
 */
package com.belrorex.memospeed.game;

import android.app.Activity;
import android.content.DialogInterface;

final class RateClickListener implements
DialogInterface.OnClickListener
{
	final Activity activity;

	RateClickListener(
	    final Activity act )
	{
	    activity = act;
	}

	@Override
	public void onClick(
	    final DialogInterface di,
	    final int id )
	{
	    di.dismiss();
	    GamePreferences.setRatingDone( activity, true );
	    GamePreferences.openAppStorePage( activity );
	}
}
