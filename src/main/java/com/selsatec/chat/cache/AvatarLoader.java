/*
 * Loads user and group avatars into an ImageView with Glide, from request URLs built on
 * AppConfig.serverAddress. Both public methods build a URL and pass it to load, which applies the
 * same placeholder, error image, rounded corners and cache flags. A user with no file name gets
 * the default image set directly, with no request. A group avatar is always requested.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;

import config.AppConfig;
import util.StringUtil;

/**
 * 用户和群头像的加载（Glide，从服务端的文件地址下载）；没有头像或下载失败时显示默认图
 */
public abstract class AvatarLoader
{
	/**
	 * 加载用户头像
	 *
	 * @param fileName 头像的文件名（不含扩展名），为空时显示默认图
	 * @param cornerRadius 圆角半径（dp）
	 */
	public static void loadUserAvatar(Context context, String uid, String fileName, ImageView view, int cornerRadius
			, int defaultResId, boolean skipMemoryCache, boolean skipDiskCache)
	{
		if (StringUtil.isEmpty(fileName, true))
		{
			view.setImageResource(defaultResId);
			return;
		}
		// The URL carries the uid and the file name with ".jpg" appended, so fileName must be
		// given without an extension.
		load(Glide.with(context), AppConfig.serverAddress + "?action=gavartar_d&user_uid=" + uid + "&file_name=" + fileName + ".jpg"
				, view, cornerRadius, defaultResId, skipMemoryCache, skipDiskCache);
	}

	/**
	 * 加载群头像
	 *
	 * @param defaultResId 默认图，-1表示群的默认图标
	 */
	public static void loadGroupAvatar(RequestManager glide, String gid, ImageView view, int cornerRadius
			, boolean skipMemoryCache, int defaultResId)
	{
		// A defaultResId of -1 is replaced by the group icon, and the disk cache is never skipped
		// for groups.
		load(glide, AppConfig.serverAddress + "?action=ggavartar_d&g_id=" + gid, view, cornerRadius
				, defaultResId == -1 ? R.drawable.groupchat_groups_icon_default : defaultResId, skipMemoryCache, false);
	}

	private static void load(RequestManager glide, String url, ImageView view, int cornerRadius, int defaultResId
			, boolean skipMemoryCache, boolean skipDiskCache)
	{
		// 默认图以Drawable给出：按资源id时Glide要用到appcompat
		Drawable defaultImage = ContextCompat.getDrawable(view.getContext(), defaultResId);
		// Placeholder and error share the default, so the view shows it while loading and keeps it
		// if the download fails. Math.max keeps the radius at least 1 pixel, because Glide's
		// RoundedCorners rejects 0: for cornerRadius 0, dip2px gives 0 and 1 is used.
		// skipDiskCache selects DiskCacheStrategy.NONE, otherwise AUTOMATIC.
		glide.load(url)
				.placeholder(defaultImage)
				.error(defaultImage)
				.transform(new RoundedCorners(Math.max(1, WidgetUtils.dip2px(view.getContext(), cornerRadius))))
				.skipMemoryCache(skipMemoryCache)
				.diskCacheStrategy(skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
				.into(view);
	}
}
