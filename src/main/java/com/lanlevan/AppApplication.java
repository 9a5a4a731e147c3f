package com.lanlevan;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.streamusic.freem.R;

import java.io.IOException;
import java.io.InputStream;

public class AppApplication extends Application {
	/**
	 * Stays null until onCreate assigns it, so any read before the application is created sees
	 * null.
	 */
	public static DisplayImageOptions displayOptions = null;

	@Override
	public void onCreate() {
		super.onCreate();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_fallback_cover).cacheInMemory(true).build();
		// 播放器用"audio://<albumId>"表示本地音轨的专辑封面，从MediaStore读取
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
							throws IOException {
						return getStreamFromContent("content://media/external/audio/albumart/"
								+ imageUri.substring("audio://".length()), extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 项目中没有关闭广告的设置，所以广告总是开启的
	 */
	public static boolean isAdEnabled(boolean defaultValue) {
		return true;
	}
}
