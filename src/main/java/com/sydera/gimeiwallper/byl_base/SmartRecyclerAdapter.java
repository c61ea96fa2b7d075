/*
 * Adapter wrapper that puts an optional header view in front of another adapter's rows. Every
 * position the RecyclerView sees is shifted by getHeaderCount() before it reaches the inner
 * adapter. The inner adapter's change notices come back through a registered observer and are
 * shifted the same way. When the list is attached to a grid layout, the header is made to fill the
 * whole row; in a staggered layout, it is set to full span.
 */
package com.sydera.gimeiwallper.byl_base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter and can show a header view at position 0, spanning the whole row of a grid.
 * The callers change only the inner adapter, so its change notices are passed on here, shifted
 * past the header.
 */
public class SmartRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A header is recognised by this view type, so it stays apart from the inner adapter's types
     * as long as they never use Integer.MIN_VALUE.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter inner;
    /**
     * Null means no header, and then every position passes through to the inner adapter unshifted.
     */
    private View headerView;

    public SmartRecyclerAdapter(RecyclerView.Adapter adapter) {
        this.inner = adapter;
        // Inner positions are mapped to outer ones. With a header, an insert at inner position 3
        // is reported here as an insert at 4.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted; the whole list is refreshed instead.
                notifyDataSetChanged();
            }
        });
    }

    public void setHeaderView(View view) {
        // Adding or removing the header changes the count and every position, so a full refresh is
        // sent.
        this.headerView = view;
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        // With a header, outer position 5 asks the inner adapter about its position 4.
        return inner.getItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The single header view is wrapped in a holder of its own; the inner adapter never
            // sees it.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind, so only item rows reach the inner adapter, with the
        // shifted position.
        if (!isHeader(position)) {
            inner.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one row to the inner count. For example, 10 inner items with a header
        // give 11.
        return inner.getItemCount() + getHeaderCount();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Header holders were not made by the inner adapter, so they are not handed back to it.
        if (holder.getItemViewType() != TYPE_HEADER) {
            inner.onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Forwarded so the inner adapter receives the attach callback it would get if used
        // directly.
        inner.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The grid's existing span lookup is kept and wrapped. The header takes the full span
            // count, for example 3 of 3 columns, and every other position is asked of the old
            // lookup after the header shift.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position)) {
                        return grid.getSpanCount();
                    }
                    return old.getSpanSize(position - getHeaderCount());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid, span size comes from layout params rather than a lookup, so the
        // header's params are marked full span when it appears.
        if (holder.getItemViewType() == TYPE_HEADER) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only non-header holders are passed on, matching onViewAttachedToWindow.
        if (holder.getItemViewType() != TYPE_HEADER) {
            inner.onViewDetachedFromWindow(holder);
        }
    }
}
