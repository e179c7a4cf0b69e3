/*
 * Extends ListView with grouped rows and a floating group header. setAdapter wraps a
 * StickyListHeadersAdapter in SectionAdapter, whose getView packs a group header and a row into
 * one vertical SectionItemView, leaving positions and counts unchanged. After the children are
 * drawn, dispatchDraw paints the header of the group that owns the first visible row on top of the
 * list. That header shifts up as the next group's first row, which carries its own inline header,
 * nears the top. Any other adapter is installed as given, and nothing is painted on top.
 */
package com.ixvavel.sixninexiu.lib.view.sticklistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 组头悬停的列表。适配器实现 StickyListHeadersAdapter 时，每组第一条上方显示组头，
 * 当前顶部一组的组头固定在列表顶端，下一组到达时被顶上去；普通适配器按普通 ListView 显示。
 * 条目位置与适配器中的位置一致。
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter stickyAdapter;
    /**
     * One reused view for the floating header, passed back to getHeaderView as convertView; it is
     * never attached to the list, only measured, laid out and drawn here.
     */
    private View stickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        stickyHeader = null;
        if (adapter instanceof StickyListHeadersAdapter) {
            stickyAdapter = (StickyListHeadersAdapter) adapter;
            super.setAdapter(new SectionAdapter(stickyAdapter));
        } else {
            stickyAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyAdapter == null || getChildCount() == 0 || stickyAdapter.getCount() == 0) {
            return;
        }
        int headerCount = getHeaderViewsCount();
        // Views added with addHeaderView shift ListView positions, so they are subtracted to get
        // an adapter position. While such a view is still at the top, first is negative and no
        // floating header is drawn.
        int first = getFirstVisiblePosition() - headerCount;
        if (first < 0 || first >= stickyAdapter.getCount()) {
            return;
        }
        long headerId = stickyAdapter.getHeaderId(first);
        stickyHeader = stickyAdapter.getHeaderView(first, stickyHeader, this);
        if (stickyHeader == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (stickyHeader.getLayoutParams() == null) {
            stickyHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The width is exact and the height unconstrained, so the header takes its natural height.
        // It must be measured and laid out here because no parent does it.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, width, headerHeight);

        // 下一组的第一条到达顶部时，把悬停组头顶上去
        int offset = 0;
        // Child i shows adapter position first + i; the loop scans down to the first row of
        // another group. With a 40 px header and that row's top 25 px below the padding, offset is
        // -15, so the floating header is drawn 15 px higher, as if pushed.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position >= stickyAdapter.getCount()) {
                break;
            }
            if (stickyAdapter.getHeaderId(position) != headerId) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        stickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** 把组头放进每组第一条的条目视图中，位置不变 */
    private static class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionItemView wrapper = convertView instanceof SectionItemView
                    ? (SectionItemView) convertView : new SectionItemView(parent.getContext());
            // The wrapper's previous row and header are passed back as convertView so the inner
            // adapter's recycling still works. ListView reuses a wrapper only for the same item
            // view type, which keeps the inner row type consistent.
            View item = adapter.getView(position, wrapper.item, wrapper);
            View header = null;
            // A header is requested only for the first row of a group, found by comparing with the
            // previous position's id; position 0 always starts a group.
            if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                header = adapter.getHeaderView(position, wrapper.header, wrapper);
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }

    private static class SectionItemView extends LinearLayout {
        View item;
        View header;

        SectionItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /**
         * LinearLayout needs its own LayoutParams. Other kinds are replaced with full-width params
         * that keep the child's height, or WRAP_CONTENT when the child has none.
         */
        private static LayoutParams params(View child) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams) {
                return (LayoutParams) lp;
            }
            return new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
        }

        /**
         * Keeps the wrapper as an optional header at index 0 above the row. A header no longer
         * needed is removed from the layout but kept in the field, so it can be offered again as
         * convertView.
         */
        void update(View newItem, View newHeader) {
            if (newHeader != null) {
                if (header != newHeader) {
                    if (header != null && header.getParent() == this) {
                        removeView(header);
                    }
                    header = newHeader;
                }
                // A view can have only one parent, so a header or row still attached elsewhere,
                // such as another wrapper, is detached before being added.
                if (newHeader.getParent() != this) {
                    if (newHeader.getParent() instanceof ViewGroup) {
                        ((ViewGroup) newHeader.getParent()).removeView(newHeader);
                    }
                    addView(newHeader, 0, params(newHeader));
                }
            } else if (header != null && header.getParent() == this) {
                removeView(header);
            }
            if (item != newItem) {
                if (item != null && item.getParent() == this) {
                    removeView(item);
                }
                item = newItem;
            }
            if (newItem.getParent() != this) {
                if (newItem.getParent() instanceof ViewGroup) {
                    ((ViewGroup) newItem.getParent()).removeView(newItem);
                }
                addView(newItem, params(newItem));
            }
        }
    }
}
