package org.bralaren.android.phr.worker.datafetch;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies FetchManager's simple class name as a log tag.
final class TagProvider extends Lambda<String> implements Function0<String> {
  public static final TagProvider INSTANCE = new TagProvider();
  
  TagProvider() {
    super(0); }
  
  @Override
  public final String invoke() {
    // Yields the simple name, "FetchManager", with no package prefix.
    return FetchManager.class.getSimpleName(); }
  
  }
