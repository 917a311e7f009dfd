/*
 * Builds the market link to the paid edition and shows the prompt that offers it. It also gives
 * the ad-list URL. The prompt's OK button opens the market link through an ACTION_VIEW intent;
 * Cancel only closes the dialog.
 */
package com.ralretec.cebu.utill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralretec.cebupaid.R;

/**
 * Links to the market page of the paid edition and to the ad list.
 */
public class MarketLinker {
	private static final String PAID_PACKAGE = "com.ralretec.cebupaid";
	private static final String AD_LIST_URL = "http://ads.example/xml/MobileAdList.php?MobileCode=partner&AreaCode=";
	private Context context;

	public MarketLinker(Context context) {
		this.context = context;
	}

	/** The "get the full version" prompt of the lite edition. */
	public void show() {
		new AlertDialog.Builder(context)
			.setTitle(R.string.alert)
			.setMessage(R.string.full_version)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Uses the same link getMarketLinkURL returns, so the prompt and the other
					// callers open the same market page.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketLinkURL())));
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	public String getMarketLinkURL() {
		// A market URI for the paid package, whichever edition is running.
		return "market://details?id=" + PAID_PACKAGE;
	}

	/** The ad list; the caller appends the area code and the client's details. */
	public String getAdMobURL() {
		// The URL ends at the AreaCode parameter, so the code can be appended directly.
		return AD_LIST_URL;
	}
}
