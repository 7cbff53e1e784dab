/*
 * Implements retrofit's Converter with Simple XML. fromBody buffers the whole body, decodes it as
 * UTF-8, keeps that text and deserializes it into the class given at construction, ignoring the
 * requested Type. toBody serializes any object into UTF-8 XML bytes. Any failure while reading is
 * rethrown as a ConversionException.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads a retrofit response body as XML into the given pojo class, and keeps the raw text of the
 * last response so it can be stored and parsed again later.
 */
public class PojoConverter implements Converter {

	private final Class<?> pojoClass;
	/**
	 * This field is volatile, so a thread other than the one that converted the body still sees
	 * the latest text. It stays null until a response has been read.
	 */
	private volatile String responseText;

	public PojoConverter(Class<?> pojoClass) {
		this.pojoClass = pojoClass;
	}

	public String getResponseText() {
		return responseText;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		try {
			InputStream in = body.in();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			in.close();
			// The text is stored before parsing, so the text of a body that fails to parse can
			// still be retrieved.
			responseText = new String(bos.toByteArray(), "UTF-8");
			return new Persister().read(pojoClass, responseText);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			StringWriter writer = new StringWriter();
			new Persister().write(object, writer);
			// The charset in the content type matches the encoding used for the bytes.
			return new TypedByteArray("application/xml; charset=UTF-8", writer.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
