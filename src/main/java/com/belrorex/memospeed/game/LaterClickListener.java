/*
 * Only closes the dialog, leaving the rating flag unset so the prompt can return.
 */
package com.belrorex.memospeed.game;

import android.content.DialogInterface;

final class LaterClickListener implements
DialogInterface.OnClickListener
{

	@Override
	public void onClick(
	    final DialogInterface di,
	    final int id )
	{
	    di.dismiss();
	}

}
