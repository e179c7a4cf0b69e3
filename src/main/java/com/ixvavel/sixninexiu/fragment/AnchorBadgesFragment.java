/*
 * Displays a grid of task badges passed in through setData, or an empty-state panel with
 * caller-supplied text when there are none. The root view is inflated and bound once, then reused
 * each time the view is recreated. This means setData must be called before the first onCreateView
 * for its data to appear. Each grid row shows the badge icon through the application image loader,
 * a description split onto two lines, a time label, and a status chip whose value also decides
 * whether the time label is visible.
 */
package com.ixvavel.sixninexiu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AnchorBadgesFragment extends ReceiverFragment
{
    private String tag = "AnchorBadgesFragment";

    private View rootView;

    private GridView gridView;
    private LinearLayout noDataLayout;
    private TextView noDataText;

    /**
     * Set only by setData. Both null and an empty list lead to the empty-state panel.
     */
    private List<TaskBadge> badges;
    /**
     * Text shown in the empty-state panel. Like badges, it is read only once, when the view is
     * first bound.
     */
    private String emptyText;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached in rootView, so views are looked up and data bound only on
        // the first call. onDestroyView detaches the view so it can be returned again here.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.ns_badges_anchor, container, false);

            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initViews(View rootView)
    {
        gridView = (GridView) rootView.findViewById(R.id.badges_gv);

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);

        getBroadcastManager();
    }

    /**
     * Chooses between the grid and the empty panel from the badges stored at this moment. Only
     * initViews calls it, so the choice stays fixed for the life of the cached view.
     */
    private void getBroadcastManager()
    {
        if (badges != null && badges.size() > 0)
        {
            BadgeAdapter adapter = new BadgeAdapter(badges);
            gridView.setAdapter(adapter);
        }
        else
        {
            // The grid itself is not hidden here. Only the no-data layout is made visible and
            // given emptyText.
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(emptyText);
        }
    }


    public class BadgeAdapter extends BaseAdapter
    {
        /**
         * RGB_565 uses two bytes per pixel and drops alpha. badge_default stands in while loading,
         * for an empty URI and on failure. Decoded images are kept in memory and downsampled by an
         * integer factor.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.badge_default).showImageForEmptyUri(R.drawable.badge_default)
                .showImageOnFail(R.drawable.badge_default)
                .showImageOnLoading(R.drawable.badge_default)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        private List<TaskBadge> badges;

        /**
         * Holds the caller's list. getCount, getItem and getView all read it directly.
         */
        public BadgeAdapter(List<TaskBadge> badges)
        {
            this.badges = badges;
        }

        @Override
        public int getCount()
        {
            return badges.size();
        }

        @Override
        public Object getItem(int position)
        {
            return badges.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids follow positions rather than badges.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A null convertView means a new row, so its child views are looked up once and kept
            // in a ViewHolder. Recycled rows reuse the holder stored in the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();

                // Inflated with no parent, so the inflater does not apply the item layout's root
                // layout attributes.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ns_badges_item, null);

                holder.icon= (ImageView) convertView.findViewById(R.id.iv_badges_icon);
                holder.descText= (TextView) convertView.findViewById(R.id.tv_badges_desc);
                holder.timeText= (TextView) convertView.findViewById(R.id.tv_badges_time);
                holder.stateText= (TextView) convertView.findViewById(R.id.tv_badges_state);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final TaskBadge badge = badges.get(position);

            NineShowApplication.displayImage(holder.icon, badge.getUrl(), displayOptions);

            // The description is trimmed before formatDesc removes inner spaces and inserts the
            // line break.
            String desc = formatDesc(badge.getDesc().trim());
            holder.descText.setText(desc);

            String timeStr = badge.getSur_time();
            // An exact match with this literal shows the forever string. Any other value is
            // formatted into the badges_item_time resource.
            if ("永久".equals(timeStr))
                timeStr = getActivity().getResources().getString(R.string.badges_item_time_forever);
            else
                timeStr = getActivity().getResources().getString(R.string.badges_item_time, timeStr);
            holder.timeText.setText(timeStr);

            // The status also sets the time label's visibility, so it must run after the time text
            // is set.
            setStateView(holder.stateText, badge.getStatus(), holder.timeText);

            return convertView;
        }

        class ViewHolder
        {
            ImageView icon;
            TextView descText;
            TextView timeText;
            TextView stateText;
        }
    }

    // Strips spaces and inserts a line break after a fixed character of the description
    private String formatDesc(String content)
    {
        String desc = "";

        // Null or empty input returns the empty string before any other processing.
        if (TextUtils.isEmpty(content))
            return desc;

        // Only ASCII spaces are removed here. Leading and trailing whitespace was already trimmed
        // in getView.
        desc = content.replace(" ", "");
        // Applies only with at least 5 characters. Example: "ABCDEFG" becomes
        // "ABCDE\r\nFG".
        if (desc.startsWith("七天") && desc.length() > 4)
        {
            // replaceFirst breaks after the first occurrence of the character at index 4, which
            // comes earlier if that character also appears before it. For example, in a
            // description whose third and fifth characters are the same, the break lands after the
            // third.
            String str = desc.substring(4, 5);
            desc = desc.replaceFirst(str, str + "\r\n");
        }
        else if (desc.startsWith("累计") && desc.length() > 3)
        {
            // Applies only with at least 4 characters; the break goes after the 4th.
            String str = desc.substring(3, 4);
            desc = desc.replaceFirst(str, str + "\r\n");
        }
        else
        {
            // Any other prefix gets the same split after the fifth character. Four characters or
            // fewer stay on one line.
            if (desc.length() > 4)
            {
                String str = desc.substring(4, 5);
                desc = desc.replaceFirst(str, str + "\r\n");
            }

        }
        return desc;
    }

    /**
     * Statuses 0 and 1 render the same not-achieved chip and hide the time label with INVISIBLE,
     * which keeps its space. Status 2 renders the achieved chip and shows the label. Any other
     * value leaves whatever text, background and visibility the recycled row already had.
     */
    private void setStateView(TextView view, int state, TextView timeText)
    {
        switch (state)
        {
            case 0:
                view.setText(getActivity().getResources().getString(R.string.badges_item_state_no));
                view.setBackgroundResource(R.drawable.badges_stateno_btn);
                timeText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                view.setText(getActivity().getResources().getString(R.string.badges_item_state_no));
                view.setBackgroundResource(R.drawable.badges_stateno_btn);
                timeText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                view.setText(getActivity().getResources().getString(R.string.badges_item_state_ok));
                view.setBackgroundResource(R.drawable.badges_stateok_btn);
                timeText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean hidden)
    {
        super.setUserVisibleHint(hidden);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Removing the cached root from its old parent lets onCreateView hand the same view back.
        // Android refuses to add a view that still has a parent.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null)
            parentViewGroup.removeView(rootView);
    }

    /**
     * Only stores the values. They are shown only if set before the view is first created, because
     * binding happens once in initViews.
     */
    public void setData(List<TaskBadge> badges, String text)
    {
        this.badges = badges;
        this.emptyText = text;
    }
}
