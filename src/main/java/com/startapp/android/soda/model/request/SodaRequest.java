/*
 * Request that, after the base filling, adds the client session id. It serializes itself to JSON
 * with Gson, so every non-transient field here and in its base class goes into the request string.
 */
package com.startapp.android.soda.model.request;

import android.content.Context;

import com.google.gson.Gson;
import com.startapp.android.common.model.request.BaseRequest;
import com.startapp.android.common.model.request.fillers.RequestFiller;
import com.startapp.android.soda.identity.SodaIdProvider;

public class SodaRequest extends BaseRequest{

	@Override
	public void accept(Context context, RequestFiller filler) {
		super.accept(context, filler);
		// Set after super.accept, so this value is applied last.
		setClientSessionId(SodaIdProvider.getClientSessionId(context));
	}

	/**
	 * Returns Json Serialization of the object
	 * @return Json Serialization
	 */
	@Override
	public String getRequestString() {
		Gson gson = new Gson();
		return gson.toJson(this);
		
	}

}
