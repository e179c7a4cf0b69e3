/*
 * Anchor video answer wrapped in two levels: data, then its video list. Each Video entry has text
 * title, add time and cover, and an int review status.
 */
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

		private String title;
		private String addtime;
		private String cover;
		private int status; // 1 已通过, 2 未通过, 其他 审核中

		public String getTitle() {
			return title;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getCover() {
			return cover;
		}

		public int getStatus() {
			return status;
		}
	}
}
