/*
 * Chooses RGBA4444 as the texture format on Android devices that need it, matched either by
 * manufacturer or by model name. It returns null everywhere else, including on every non-Android
 * libGDX backend. Each constant's name is the lowercase, underscore-separated prefix of a model
 * string.
 */
package com.draviria.util;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap.Format;

import java.util.Locale;

public enum BadDevices
{
	droid_x2,
	ally,
	milestone_x2,
	xt300,
	xt316,
	me525,
	gt_s5830,
	gt_i5500,
	gt_i5800,
	sph_m910,
	sph_m920,
	gt_s5570,
	gt_s5360,
	gt_i5503,
	shv_e120,
	sch_r880,
	sch_i100,
	sph_m900,
	gt_s5363,
	gt540,
	lg_gt540_swift,
	lg_p350,
	lg_e510,
	lg_c660,
	lg_ms910,
	htc_wildfire,
	thrive,
	e16,
	e15,
	e10,
	u20,
	t_mobile_mytouch_3g,
	hero200,
	htc_x515,
	zio,
	u8510,
	u8180,
	m865,
	m860,
	huawei_m860,
	u8650,
	huawei_u8652,
	t3020,
	n762,
	n860,
	zte_skate,
	zte_u,
	zte_t,
	wx445,
	zte_roamer,
	zte_t_u880,
	usccadr3305;
	
	/***
	 * In some devices we need to use some other texture format. So use this function.
	 * Adding a new device in the enum is enough.
	 * @return whether the normalized model name starts with this device's name
	 */
	public boolean isSameDevice(String model)
	{
		// Hyphens and plus signs become underscores and the text is lowercased before the prefix
		// test, so "GT-S5830i" becomes "gt_s5830i" and matches gt_s5830; a null model never
		// matches.
		return (model != null 
				&& model.replace("-", "_").toLowerCase(Locale.ENGLISH).replace("+", "_").toLowerCase(Locale.ENGLISH).startsWith(this.name().toLowerCase(Locale.ENGLISH))
				);
	}
	
	/**
	 * Get the texture format for the current device. Extraordinary hacks
	 * @return RGBA4444 for known bad devices, otherwise null
	 */
	public static Format getTextureFormatForDevice()
	{
		Format outputFormat = null;
		if(!Gdx.app.getType().equals(ApplicationType.Android))
		{
			return outputFormat;
		}
		
		String manufacturer = Utilities.getDeviceManufacturerDetails();
		
		//If device from manufacturers like huawei, kttech use RGBA4444
		//If new devices found, add the manufacturers in the IF condition
		if(manufacturer != null &&
				(	manufacturer.toLowerCase(Locale.ENGLISH).equals("huawei") 
					|| manufacturer.toLowerCase(Locale.ENGLISH).equals("kttech")
					|| manufacturer.toLowerCase(Locale.ENGLISH).equals("sharp")
				)
			) 
		{
			outputFormat = Format.RGBA4444;
		}
		else
		{
			//Check device by device
			String model = Utilities.getDeviceModel();
			// Spaces become underscores so that multi-word models can match: "Droid X2" turns into
			// "Droid_X2", which isSameDevice lowercases so it matches droid_x2.
			if(model != null) model = model.replaceAll(" ","_");
			//For droid. The droid special case
			if(model != null && model.toLowerCase(Locale.ENGLISH).equals("droid"))
			{
				outputFormat = Format.RGBA4444;
			}
			else
			{
				// Every match yields the same format, so the order of the constants only decides
				// where the loop stops.
				for(BadDevices sd : values())
				{
					if(sd.isSameDevice(model))
					{
						outputFormat = Format.RGBA4444;
						break;
					}
				}
			}
		}
		
		return outputFormat;
	}
}
