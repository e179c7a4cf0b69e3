/*
 * Shows four checkboxes bound to stored effect settings and writes each change straight to
 * EffectSettingManager. onCreateView relies on BaseFragment to inflate the layout from createView.
 * It then reads the stored values into the boxes and only afterwards attaches one shared listener
 * that dispatches on the box id.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.setting.EffectSettingManager;

/**
 * 特效设置：礼物特效、中奖跑道、加速节点、七牛播放线路，改动立即保存，直播间和主页下次读取时生效。
 */
public class EffectFragment extends BaseFragment {

    private EffectSettingManager settings;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.effect_fragment_layout, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText("特效设置");
        // The manager is built from the current activity each time the view is created. The
        // listener below reads this field, so it must be set before any box can change.
        settings = new EffectSettingManager(getActivity());

        CheckBox giftEffect = (CheckBox) view.findViewById(R.id.cb_gift_effect);
        CheckBox winRunway = (CheckBox) view.findViewById(R.id.cb_win_runway);
        CheckBox speedIp = (CheckBox) view.findViewById(R.id.cb_speed_ip);
        CheckBox videoLine = (CheckBox) view.findViewById(R.id.cb_video_line);
        // 先恢复保存的状态，再挂监听，恢复时不会回写
        giftEffect.setChecked(settings.isGiftEffectEnabled());
        winRunway.setChecked(settings.isWinRunwayOn());
        speedIp.setChecked(settings.isSpeedIpEnabled());
        // The video-line setting is stored as an int; only a stored 1 shows as checked, and any
        // other value shows as unchecked.
        videoLine.setChecked(settings.getVideoLine() == 1);
        giftEffect.setOnCheckedChangeListener(checkedListener);
        winRunway.setOnCheckedChangeListener(checkedListener);
        speedIp.setOnCheckedChangeListener(checkedListener);
        videoLine.setOnCheckedChangeListener(checkedListener);
        return view;
    }

    /**
     * One listener serves all four boxes; any id that the switch does not list is ignored.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_gift_effect:
                    settings.setGiftEffectEnabled(isChecked);
                    break;
                case R.id.cb_win_runway:
                    settings.setWinRunwayOn(isChecked);
                    break;
                case R.id.cb_speed_ip:
                    settings.setSpeedIpEnabled(isChecked);
                    break;
                case R.id.cb_video_line:
                    // Checked writes 1 and unchecked writes 0, so a stored value other than 0 or 1
                    // is replaced on the first toggle.
                    settings.setVideoLine(isChecked ? 1 : 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String getPageName() {
        return "特效设置";
    }
}
