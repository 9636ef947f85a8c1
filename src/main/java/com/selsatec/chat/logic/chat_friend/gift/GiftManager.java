/*
 * Holds one shared gift catalogue and the current user's held gifts, and loads both from the
 * server through AsyncTask subclasses. A caller takes the object from getGiftsMeta or
 * getHeldGifts, then runs the matching task with execute(meta, observer). The request runs in the
 * background; then, on the UI thread, fill writes the parsed JSON into that same object before the
 * observer is told. Replacing an object leaves tasks and callers that still hold the old one
 * untouched.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * 礼物数据：礼物目录，以及当前用户所持有的礼物
 */
public class GiftManager
{
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static GiftManager instance = null;

	private GiftInPackageMeta heldGifts = null;
	private GiftsMeta giftsMeta = null;

	public static synchronized GiftManager getInstance()
	{
		if (instance == null)
			instance = new GiftManager();
		return instance;
	}

	/**
	 * 当前用户所持有的礼物（从不为null；reload为true或换了用户时换成一个尚未载入的）
	 */
	public synchronized GiftInPackageMeta getHeldGifts(boolean reload, Context context)
	{
		String uid = MyApplication.fromContext(context).getNetworkManager().getLocalUserInfo().getUser_uid();
		// A new unloaded object is made when reload is asked, when none exists yet, or when the
		// logged-in uid differs from the one it was made for. A user switch therefore never
		// returns the previous user's gifts.
		if (reload || heldGifts == null || !heldGifts.getUid().equals(uid))
			heldGifts = new GiftInPackageMeta(uid);
		return heldGifts;
	}

	/**
	 * 礼物目录（reload为true时换成一个尚未载入的）
	 */
	public synchronized GiftsMeta getGiftsMeta(boolean reload)
	{
		if (reload || giftsMeta == null)
			giftsMeta = new GiftsMeta();
		return giftsMeta;
	}

	/**
	 * 从服务端载入数据的任务：execute(数据对象, 观察者)，载入后（失败时数据不变）以数据对象通知观察者
	 */
	public abstract static class LoadTask extends AsyncTask<Object, Integer, Object>
	{
		protected final Context context;
		/**
		 * The dialog is shown only for an Activity context, because a ProgressDialog needs an
		 * activity window; it is indeterminate and not cancellable.
		 */
		private boolean showProgress = true;
		private ProgressDialog progressDialog = null;
		private Object meta = null;
		private Observer observer = null;

		protected LoadTask(Context context)
		{
			this.context = context;
		}

		public LoadTask setShowProgress(boolean showProgress)
		{
			this.showProgress = showProgress;
			return this;
		}

		@Override
		protected void onPreExecute()
		{
			if (showProgress && context instanceof Activity)
				progressDialog = ProgressDialog.show(context, null, context.getString(R.string.general_loading), true, false);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// params must be exactly the meta object and then an Observer; both are kept for
			// onPostExecute.
			meta = params[0];
			observer = (Observer) params[1];
			DataFromServer d = request(meta);
			// A failed request yields null, which onPostExecute takes as "leave meta unchanged".
			return d.isSuccess() ? d.getReturnValue() : null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result != null)
				fill(meta, (String) result);
			// The observer is always notified with the meta as data, whether or not loading
			// succeeded; for held gifts, isHasLoaded tells which.
			observer.update(null, meta);
		}

		protected abstract DataFromServer request(Object meta);

		protected abstract void fill(Object meta, String json);
	}

	/** 载入GiftInPackageMeta所属用户持有的礼物 */
	public static class LoadHeldGiftsTask extends LoadTask
	{
		public LoadHeldGiftsTask(Context context)
		{
			super(context);
		}

		@Override
		protected DataFromServer request(Object meta)
		{
			return HttpRestHelper.getUserGifts(((GiftInPackageMeta) meta).getUid());
		}

		@Override
		protected void fill(Object meta, String json)
		{
			// [{"gift_ident":..,"count":..}]
			HashMap<String, Integer> counts = new HashMap<String, Integer>();
			// Each array element gives one ident and its count; a repeated ident keeps the last
			// count.
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
			{
				JsonObject o = e.getAsJsonObject();
				counts.put(o.get("gift_ident").getAsString(), o.get("count").getAsInt());
			}
			((GiftInPackageMeta) meta).setLoaded(counts);
		}
	}

	/** 载入礼物目录到GiftsMeta */
	public static class LoadGiftsTask extends LoadTask
	{
		public LoadGiftsTask(Context context)
		{
			super(context);
		}

		@Override
		protected DataFromServer request(Object meta)
		{
			return HttpRestHelper.getGiftList();
		}

		@Override
		protected void fill(Object meta, String json)
		{
			// The TypeToken carries the generic list type that Gson cannot get from the class
			// alone.
			ArrayList<Gift> gifts = new Gson().fromJson(json, new TypeToken<ArrayList<Gift>>() {}.getType());
			((GiftsMeta) meta).setGifts(gifts);
		}
	}
}
