/*
 * Ids for bindable properties; convertBrIdToString maps them back to names.
 */
package com.lorrator.canthogo;

public class BR {
    public static final int _all = 0;
    public static final int userViewModel = 1;
    public static final int viewModel = 2;
}
