package org.bralaren.android.phr.viewmodel;

/**
 * BaseViewModel is the superclass for the content provider models created by {@link ViewModelFactory}.
 */
public abstract class BaseViewModel {}
