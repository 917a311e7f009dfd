/*
 * Tells which edition is installed from the app's package name. For example,
 * "com.ralretec.cebupaid" ends in "paid", so CheckResult gives 0; a name without that ending gives
 * 1.
 */
package com.ralretec.cebu.utill;

import android.content.Context;

/**
 * Tells the edition from the package name. Each city has a pair of editions, the paid one
 * ending in "paid" and the lite one; CheckResult gives 0 for Cebu's paid edition and 1 for its
 * lite edition.
 */
public class GetPackageName {
	public static final String PAID_SUFFIX = "paid";
	private String packageName;

	public GetPackageName(Context context) {
		packageName = context.getPackageName();
	}

	public boolean isYourPackageLiteVer() {
		// The check uses only the end of the name, so the rest of the package name does not
		// matter.
		return !packageName.endsWith(PAID_SUFFIX);
	}

	public int CheckResult() {
		return isYourPackageLiteVer() ? 1 : 0;
	}
}
