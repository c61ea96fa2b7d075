/*
 * Copies a list by writing it to an in-memory byte stream and reading it back. Also checks, by
 * reflection, whether an object's own instance fields are all null.
 */
package com.sydera.gimeiwallper.model_comment.utils_deep_copy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class DeepCopyList {

    //通过序列化深拷贝列表（元素须实现 Serializable）
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        // Serializes the list and everything it reaches. A single non-Serializable element throws
        // NotSerializableException here, and nothing is copied.
        out.writeObject(src);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
        try {
            return (List<T>) in.readObject();
        } finally {
            in.close();
        }
    }

    //对象的实例字段是否全部为 null
    public static boolean isAllFieldNull(Object object) throws IllegalAccessException {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // Primitive fields come back boxed and never null, so an object with any primitive
            // field always returns false; inherited fields aren't checked.
            if (field.get(object) != null) {
                return false;
            }
        }
        return true;
    }
}
