package com.ibm.openpages.api;

import java.util.Collection;

/**
 * Preconditions class.
 */
public final class Check {
    /**
     * The constructor is package-private and every member is static, so code outside this package
     * cannot create instances.
     */
    Check() {
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference     an object reference
     * @param errorMessage  the exception message to use if the check fails; will be converted to a string using String.valueOf(Object)
     * @return the non-null reference that was validated
     * @throws InvalidArgumentException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        // A null errorMessage does not fail here. String.valueOf turns it into the text "null".
        if (reference == null) {
            throw new InvalidArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference     an object reference
     * @return the non-null reference that was validated
     * @throws InvalidArgumentException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new InvalidArgumentException();
        }
        return reference;
    }

    /**
     * Ensures a truth expression involving one or more parameters to the calling method.
     *
     * @param expression    a boolean expression
     * @param errorMessage  the exception message to use if the check fails; will be converted to a string using String.valueOf(Object)
     * @throws InvalidArgumentException if expression is false
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new InvalidArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures that an iterable passed as a parameter to the calling method is not null and
     * does not contain any null values.
     *
     * @param iterable      an iterable
     * @param errorMessage  the exception message to use if the check fails; will be converted to a string using String.valueOf(Object)
     * @return the non-null reference that was validated
     * @throws InvalidArgumentException if {@code iterable} is null or contains null values
     */
    public static <T extends Iterable<?>> T checkContentsNotNull(T iterable, Object errorMessage) {
        // The same message is used whether the iterable or one of its elements is null, so callers
        // cannot tell which failed. An empty iterable passes.
        checkNotNull(iterable, errorMessage);

        for (Object element : iterable) {
            checkNotNull(element, errorMessage);
        }

        return iterable;
    }

    /**
     * Ensure if an integer is in a specified range of objects
     * @param value Value to be checked
     * @param min Minimum value
     * @param max Maximum value
     * @param errorMessage Error message describing the error associated with the value
     */
    public static void checkForRange(Integer value, Integer min, Integer max, Object errorMessage) {
        // A null value or null bound fails with the same message as an out-of-range value.
        checkNotNull(value, errorMessage);
        checkNotNull(min, errorMessage);
        checkNotNull(max, errorMessage);
        // Both bounds are inclusive. With min 1 and max 10, both 1 and 10 pass and 0 and 11 fail.
        // If min exceeds max, every value fails.
        if (value.intValue() >= min.intValue() && value.intValue() <= max.intValue()) {
            return;
        }

        throw new InvalidArgumentException(String.valueOf(errorMessage));
    }

    /**
     * Ensure if an integer is in a specified range of objects
     * @param iterable Iterable object
     * @param min Minimum value
     * @param max Maximum value
     * @param errorMessage Error message describing the error associated with the value
     */
    public static void checkContentsForRange(Iterable<Integer> iterable, Integer min, Integer max, Object errorMessage) {
        // Bounds are only checked per element. An empty iterable therefore passes even with null
        // min or max, while a null element fails in checkForRange.
        checkNotNull(iterable, errorMessage);

        for (Integer element : iterable) {
            checkForRange(element, min, max, errorMessage);
        }
    }

    /**
     * Ensure that a collection is not empty
     * @param collection Collection
     * @param errorMessage Error message describing the error associated with an empty collection
     * @return Collection
     */
    public static Collection<?> checkNotEmpty(Collection<?> collection, Object errorMessage) {
        checkNotNull(collection, errorMessage);
        // The null check must come first, or size() would throw NullPointerException instead of
        // InvalidArgumentException.
        checkArgument(collection.size() > 0, errorMessage);

        return collection;
    }

}
