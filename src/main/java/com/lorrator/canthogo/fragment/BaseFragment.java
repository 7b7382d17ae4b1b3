/*
 * Base for fragments whose fields are bound with ButterKnife: fields are bound once the view
 * exists and unbound when it is destroyed, so a subclass must not use them outside that span.
 */
package com.lorrator.canthogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view only exists from this point, so binding cannot happen earlier, for example in
        // onCreate.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view references while the fragment itself may live on.
        ButterKnife.unbind(this);
    }
}
