/*
 * Checked exceptions for data fetching, all sharing one abstract base. Every subclass shown calls
 * the mask constructor with mask 2, so none of them carries a cause.
 */
package org.bralaren.android.phr.worker.datafetch;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Both constructors are private or package-private, so subclasses must be nested or live in this
 * package.
 */
public abstract class FetchException extends Exception {
  
  private FetchException(String message, Throwable throwable) {
    super(message, throwable); }
  
  // Default-argument constructor: bit 1 of the mask leaves the cause unset.
  FetchException(String message, Throwable throwable, int mask, DefaultConstructorMarker marker) {
    // Mask 2 drops the given throwable; for example (message, t, 2, null) yields that message with
    // a null cause.
    this(message, (mask & 2) != 0 ? null : throwable); }
  
  public static final class AbortedException extends FetchException {
    /**
     * This single shared instance is built once. Its stack trace therefore records where the class
     * was initialized, not where it is thrown.
     */
    public static final AbortedException INSTANCE = new AbortedException();
    
    
    private AbortedException() {
      super("", null, 2, null); }
    
    }
  
  public static final class CodeFetchException extends FetchException {
    public CodeFetchException(int i) {
      // The message passed up is empty.
      super("", null, 2, null); }
    
    }
  
  public static final class MessageFetchException extends FetchException {
    public MessageFetchException(String message) {
      super(message, null, 2, null);
      // The check runs after super. A null message fails here, naming the parameter "s".
      Intrinsics.checkNotNullParameter(message, "s"); }
    
    }
  
  public static final class MessageFetchFailureException extends FetchException {
    public MessageFetchFailureException(String message) {
      super(message, null, 2, null);
      Intrinsics.checkNotNullParameter(message, "s"); }
    
    }
  
  public static final class NoDataException extends FetchException {
    /**
     * This is a singleton like AbortedException, so callers can test it with instanceof or by
     * identity.
     */
    public static final NoDataException INSTANCE = new NoDataException();
    
    
    private NoDataException() {
      super("", null, 2, null); }
    
    }
  
  }
