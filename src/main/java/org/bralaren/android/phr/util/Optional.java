package org.bralaren.android.phr.util;

import kotlin.NoWhenBranchMatchedException;

/**
 * The private constructor limits subclasses to Empty and Value declared here.
 */
public abstract class Optional<T> {

    public static final Factory Companion = new Factory();

    private Optional() {}

    public final boolean isEmpty() {
        return this instanceof Empty;
    }

    public final T orNull() {
        if (this instanceof Empty) {
            return null;
        } else if (this instanceof Value) {
            return ((Value<T>) this).getValue();
        } else {
            // Unreachable while Empty and Value are the only subclasses.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * One shared raw-typed instance, cast to any Optional<V> where needed.
     */
    public static final class Empty extends Optional {
        public static final Empty instance = new Empty();

        private Empty() { }
    }

    public static final class Value<T> extends Optional<T> {
        private final T value;

        public Value(T value) {
            super();
            this.value = value;
        }

        public final T getValue() {
            return value;
        }
    }

    public static final class Factory {

        /**
         * Constructs an Optional from a nullable value.
         *
         * @param value value to transform into an Optional object
         * @param <V> type of value
         * @return Empty if the value is null; otherwise, Value.
         */
        public final <V> Optional<V> fromNullable(V value) {
            if (value == null) {
                return (Optional<V>) Empty.instance;
            } else {
                // Value built here never wraps null, but its public constructor does not check.
                return new Value<>(value);
            }
        }
    }
}
