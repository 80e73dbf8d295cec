package com.google.gson.r;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a full generic type so it can be passed around at runtime; equality and hash follow the
 * captured type, not the instance.
 */
public class a_2<T> {
    final Type b;
    final Class<? super T> a;
    final int c;

    /**
     * Only works from an anonymous or named subclass that fixes T; the type argument is read from
     * that subclass's generic superclass.
     */
    protected a_2() {
        this.b = a_2.d(getClass());
        this.a = (Class<? super T>)$Gson$Types.getRawType(this.b);
        // Cached once because the type is final and hashCode is called often when used as a map
        // key.
        this.c = this.b.hashCode();
    }

    a_2(final Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.b = $Gson$Types.canonicalize(type);
        this.a = (Class<? super T>)$Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();
    }

    public static <T> a_2<T> a(final Class<T> clazz) {
        return new a_2<T>(clazz);
    }

    public static a_2<?> b(final Type type) {
        return new a_2<Object>(type);
    }

    static Type d(final Class<?> clazz) {
        final Type superclass = clazz.getGenericSuperclass();
        // A raw subclass has a plain Class as superclass, so there is no type argument to read.
        if(superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> c() {
        return this.a;
    }

    public final Type e() {
        return this.b;
    }

    @Override
    public final boolean equals(final Object other) {
        return other instanceof a_2 && $Gson$Types.equals(this.b, ((a_2)other).b);
    }

    @Override
    public final int hashCode() {
        return this.c;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.b);
    }
}
