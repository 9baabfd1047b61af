package com.renvilor.lmou.score;

import com.google.gson.annotations.Expose;

/**
 * La resposta del servidor de records: la llista i el record propi.
 */
public class RecordTransport {

	@Expose private Record[] records = null;
	@Expose private Record record = null;

	public Record[] getRecords() {
		return records;
	}

	public Record getRecord() {
		return record;
	}
}
