/*
 * Stores string keys in an encrypted, file-backed MapDB tree set named "test" to show that they
 * persist between runs. The first run adds ten random keys, and any later run finds the set
 * non-empty and prints the stored keys instead.
 */
package com.ralvabex.loader.samples;

import java.io.File;
import java.util.NavigableSet;
import java.util.UUID;

import org.mapdb.DB;
import org.mapdb.DBMaker;

public class RecoverableSet {

	public static final void main(String[] args) {
		try {
			File dbFile = new File("c:/temp/test.set");
			DB db = DBMaker.newFileDB(dbFile)
					.cacheDisable().closeOnJvmShutdown().transactionDisable()
					.encryptionEnable("ENCRYPTION_PASSWORD")
					.make();
			NavigableSet<String> set = db.getTreeSet("test");

			if (set.size()>0) {
				System.out.println("already exists - reading keys");
				for (String key : set) {
					System.out.println(key);
                }
			}
			else {
				for (int i = 0; i < 10; i++) {
					// Each key is KEY followed by the first five characters of a random UUID.
					String key = "KEY"+UUID.randomUUID().toString().substring(0, 5);
					set.add(key);
					System.out.println("adding "+key);
				}
			}
			// transactions are disabled, so no commit is needed
		}
		catch (Exception e) {
			throw e;
		}
	}

}
