/*
 * Binds one rank-list card to a RankItemViewModel, showing its name and money and forwarding
 * clicks on the inner layout to the model's onItemClick. The constructor maps the views, while
 * setViewModel or invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings then
 * reads the model, updates the texts and installs a reusable click listener. The static inflate
 * and bind methods create bindings for the view_ranklist layout.
 */
package com.lorrator.canthogo.databinding;

import android.view.View;

import com.lorrator.canthogo.R;

public class ViewRanklistBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.view, 4);
        sViewsWithIds.put(R.id.numericalOrder, 5);
    }
    // views
    public final android.widget.TextView moneyView;
    public final android.widget.TextView nameView;
    public final android.widget.TextView numericalOrder;
    public final com.facebook.drawee.view.SimpleDraweeView view;
    // variables
    private com.lorrator.canthogo.viewmodel.RankItemViewModel mViewModel;
    // listeners
    private OnClickListenerImpl mAndroidViewViewOnCl;

    // views
    private final android.support.v7.widget.CardView mboundView0;
    private final android.widget.RelativeLayout mboundView1;

    // runtime variables
    private long mDirtyFlags = -1L;

    public ViewRanklistBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots. Slots 0 to 3 are the card, the inner layout, and the name and money views,
        // whose tags are cleared below. Slots 4 and 5 are filled by looking up R.id.view and
        // R.id.numericalOrder through sViewsWithIds; they take part in no binding expression and
        // keep their tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.moneyView = (android.widget.TextView) bindings[3];
        this.moneyView.setTag(null);
        this.nameView = (android.widget.TextView) bindings[2];
        this.nameView.setTag(null);
        this.numericalOrder = (android.widget.TextView) bindings[5];
        this.view = (com.facebook.drawee.view.SimpleDraweeView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 requests a full rebind and replaces any other pending bits.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch(variableId) {
            // viewModel
            case 2 :
                setViewModel((com.lorrator.canthogo.viewmodel.RankItemViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(com.lorrator.canthogo.viewmodel.RankItemViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks a new view model. It is OR-ed in to keep a pending full rebind.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public com.lorrator.canthogo.viewmodel.RankItemViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so bits set by a setter during the view
        // updates start another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorrator.canthogo.viewmodel.RankItemViewModel viewModel = mViewModel;
        java.lang.String viewModelName = null;
        java.lang.String viewModelMoney = null;
        android.view.View.OnClickListener androidViewViewOnCl = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // The single OnClickListenerImpl is created on first use and retargeted at the
                // current model on each pass. With a null model, no listener is built and all
                // values stay null.
                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                    // read viewModel::onItemClick
                    androidViewViewOnCl = (((mAndroidViewViewOnCl == null) ? (mAndroidViewViewOnCl = new OnClickListenerImpl()) : mAndroidViewViewOnCl).setValue(viewModel));
                    // read viewModel.money
                    viewModelMoney = viewModel.getMoney();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Passing null here removes the click listener, so a card without a view model ignores
            // taps and its texts are cleared.
            this.mboundView1.setOnClickListener(androidViewViewOnCl);
            this.moneyView.setText(viewModelMoney);
            this.nameView.setText(viewModelName);
        }
    }

    public static ViewRanklistBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ViewRanklistBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ViewRanklistBinding) android.databinding.DataBindingUtil.<ViewRanklistBinding>inflate(inflater, com.lorrator.canthogo.R.layout.view_ranklist, root, attachToRoot, bindingComponent);
    }

    public static ViewRanklistBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ViewRanklistBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.lorrator.canthogo.R.layout.view_ranklist, null, false), bindingComponent);
    }

    public static ViewRanklistBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Accepts only a view tagged layout/view_ranklist_0. Any other tag, or none, raises
     * RuntimeException.
     */
    public static ViewRanklistBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/view_ranklist_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewRanklistBinding(bindingComponent, view);
    }
    /**
     * One instance per binding, reused across rebinds. setValue swaps the target model and returns
     * this, or null for a null model, and onClick forwards the clicked view to that model's
     * onItemClick.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.lorrator.canthogo.viewmodel.RankItemViewModel value;
        public OnClickListenerImpl setValue(com.lorrator.canthogo.viewmodel.RankItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onItemClick(arg0);
        }
    }
}
