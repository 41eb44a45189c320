/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.jieli.ai_commonlib.ui.fragments;

public class music {
}
