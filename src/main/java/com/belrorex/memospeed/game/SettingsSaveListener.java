package com.belrorex.memospeed.game;

import android.content.DialogInterface;
import android.widget.Spinner;

import java.util.StringTokenizer;

	class SettingsSaveListener implements DialogInterface.OnClickListener {
		
		final GameActivity game;
		final Spinner languageSpinner, bubbleSpinner;
		
		SettingsSaveListener(GameActivity g, Spinner language, Spinner bubbles) {
			game = g;
			languageSpinner = language;
			bubbleSpinner = bubbles;
		}
		
		@Override
		public void onClick(final DialogInterface dialog, final int id) {
			final int selectedLanguageIndex = languageSpinner.getSelectedItemPosition();
			// Position 0, or -1 when nothing is selected, stores no default language.
			if (selectedLanguageIndex <= 0)
				game.settings.setDefaultLanguage(null);
			else
				game.settings.setDefaultLanguage(game.languageCodes[selectedLanguageIndex]);
			
			try 
			{
				//This tokenizer splits the selected entry at a space, "\u201a", "\u4e2a" or "\u3064",
				//so that the first token is the number itself
				final StringTokenizer toks = 
						new StringTokenizer((String) bubbleSpinner.getSelectedItem(), " \u201a\u4e2a\u3064");
				// Example: "12 bubbles" gives 12. An entry with no leading number throws, and the
				// default is reset to 0.
				final int selectedNumber = Integer.valueOf(toks.nextToken());
				game.settings.setDefaultBubbles(selectedNumber);
			} catch (final Exception ex) { //Invalid number format or input number
				game.settings.setDefaultBubbles(0);
			}
			
			if (game.settings.getDefaultLanguage() != null)
				game.setLanguage(game.settings.getDefaultLanguage());
			// Resets to view 0, the only view where restoreState applies the default bubble count.
			game.settings.setCurrentView(0);
			dialog.dismiss();
		}
	}
