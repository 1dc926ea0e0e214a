/*
 * Stand-in for the App42 Android SDK: the documents a storage call answers with.
 */
package com.shephertz.app42.paas.sdk.android.storage;

import java.util.ArrayList;

public class Storage {

	private final ArrayList<JSONDocument> jsonDocList;

	Storage(ArrayList<JSONDocument> jsonDocList) {
		this.jsonDocList = jsonDocList;
	}

	/** The documents, oldest first. */
	public ArrayList<JSONDocument> getJsonDocList() {
		return jsonDocList;
	}

	public static class JSONDocument {

		private final String docId;
		private final String jsonDoc;
		private final String createdAt;

		JSONDocument(String docId, String jsonDoc, String createdAt) {
			this.docId = docId;
			this.jsonDoc = jsonDoc;
			this.createdAt = createdAt;
		}

		public String getDocId() {
			return docId;
		}

		public String getJsonDoc() {
			return jsonDoc;
		}

		/** UTC, as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
		public String getCreatedAt() {
			return createdAt;
		}
	}
}
