/*
 * Lazily inflates a ViewStub into a titled seek-bar panel that the beauty and filter entries
 * share, and forwards each progress value to one LevelListener as a float. show inflates the panel
 * on first use, sets the title and makes the panel visible. hide and isShowing only touch a panel
 * that is already inflated, so both do nothing before the first show.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

/**
 * 开播页底部的美颜 / 滤镜调节面板（从 ViewStub 加载）：0～3 四档，拖动后把档位交给房间，
 * 由房间换算成推流的美颜参数。
 */
public class BeautyController {

	public interface LevelListener {
		void onLevelChanged(float level);
	}

	private Activity activity;
	private ViewStub stub;
	private View panel;
	private TextView titleText;
	private SeekBar levelBar;
	private LevelListener levelListener;

	public BeautyController(Activity activity, ViewStub stub) {
		this.activity = activity;
		this.stub = stub;
	}

	public void setLevelListener(LevelListener listener) {
		this.levelListener = listener;
	}

	private void inflate() {
		// A ViewStub can be inflated only once, so later shows reuse the stored panel instead of
		// inflating again.
		if (panel != null) {
			return;
		}
		stub.setLayoutResource(R.layout.play_live_magic_layout);
		panel = stub.inflate();
		titleText = (TextView) panel.findViewById(R.id.tv_magic_title);
		levelBar = (SeekBar) panel.findViewById(R.id.sb_magic_level);
		levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so progress changes made in code also reach the
				// listener; progress 2 arrives as 2.0f.
				if (levelListener != null) {
					levelListener.onLevelChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void showBeauty() {
		show("美颜");
	}

	public void showFilter() {
		show("滤镜");
	}

	private void show(String title) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		inflate();
		titleText.setText(title);
		panel.setVisibility(View.VISIBLE);
	}

	public boolean isShowing() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		if (panel != null) {
			panel.setVisibility(View.GONE);
		}
	}
}
