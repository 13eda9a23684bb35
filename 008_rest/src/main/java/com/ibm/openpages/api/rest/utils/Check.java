package com.ibm.openpages.api.rest.utils;

/**
  Static helper methods for checking preconditions.
 **/
public final class Check {

  /**
   * Package-private and empty: every member is static, so no instance is needed.
   */
  Check() { }

  /**
   * Ensures that an object reference passed as a parameter to the calling
   * method is not null.
   *
   * @param reference an object reference
   * @param errorMessage the exception message to use if the check fails. The
   *     message is converted to a string using {@link Object#toString()};
   *     a null message leaves the exception without a message
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference, Object errorMessage) {
    // Only null fails; any other value, including an empty string, passes through unchanged.
    if (reference == null) {
      throw new NullPointerException(errorMessage == null ? null : errorMessage.toString());
    }
    // Returning the argument lets callers check and assign in one expression.
    return reference;
  }

  /**
   * Ensures the truth of an expression involving one or more parameters to the
   * calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails. The
   *     message is converted to a string using {@link Object#toString()};
   *     a null message leaves the exception without a message
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(errorMessage == null ? null : errorMessage.toString());
    }
  }
}
