/*
 * Declares SpeexHandler, an empty public class with no members.
 */
package com.jieli.ai_commonlib;

public class SpeexHandler {}
