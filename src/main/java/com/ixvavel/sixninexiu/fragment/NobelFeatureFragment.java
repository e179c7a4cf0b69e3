/*
 * Shows one noble-privilege page whose layout is picked by the "nobel_feature" argument, under a
 * title bar with a back button and an open button. createView picks the layout, onCreateView wires
 * both buttons to onClick and sets the title, and onClick either just closes the activity or hands
 * its intent back as a result before closing.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * 贵族特权
 *
 */
public class NobelFeatureFragment extends BaseFragment  implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getPageName() {
        return "NobelFeatureFragment";
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The view returned here must contain mynoble_open, left_btn and title, because each
        // lookup result is used without a null check.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.mynoble_open).setOnClickListener(this);
        view.findViewById(R.id.left_btn).setOnClickListener( this);
        TextView titileText = (TextView) view.findViewById(R.id.title);
        titileText.setText(getActivity().getString(R.string.title_my_noble));
        return view;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Matching ignores case, so "GROWUP" also selects the growup layout; a missing key gives
        // null, which matches no branch and falls to the identify layout.
        String nobelFeature = getArguments().getString("nobel_feature");
        if ("identify".equalsIgnoreCase(nobelFeature)) {
            return inflater.inflate(R.layout.fragment_nobel_identify, null);
        } else if ("exclusive_car".equalsIgnoreCase(nobelFeature)) {
            return inflater.inflate(R.layout.fragment_nobel_exclusive_car, null);
        } else if ("exclusive_color".equalsIgnoreCase(nobelFeature)) {
            return inflater.inflate(R.layout.fragment_nobel_exclusive_color, null);
        } else if ("god_mode".equalsIgnoreCase(nobelFeature)) {
            return inflater.inflate(R.layout.fragment_nobel_god_mode, null);
        } else if ("growup".equalsIgnoreCase(nobelFeature)) {
            return inflater.inflate(R.layout.fragment_nobel_growup, null);
        } else {
            return inflater.inflate(R.layout.fragment_nobel_identify, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                if (getActivity() != null)
                    getActivity().finish();
                break;
            // Returns the activity's own launching intent, marked with pay_tag=true, under result
            // code 101, so the caller can tell this button apart from a plain back press, which
            // sets no result.
            case R.id.mynoble_open:

                if (getActivity() != null) {
                    Intent data = getActivity().getIntent();
                    data.putExtra("pay_tag", true);
                    getActivity().setResult(101, data);
                    getActivity().finish();
                }

            default:
                break;
        }
    }
}
