/*
 * Specialises the bus client for HZHEvent traffic addressed by id: outgoing events are stamped
 * with this bus's id as their source, and incoming records reach the listener only when they are
 * HZHEvents whose destination equals that id.
 */
package com.telnevan.io.mappedbus;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.model.HZHEvent;
import com.telnevan.util.StringUtils;

import java.io.IOException;

public class HZHMappedBus extends Client<HZHEvent> {

	protected String id;

	public HZHMappedBus(String id, String filePath) {
		this(id, filePath, DEFAULT_FILE_SIZE, DEFAULT_RECORD_SIZE, new BuiltInTypesCoderFactory());
	}

	public HZHMappedBus(String id, String filePath, long fileSize, int recordSize, ICoderFactory coderFactory) {
		super(filePath, fileSize, recordSize, coderFactory);
		// The id is required, since every send stamps it and every delivery filters on it.
		if (StringUtils.isEmpty(id)) {
			throw new RuntimeException("id can't be empty");
		}
		this.id = id;
	}

	@Override
	protected void onData(ICoder data) {
		if (clientListener != null) {
			if (data instanceof HZHEvent) {
				HZHEvent e = (HZHEvent) data;
				if (id.equals(e.getDest())) {
					// Unlike the base class, exceptions from the listener propagate from here.
					clientListener.onData(e, this);
				}
			}
		} else
			return;
	}

	@Override
	public void send(HZHEvent data) throws IOException {
		data.setSource(id);
		super.send(data);
	}

	public void sendTo(HZHEvent data, String id) throws IOException {
		data.setDest(id);
		this.send(data);
	}

}
