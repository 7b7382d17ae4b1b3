/*
 * Shows a ranked list of view models through data binding. Each row binds one RankItemViewModel
 * and a rank number. updateItems replaces the list by reference and redraws it. Before the first
 * update the count is zero.
 */
package com.lorrator.canthogo.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.databinding.ViewRanklistBinding;
import com.lorrator.canthogo.viewmodel.RankItemViewModel;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<RankItemViewModel> rankItems;

    public void updateItems(List<RankItemViewModel> rankItems) {
        this.rankItems = rankItems;
        notifyDataSetChanged();
    }

    public RankListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_ranklist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.binding.setViewModel(rankItems.get(position));
        // Ranks start at 1, so position 0 shows "1".
        holder.binding.numericalOrder.setText(String.valueOf(position + 1));
        // Applies the bindings now rather than on the next frame, so a recycled row does not
        // briefly show the previous item.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return rankItems == null ? 0 : rankItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewRanklistBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binds to the view that is already inflated; view_ranklist must be a data binding
            // layout for this to give a ViewRanklistBinding.
            binding = DataBindingUtil.bind(itemView);
        }

    }
}
