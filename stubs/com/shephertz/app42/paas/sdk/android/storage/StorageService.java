/*
 * Stand-in for the App42 Android SDK's storage service: JSON documents kept in memory, in
 * collections of databases, each document with an id and the time it was created.
 */
package com.shephertz.app42.paas.sdk.android.storage;

import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.App42Exception;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.App42Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class StorageService extends App42Service {

	/**
	 * Documents are kept in this static map of the process, keyed by database and collection name,
	 * and are lost when the process ends. App42's SDK, by contrast, stores them on its cloud
	 * backend.
	 */
	private static final Map<String, ArrayList<Storage.JSONDocument>> collections = new HashMap<>();
	private static long lastId;

	public void insertJSONDocument(String dbName, String collectionName, JSONObject json, App42CallBack callBack) {
		respond(callBack, () -> {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Storage.JSONDocument document = new Storage.JSONDocument(Long.toString(++lastId), json.toString(), format.format(new Date()));
			collections.computeIfAbsent(dbName + "/" + collectionName, key -> new ArrayList<>()).add(document);
			return storage(document);
		});
	}

	public void findAllDocuments(String dbName, String collectionName, App42CallBack callBack) {
		respond(callBack, () -> new Storage(new ArrayList<>(documents(dbName, collectionName))));
	}

	public void findDocumentById(String dbName, String collectionName, String docId, App42CallBack callBack) {
		respond(callBack, () -> storage(document(dbName, collectionName, docId)));
	}

	public void deleteDocumentById(String dbName, String collectionName, String docId, App42CallBack callBack) {
		respond(callBack, () -> {
			documents(dbName, collectionName).remove(document(dbName, collectionName, docId));
			return new App42Response();
		});
	}

	private static ArrayList<Storage.JSONDocument> documents(String dbName, String collectionName) {
		ArrayList<Storage.JSONDocument> documents = collections.get(dbName + "/" + collectionName);
		if (documents == null || documents.isEmpty()) {
			throw new App42Exception("No document exists in collection '" + collectionName + "' of database '" + dbName + "'.");
		}
		return documents;
	}

	private static Storage.JSONDocument document(String dbName, String collectionName, String docId) {
		for (Storage.JSONDocument document : documents(dbName, collectionName)) {
			if (document.getDocId().equals(docId)) {
				return document;
			}
		}
		throw new App42Exception("No document with id '" + docId + "' exists in collection '" + collectionName + "'.");
	}

	private static Storage storage(Storage.JSONDocument document) {
		ArrayList<Storage.JSONDocument> documents = new ArrayList<>();
		documents.add(document);
		return new Storage(documents);
	}
}
