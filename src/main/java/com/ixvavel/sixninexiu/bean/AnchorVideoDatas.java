package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 主播视频
 */
public class AnchorVideoDatas {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<Video> video;

		public List<Video> getVideo() {
			return video;
		}
	}

	public static class Video {

	}
}
