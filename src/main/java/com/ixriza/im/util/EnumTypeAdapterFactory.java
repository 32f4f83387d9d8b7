/*
 * Lets Gson map every enum to its ordinal number and read it back from a number or a name. A
 * constant with a body is handled by taking the constants from the enum class itself. Values
 * outside the constants read back as null rather than failing.
 */
package com.ixriza.im.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes an enum as its ordinal (the number the IM's JSON carries, e.g. a message status) and reads
 * one back from that number or from its name.
 */
public class EnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Returning null makes Gson try its other factories for non-enum types; the Enum class
        // itself has no constants to map.
        if (!Enum.class.isAssignableFrom(raw) || raw == Enum.class) {
            return null;
        }
        // A constant with its own body is an anonymous subclass whose class is not an enum, so its
        // superclass supplies getEnumConstants.
        if (!raw.isEnum()) {
            raw = raw.getSuperclass();
        }
        final Object[] constants = raw.getEnumConstants();
        return (TypeAdapter<T>) new TypeAdapter<Object>() {
            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    // The ordinal is written as a number; for example, MessageStatus.Send_Failure
                    // is written as 2.
                    out.value(((Enum) value).ordinal());
                }
            }

            @Override
            public Object read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // A number is looked up by position: 2 gives the third constant, and 9 on a
                // six-constant enum gives null.
                if (in.peek() == JsonToken.NUMBER) {
                    int ordinal = in.nextInt();
                    return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
                }
                // Any other token is read as a string and matched against the exact constant name;
                // an unknown name gives null.
                String name = in.nextString();
                for (Object constant : constants) {
                    if (((Enum) constant).name().equals(name)) {
                        return constant;
                    }
                }
                return null;
            }
        };
    }
}
