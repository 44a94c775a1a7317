/*
 * Fetches HZHData records by string id, sending the ids as HZHString and reading the response's
 * result array back into a map keyed by each record's id field.
 */
package com.dortera.transo.cache;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHString;
import com.dortera.transo.IRequester;
import com.dortera.transo.Response;
import com.dortera.transo.model.HZHData;

import java.util.HashMap;
import java.util.Map;

public class HZHDataBasedObjectAgent extends
		AbstractObjectAgent<String, HZHData> {
	protected String idField = "userId";
	protected String valueField = "result";

	public HZHDataBasedObjectAgent(ICache<String, HZHData> cache,
			IRequester requester, int eventType, String requestType) {
		super(cache, requester);
		this.eventType = eventType;
		this.requestType = requestType;
	}

	public String getIdField() {
		return idField;
	}

	@Override
	protected Map<String, HZHData> getResult(Response response) {
		Map<String, HZHData> map = null;

		if (response.isSuccess()) {
			HZHArray array = (HZHArray) ((HZHData) response.getData())
					.get(valueField);
			if (array != null) {
				map = new HashMap<String, HZHData>();
				for (ICoder c : array.getValue()) {
					if (c instanceof HZHData) {
						HZHData d = (HZHData) c;
						map.put(d.getString(idField), d);
					}
				}
			}
		}
		return map;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	@Override
	protected ICoder wrapID(String id) {
		return new HZHString(id);
	}
}
