/*
 * Shows a family's notice on a detail page: the base fragment inflates the layout from createView,
 * then onCreateView sets the title and fills the notice text from the "content" argument, using a
 * placeholder message when that text is empty.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class FamilyIntroduceFragment extends BaseFragment{

    private static final String TAG = "FamilyDetailIntroduceFragment";

    private TextView noticeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置软键盘弹起模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view, and this override then fills it in.
        View view = super.onCreateView(inflater,container,savedInstanceState);
        // getArguments must be non-null here; a missing "content" key yields null, which is then
        // passed on to isNotEmpty.
        String content = getArguments().getString("content");
        Log.i(TAG, "content" + content);
        showNotice(view,content);
        return view;
    }


    private void showNotice(View view,String content) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.family_notice));
        noticeText = (TextView) view.findViewById(R.id.family_notice);
        // Shows the shadow line and the splitter view under the title bar for this page.
        view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);

        if(CommonUtils.isNotEmpty(content)){
            noticeText.setText(content);
        }else {
            noticeText.setText("您还没有家族公告哦~");
        }
    }


    @Override
    protected View createView(LayoutInflater inflater) {
        // Supplies the notice layout, inflated without a parent.
        return inflater.inflate(R.layout.family_detail_introducel,null);
    }
}
