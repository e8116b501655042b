package com.belrovio.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字符串互转（Java 序列化 + Base64），用于存入 SharedPreferences。
 */
public class SerializableUtil {
	public static String obj2Str(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	public static Object str2Obj(String str) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
				Base64.decode(str, Base64.NO_WRAP)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
