/*
 * Lets the base filler fill the app and SDK details first, then sets this SDK's partner and
 * product ids and its fixed SDK id and version. Because the super call runs first, these
 * assignments replace any base values for the same fields.
 */
package com.startapp.android.soda.model.request.fillers;

import android.content.Context;

import com.startapp.android.common.model.request.elements.AppDetails;
import com.startapp.android.common.model.request.elements.SDKDetails;
import com.startapp.android.common.model.request.fillers.BaseRequestFiller;
import com.startapp.android.soda.identity.SodaIdProvider;

public class SodaRequestFiller extends BaseRequestFiller {

	@Override
	public void fill(Context context, AppDetails appDetails){
		super.fill(context, appDetails);
		appDetails.setPartnerId(SodaIdProvider.getPartnerId());
		appDetails.setProductId(SodaIdProvider.getProductId());
	}
	
	@Override
	public void fill(Context context, SDKDetails sdkDetails){
		super.fill(context, sdkDetails);
		sdkDetails.setSdkId(13);
		sdkDetails.setSdkVersion("1.2");
	}

}
