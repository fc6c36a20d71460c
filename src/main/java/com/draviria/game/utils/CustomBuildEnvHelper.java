/*
 * Treats a build as HD whenever the build.hdbuild property exists and is non-blank; its actual
 * value is never inspected.
 */
package com.draviria.game.utils;

import android.content.Context;

import com.draviria.util.BuildEnvHelper;

public class CustomBuildEnvHelper extends BuildEnvHelper{

	public CustomBuildEnvHelper(String _buildPropsFileName, Context context) {
		super(_buildPropsFileName, context);
	}
	
	@Override
	public boolean isHDBuild() {
		String highres = buildEnvProps.getProperty("build.hdbuild");
		return highres != null && !highres.trim().equals("");
	}

}
