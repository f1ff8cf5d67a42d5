/*
 * Dismisses the dialog; showMessageDialog uses it for its single OK button.
 */
package com.belrorex.memospeed.game;

import android.content.DialogInterface;

final class OkClickListener implements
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
