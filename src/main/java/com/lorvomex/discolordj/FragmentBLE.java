package com.lorvomex.discolordj;

import android.support.v4.app.Fragment;

/**
 * Empty fragment; the main menu only declares a field of this type.
 */
public class FragmentBLE extends Fragment {
}
