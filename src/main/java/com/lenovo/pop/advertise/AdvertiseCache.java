/*
 * Stores ad lists as Java-serialized objects in app-private files, with one fixed file name per
 * list kind, and reads them back. The typed load and save methods cast or null-check and then
 * delegate to saveObject and loadObject. Every method except isStored is synchronized on the
 * class, so a read and a write never overlap. A null list is never written, so the previously
 * stored file stays in place.
 */
package com.lenovo.pop.advertise;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AdvertiseCache {

	public static synchronized AdList loadRichTextAdvertiseList(Context context) {
		// Returns null when no file exists or the read fails; a stored object of another type
		// would throw ClassCastException at this cast.
		AdList advertiseList = (AdList) loadObject(context,
				"AdvertiseList_richtext");
		return advertiseList;
	}
	
	public static synchronized AdList loadAdvertiseList(Context context) {
		AdList advertiseList = (AdList) loadObject(context,
				"AdvertiseList_123");
		return advertiseList;
	}

	public static synchronized void saveRichTextAdvertiseList(Context context,
			AdList advertiseList) {
		if(advertiseList != null){
			saveObject(context, advertiseList, "AdvertiseList_richtext");
		}
	}

	public static synchronized void saveAdvertiseList(Context context,
			AdList advertiseList) {
		if(advertiseList != null){
			saveObject(context, advertiseList, "AdvertiseList_123");
		}
	}
	
	public synchronized static boolean saveObject(Context ctx, Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced rather than appended
			// to.
			fos = ctx.openFileOutput(file, 0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {}
			try {
				fos.close();
			} catch (Exception e) {}
		}
		return true;
	}

	public synchronized static Serializable loadObject(Context context,
			String fileName) {
		boolean isStored = isStored(context, fileName);
		// Checking first returns null for a missing file instead of opening it, which would throw.
		if (!isStored) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			Serializable serializable = (Serializable) ois.readObject();
			return serializable;
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// 反序列化失败 - 是否是类定义时的serialVersionUID发生了变化?
			e.printStackTrace();
			// 删除缓存文件

			if (e instanceof InvalidClassException) {
				// Only a class-version mismatch removes the file, so the next load finds nothing
				// until a later save rewrites it; other read errors leave the file in place.
				File data = context.getFileStreamPath(fileName);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static boolean isStored(Context context, String name) {
		File data = context.getFileStreamPath(name);
		return data.exists();
	}
}
